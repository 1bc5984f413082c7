package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** J18 tests and J19 stored results. */
public class QuizTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /** From the list, the person in row 1, the person menu's tests row. */
    private static void openStoredResults() throws Exception {
        press(SELECT);
        await(7);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        await(13);
    }

    @Test
    public void takenTestShowsTheRangeOfItsTotalAndStoresIt() throws Exception {
        store(person("rl", 1370, 0, 1, 0));
        openList();
        openStoredResults();
        assertEquals(0, strings("lines").length);
        press(LEFT_SOFT);
        await(12);
        String[] titles = strings("lines");
        assertEquals(60, titles.length);
        for (int n = 0; n < 60; n++) {
            assertEquals("TV" + keys(n), titles[n]);
        }
        for (int i = 0; i < 12; i++) {
            press(DOWN);
        }
        assertEquals(1, ints("menuState")[6]);
        press(SELECT);
        await(14);
        assertEquals(2, ((Integer) field("pageCount")).intValue());
        assertArrayEquals(new String[]{"OVbcVb", "OVbcVc", "OVbcVd"}, strings("lines"));
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(1, ((Integer) field("pageIndex")).intValue());
        press(DOWN, LEFT_SOFT);
        assertEquals(0, ((Integer) field("pageIndex")).intValue());
        assertEquals(3, ints("menuState")[1]);
        press(digit(5), DOWN, SELECT);
        await(9);
        assertEquals(5, ((Integer) field("total")).intValue());
        assertEquals('\u0002', record(3).charAt(23 + 12));
        assertFalse(((Boolean) field("hasStoredText")).booleanValue());
        press(RIGHT_SOFT);
        await(7);
    }

    @Test
    public void storedResultIsShownAgainAndCleared() throws Exception {
        String rl = person("rl", 1370, 0, 1, 0);
        store(rl.substring(0, 23 + 7) + "\u0003" + rl.substring(23 + 8));
        openList();
        press(RIGHT_SOFT);
        await(2);
        press(SELECT);
        await(11);
        press(LEFT_SOFT);
        await(9);
        press(RIGHT_SOFT);
        await(1);
        openStoredResults();
        assertArrayEquals(new String[]{"TVh"}, strings("lines"));
        press(SELECT);
        await(9);
        assertEquals(7, ((Integer) field("chapter")).intValue());
        assertEquals(3, ((Integer) field("total")).intValue());
        assertTrue(((Boolean) field("hasStoredText")).booleanValue());
        press(RIGHT_SOFT);
        await(7);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        await(13);
        press(SELECT);
        await(9);
        press(LEFT_SOFT);
        await(7);
        assertEquals(rl, record(3));
    }
}
