package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** Person list, main menu, new, edit, delete, person info, person menu. */
public class PeopleTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    @Test
    public void emptyListSelectsNothing() throws Exception {
        openList();
        assertEquals(0, ints("menuState")[0]);
        press(DOWN, SELECT);
        assertEquals(1, state());
        assertEquals(0, ints("menuState")[1]);
    }

    @Test
    public void listShowsNamesMovesPointerAndOpensMenus() throws Exception {
        store(person("rl", 1369, 0, 1, 0), person("qm", 1370, 1, 1, 0));
        openList();
        assertArrayEquals(new String[]{"rl", "qm"}, strings("lines"));
        press(DOWN, DOWN);
        assertEquals(2, ints("menuState")[1]);
        press(UP, UP);
        assertEquals(1, ints("menuState")[1]);
        pressTo(7, DOWN, SELECT);
        assertEquals(2, ((Integer) field("selectedIndex")).intValue());
        pressTo(1, RIGHT_SOFT);
        pressTo(2, RIGHT_SOFT);
    }

    @Test
    public void mainMenuRefusesEditAndDeleteWithoutAPersonAndNewAtTen() throws Exception {
        openList();
        pressTo(2, RIGHT_SOFT);
        press(DOWN, DOWN, SELECT, DOWN, SELECT);
        assertEquals(2, state());
        assertEquals(1, ((Integer) field("phase")).intValue());
        setRecord(2, "10");
        press(UP, UP, SELECT);
        assertEquals(1, ((Integer) field("phase")).intValue());
        final Object saveStore = field("saveStore");
        onEventThread(new Runnable() {
            public void run() {
                try {
                    saveStore.getClass().getMethod("addItem", String.class).invoke(saveStore, person("rl", 1369, 0, 1, 0));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("10", record(2));
        setRecord(2, "0");
        pressTo(1, RIGHT_SOFT);
    }

    @Test
    public void newPersonByMultiTapIsSavedInTheRecordLayout() throws Exception {
        openList();
        pressTo(2, RIGHT_SOFT);
        pressTo(3, DOWN, SELECT);
        press(digit(0));
        assertEquals("V", strings("fields")[0]);
        press(digit(0), CLEAR, digit(2), digit(2), digit(3), digit(3), digit(3), digit(9), CLEAR);
        assertEquals("rn", strings("fields")[0]);
        press(DOWN, RIGHT, DOWN, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, DOWN, RIGHT, DOWN, LEFT, RIGHT, RIGHT, DOWN, RIGHT, RIGHT);
        pressTo(1, LEFT_SOFT);
        assertEquals("1", record(2));
        assertEquals(person("rn", 1370, 2, 3, 1).replace("0 0 ", "1 2 "), record(3));
        assertArrayEquals(new String[]{"rn"}, strings("lines"));
    }

    @Test
    public void dayStaysWithinTheMonthAndBlankNamesAreRefused() throws Exception {
        openList();
        pressTo(2, RIGHT_SOFT);
        pressTo(3, DOWN, SELECT);
        press(DOWN, DOWN);
        for (int i = 0; i < 11; i++) {
            press(RIGHT);
        }
        press(DOWN);
        for (int i = 0; i < 31; i++) {
            press(RIGHT);
        }
        assertEquals(29, ints("menuState")[6]);
        press(UP, UP, LEFT, LEFT, DOWN, DOWN, RIGHT);
        assertEquals(30, ints("menuState")[6]);
        assertEquals("da", strings("fields")[3]);
        press(UP, UP, RIGHT);
        assertEquals(29, ints("menuState")[6]);
        press(DOWN, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, RIGHT, RIGHT);
        assertEquals(31, ints("menuState")[6]);
        press(UP, RIGHT);
        assertEquals(30, ints("menuState")[6]);

        press(UP, UP, UP, digit(0), digit(1), digit(1), digit(1), digit(1), digit(1), digit(0));
        press(CLEAR, CLEAR);
        assertEquals("V", strings("fields")[0]);
        press(LEFT_SOFT);
        assertEquals(3, state());
        assertEquals("0", record(2));
    }

    @Test
    public void editKeepsTheChapterSlots() throws Exception {
        String rl = person("rl", 1369, 0, 1, 0);
        store(rl.substring(0, 30) + "\u0002" + rl.substring(31));
        openList();
        pressTo(2, RIGHT_SOFT);
        pressTo(4, DOWN, DOWN, SELECT);
        assertEquals("rl", strings("fields")[0]);
        pressTo(1, digit(4), DOWN, RIGHT, LEFT_SOFT);
        assertEquals(person("rlD", 1370, 0, 1, 0).substring(0, 23) + rl.substring(23, 30) + "\u0002" + rl.substring(31), record(3));
    }

    @Test
    public void deleteMovesLaterPeopleUp() throws Exception {
        store(person("rl", 1369, 0, 1, 0), person("qm", 1370, 1, 1, 0), person("Dz", 1371, 2, 2, 1));
        openList();
        pressTo(2, DOWN, RIGHT_SOFT);
        pressTo(5, DOWN, DOWN, DOWN, SELECT);
        pressTo(1, LEFT_SOFT);
        assertEquals("2", record(2));
        assertEquals(person("rl", 1369, 0, 1, 0), record(3));
        assertEquals(person("Dz", 1371, 2, 2, 1), record(4));
        assertEquals("0", record(5));
        assertArrayEquals(new String[]{"rl", "Dz"}, strings("lines"));
    }

    @Test
    public void personMenuHasSixRowsAndGoesBack() throws Exception {
        store(person("rl", 1369, 0, 1, 0));
        openList();
        pressTo(7, SELECT);
        String[] messages = strings("messages");
        assertArrayEquals(new String[]{messages[30], messages[31], messages[32], messages[42], messages[43], messages[44]},
                strings("lines"));
        assertEquals("rl", strings("fields")[0]);
        for (int i = 0; i < 7; i++) {
            press(DOWN);
        }
        assertEquals(6, ints("menuState")[1]);
        pressTo(1, RIGHT_SOFT);
    }

    /** From the list, the person in row 1, the info screen. */
    private static void openInfo(String record) throws Exception {
        store(record);
        openList();
        pressTo(7, SELECT);
        pressTo(8, SELECT);
    }

    @Test
    public void infoShowsAnimalBothBirthDatesAndTimeSinceBirth() throws Exception {
        openInfo(person("rl", 1370, 1, 1, 0));
        assertEquals(strings("messages")[33] + strings("zodiacNames")[2], strings("lines")[0]);
        assertEquals("abUacUbdha", strings("fields")[1]);
        assertEquals("cbUaeUbjjb", strings("fields")[2]);
        int[] today = persianToday();
        assertArrayEquals(today, new int[]{ints("menuState")[4], ints("menuState")[5], ints("menuState")[6]});
        String seconds = strings("lines")[7];
        Thread.sleep(1500);
        assertNotEquals(seconds, strings("lines")[7]);
        pressTo(7, RIGHT_SOFT);
    }

    @Test
    public void gregorianDateCarriesIntoTheNextYear() throws Exception {
        openInfo(person("rl", 1370, 11, 29, 0));
        assertEquals("bjUadUbjjc", strings("fields")[2]);
    }
}
