package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** Tests and stored results. */
public class QuizTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /** From the list, the person in row 1, the person menu's tests row. */
    private static void openStoredResults() throws Exception {
        pressTo(7, SELECT);
        pressTo(13, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
    }

    @Test
    public void takenTestShowsTheRangeOfItsTotalAndStoresIt() throws Exception {
        store(person("rl", 1370, 0, 1, 0));
        openList();
        openStoredResults();
        assertEquals(0, strings("lines").length);
        press(SELECT);
        pressTo(12, LEFT_SOFT);
        String[] titles = strings("lines");
        assertEquals(60, titles.length);
        for (int n = 0; n < 60; n++) {
            assertEquals("TV" + keys(n), titles[n]);
        }
        for (int i = 0; i < 12; i++) {
            press(DOWN);
        }
        assertEquals(1, ints("menuState")[6]);
        pressTo(14, SELECT);
        assertEquals(2, ((Integer) field("pageCount")).intValue());
        assertArrayEquals(new String[]{"OVbcVb", "OVbcVc", "OVbcVd"}, strings("lines"));
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(1, ((Integer) field("pageIndex")).intValue());
        press(DOWN, LEFT_SOFT);
        assertEquals(0, ((Integer) field("pageIndex")).intValue());
        assertEquals(3, ints("menuState")[1]);
        pressTo(9, digit(5), DOWN, SELECT);
        assertEquals(5, ((Integer) field("total")).intValue());
        assertEquals('\u0002', record(3).charAt(23 + 12));
        assertFalse(((Boolean) field("hasStoredText")).booleanValue());
        pressTo(7, RIGHT_SOFT);
    }

    @Test
    public void storedResultIsShownAgainAndCleared() throws Exception {
        String rl = person("rl", 1370, 0, 1, 0);
        store(rl.substring(0, 23 + 7) + "\u0003" + rl.substring(23 + 8));
        openList();
        pressTo(2, RIGHT_SOFT);
        pressTo(11, SELECT);
        pressTo(9, LEFT_SOFT);
        pressTo(1, RIGHT_SOFT);
        openStoredResults();
        assertArrayEquals(new String[]{"TVh"}, strings("lines"));
        pressTo(9, SELECT);
        assertEquals(7, ((Integer) field("chapter")).intValue());
        assertEquals(3, ((Integer) field("total")).intValue());
        assertTrue(((Boolean) field("hasStoredText")).booleanValue());
        pressTo(7, RIGHT_SOFT);
        pressTo(13, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        pressTo(9, SELECT);
        pressTo(7, LEFT_SOFT);
        assertEquals(rl, record(3));
    }
}
