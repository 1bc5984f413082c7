/*
 * Drives the MIDlet through Phone to each reading that opens from a person's menu, and to the
 * random reading from the main menu. It then checks the canvas's resourceInfo: entry 0 names the
 * resource, entry 1 holds a caption text and entry 2 is compared with page counts. Each test
 * starts a fresh MIDlet with an empty store and puts people in records 3 onward with Phone.store.
 * It then opens the person list before reading.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Monthly, yearly, daily, range, reader, random reading. */
public class ReadingTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /** From the list, the person menu of the person in row 1, then the reading in menu row. */
    private static void openReading(int row) throws Exception {
        // SELECT on the list opens state 7, the person menu, for the row under the pointer, which
        // is row 1 right after openList.
        pressTo(7, SELECT);
        // Row 1 needs no DOWN, so row n takes n-1 presses; openReading(4) presses DOWN three
        // times.
        for (int i = 1; i < row; i++) {
            press(DOWN);
        }
        // State 9 shows the reading, and pressTo also waits for phase 1, when it accepts keys.
        pressTo(9, SELECT);
    }

    private static String text() throws Exception {
        return strings("resourceInfo")[0];
    }

    private static String pages() throws Exception {
        return strings("resourceInfo")[2];
    }

    @Test
    public void monthlyReadingFollowsMonthAndOption() throws Exception {
        store(person("rl", 1369, 2, 1, 0), person("qm", 1370, 11, 5, 1));
        openList();
        openReading(2);
        // The expected names end in the stored month plus one: month 2 with option 0 gives k3, and
        // month 11 with option 1 gives a12.
        assertEquals("k3", text());
        assertEquals("1", pages());
        pressTo(7, RIGHT_SOFT);
        // Back through the person menu to the list, where DOWN moves the pointer to row 2 before
        // the same menu row is opened.
        pressTo(1, RIGHT_SOFT);
        press(DOWN);
        openReading(2);
        assertEquals("a12", text());
    }

    @Test
    public void yearlyReadingTurnsPagesAndGoesBack() throws Exception {
        store(person("rl", 1370, 0, 1, 0));
        openList();
        openReading(3);
        assertEquals("2", text());
        assertEquals(strings("messages")[33] + strings("zodiacNames")[2], strings("resourceInfo")[1]);
        assertEquals("2", pages());
        Object page = field("currentPage");
        Image frame = (Image) page.getClass().getField("frame").get(page);
        int[] row = new int[200];
        int lit = 0;
        // Scans pixel rows 40 to 57 of the current page's frame, 200 pixels from x=20, and counts
        // each pixel whose RGB is not black.
        for (int y = 40; y < 58; y++) {
            frame.getRGB(row, 0, 200, 20, y, 200, 1);
            for (int x = 0; x < 200; x++) {
                lit += (row[x] & 0xFFFFFF) != 0 ? 1 : 0;
            }
        }
        assertTrue("the first line has glyphs", lit > 0);
        // DOWN turns to page 2 of 2; a further DOWN past the last page leaves phase at 1, so the
        // canvas stays ready for keys.
        pressTo(9, DOWN);
        assertEquals(2, pageNumber());
        press(DOWN);
        assertEquals(1, ((Integer) field("phase")).intValue());
        pressTo(9, UP);
        assertEquals(1, pageNumber());
        // RIGHT_SOFT leaves the reading for the person menu, state 7.
        pressTo(7, RIGHT_SOFT);
    }

    private static int pageNumber() throws Exception {
        Object page = field("currentPage");
        return page.getClass().getField("number").getInt(page);
    }

    @Test
    public void dailyReadingIsNamedByTheDayCountAndShowsToday() throws Exception {
        store(person("rl", 1370, 11, 29, 0));
        openList();
        openReading(4);
        int[] today = persianToday();
        // Day number within the Persian year, counting 31 days for each earlier month up to month
        // 6 and 30 after it; month 8 day 10 gives 186 + 30 + 10 = 226.
        int dayOfYear = (today[1] <= 7 ? 31 * (today[1] - 1) : 186 + 30 * (today[1] - 7)) + today[2];
        // Born on the 29th of the last month: 1 day is left of a 30-day last month, none of a 29-day one.
        int days = (dayOfYear + (today[0] % 4 == 3 ? 1 : 0)) % 366;
        // In a year with year % 4 == 3 one more day is counted, and the sum wraps at 366; day 226
        // of year 1403 gives 227.
        assertEquals("days/" + days, text());
        // The caption ends with today's day, month and year in the a..j digit keys, so day 5
        // becomes f.
        assertEquals("HlLVlMwOxVV" + keys(today[2]) + "U" + keys(today[1]) + "U" + keys(today[0]), strings("resourceInfo")[1]);
    }

    @Test
    public void rangeReadingFollowsTheRangeTable() throws Exception {
        store(person("rl", 1370, 1, 15, 0));
        openList();
        openReading(5);
        // Month 1 day 15 leads to range 16, which names both the resource and the rangeNames entry
        // shown in the caption.
        assertEquals("rng/16", text());
        assertEquals("wNKVAMlV" + strings("rangeNames")[16] + "Vlzo", strings("resourceInfo")[1]);
    }

    @Test
    public void randomReadingOpensOneOfSeventyAndReturnsToTheList() throws Exception {
        openList();
        // The random reading opens from the main menu through state 11 and needs no stored person.
        pressTo(2, RIGHT_SOFT);
        pressTo(11, SELECT);
        pressTo(9, LEFT_SOFT);
        // The name is f followed by the number, so f42 parses to 42.
        int number = Integer.parseInt(text().substring(1));
        assertTrue(text().startsWith("f") && number >= 1 && number <= 70);
        assertEquals(keys(number) + "V" + strings("messages")[38], strings("resourceInfo")[1]);
        // RIGHT_SOFT from a random reading returns to the person list, state 1, not the person
        // menu.
        pressTo(1, RIGHT_SOFT);
    }
}
