/*
 * Starts the MIDlet in MicroEmulator through Phone and checks the code-entry screen (state -1),
 * the splash (state 0) and leaving the app. Code entry shows three lines, with the stored code
 * first and the typed digits second, all in the a..j digit keys. The stored code lives in record
 * 1, where a single space stands for none and shows as an empty line. The exit test waits for
 * MicroEmulator's launcher instead of a canvas state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, code entry, splash, pass code, exit. */
public class StartTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /** Waits for the code-entry screen to read the stored code again, as it does at start. */
    private static void restartCodeEntry(String storedCode) throws Exception {
        setState(-1);
        long end = System.currentTimeMillis() + 5000;
        while (strings("lines").length != 3 || !storedCode.equals(strings("lines")[0]) || !"".equals(strings("lines")[1])) {
            assertTrue("code entry did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void startLoadsResourcesAndStoreAndShowsCodeEntry() throws Exception {
        assertEquals(-1, state());
        // glyphSetA must hold a frame for each of the 143 codes 0 to 142.
        Object[] frames = (Object[]) field("glyphSetA").getClass().getField("frames").get(field("glyphSetA"));
        for (int code = 0; code < 143; code++) {
            assertNotNull("glyph " + code, frames[code]);
        }
        assertNotNull(field("glyphSetB"));
        assertNotNull(field("splashImage"));
        assertNotNull(field("nextButtonImage"));
        assertNotNull(((Object[]) field("separatorImages"))[0]);
        // A fresh store has records 1 to 12: record 1 is a single space, and every other one is 0.
        for (int id = 1; id <= 12; id++) {
            assertEquals(id == 1 ? " " : "0", record(id));
        }
        // Pausing and resuming must keep the same canvas current and stay on code entry.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(canvas, MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent());
        assertEquals(-1, state());
    }

    @Test
    public void codeEntryOpensOnlyWithTheStoredCode() throws Exception {
        setRecord(1, "bcd");
        restartCodeEntry("bcd");
        // Typing 1, 2, 4 shows bce, one digit off the stored bcd.
        press(digit(1), digit(2), digit(4));
        assertEquals("bce", strings("lines")[1]);
        assertEquals("aaa", strings("lines")[2]);
        // CLEAR removes the last digit, so 9 replaces 4.
        press(CLEAR, digit(9));
        assertEquals("bcj", strings("lines")[1]);
        // LEFT_SOFT with a wrong code stays on code entry and empties both input lines.
        press(LEFT_SOFT);
        assertEquals(-1, state());
        assertEquals("", strings("lines")[1]);
        assertEquals("", strings("lines")[2]);
        // Nine presses leave eight digits, so input stops at eight.
        for (int i = 0; i < 9; i++) {
            press(digit(1));
        }
        assertEquals("bbbbbbbb", strings("lines")[1]);
        // Neither the eight 1s nor a second wrong code opens the splash; 1, 2, 3 with SELECT does,
        // since bcd is 123 in digit keys.
        press(SELECT);
        press(digit(7), digit(4), digit(5), digit(3), digit(6), digit(9), digit(4), digit(5), SELECT);
        assertEquals(-1, state());
        pressTo(0, digit(1), digit(2), digit(3), SELECT);

        setRecord(1, " ");
        restartCodeEntry("");
        // With no code stored, SELECT after a typed digit stays on code entry, while CLEAR and
        // then LEFT_SOFT with empty input reach the splash.
        press(digit(1), SELECT);
        assertEquals(-1, state());
        pressTo(0, CLEAR, LEFT_SOFT);
    }

    @Test
    public void splashFadesInThenAKeyFadesOutToTheList() throws Exception {
        pressTo(0, LEFT_SOFT);
        // The splash starts at fadeOffset 0; any key switches to phase 2, and await(1) waits until
        // the list accepts keys.
        assertEquals(0, ((Integer) field("fadeOffset")).intValue());
        press(digit(7));
        assertEquals(2, ((Integer) field("phase")).intValue());
        await(1);
    }

    @Test
    public void passCodeIsStoredInDigitKeysAndOpensCodeEntry() throws Exception {
        openList();
        pressTo(2, RIGHT_SOFT);
        // Main menu row 5 is the pass code; 4, 5, CLEAR, 6 leaves 46, which is saved as eg.
        pressTo(6, DOWN, DOWN, DOWN, DOWN, SELECT);
        pressTo(1, digit(4), digit(5), CLEAR, digit(6), LEFT_SOFT);
        assertEquals("eg", record(1));

        pressTo(2, RIGHT_SOFT);
        pressTo(6, DOWN, DOWN, DOWN, DOWN, SELECT);
        // RIGHT_SOFT leaves without saving, so the typed 1 is dropped.
        pressTo(1, digit(1), RIGHT_SOFT);
        assertEquals("eg", record(1));

        restartCodeEntry("eg");
        // The saved 46 now opens the splash.
        pressTo(0, digit(4), digit(6), SELECT);

        pressTo(1, SELECT);
        pressTo(2, RIGHT_SOFT);
        pressTo(6, DOWN, DOWN, DOWN, DOWN, SELECT);
        // SELECT with empty input stores a single space, so no code is asked for.
        pressTo(1, SELECT);
        assertEquals(" ", record(1));
    }

    /** Waits until MicroEmulator shows its launcher, which it starts on the destroyed MIDlet's event thread. */
    private static void awaitDestroyed() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        MIDlet current;
        // Loops until a MIDlet other than the old one has a display with a current screen.
        while ((current = MIDletBridge.getCurrentMIDlet()) == null || current == midlet
                || MIDletBridge.getMIDletAccess(current).getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess(current).getDisplayAccess().getCurrent() == null) {
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void exitFromCodeEntryAndFromTheMainMenu() throws Exception {
        // send does not wait for the key to be handled, as press would, while the MIDlet is being
        // destroyed.
        send(RIGHT_SOFT);
        awaitDestroyed();

        // start waits for a MIDlet other than the destroyed one.
        start();
        openList();
        pressTo(2, RIGHT_SOFT);
        // Seven DOWNs reach the main menu row whose SELECT exits.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        send(SELECT);
        awaitDestroyed();
    }
}
