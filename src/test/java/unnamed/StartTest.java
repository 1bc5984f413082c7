package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** J1 start, J2 code entry, J3 splash, J9 pass code, J20 exit. */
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
        Object[] frames = (Object[]) field("glyphSetA").getClass().getField("frames").get(field("glyphSetA"));
        for (int code = 0; code < 143; code++) {
            assertNotNull("glyph " + code, frames[code]);
        }
        assertNotNull(field("glyphSetB"));
        assertNotNull(field("splashImage"));
        assertNotNull(field("nextButtonImage"));
        assertNotNull(((Object[]) field("separatorImages"))[0]);
        for (int id = 1; id <= 12; id++) {
            assertEquals(id == 1 ? " " : "0", record(id));
        }
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(canvas, MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent());
        assertEquals(-1, state());
    }

    @Test
    public void codeEntryOpensOnlyWithTheStoredCode() throws Exception {
        setRecord(1, "bcd");
        restartCodeEntry("bcd");
        press(digit(1), digit(2), digit(4));
        assertEquals("bce", strings("lines")[1]);
        assertEquals("aaa", strings("lines")[2]);
        press(CLEAR, digit(9));
        assertEquals("bcj", strings("lines")[1]);
        press(LEFT_SOFT);
        assertEquals(-1, state());
        assertEquals("", strings("lines")[1]);
        assertEquals("", strings("lines")[2]);
        for (int i = 0; i < 9; i++) {
            press(digit(1));
        }
        assertEquals("bbbbbbbb", strings("lines")[1]);
        press(SELECT);
        press(digit(1), digit(2), digit(3), SELECT);
        await(0);

        setRecord(1, " ");
        restartCodeEntry("");
        press(digit(1), SELECT);
        assertEquals(-1, state());
        press(CLEAR, LEFT_SOFT);
        await(0);
    }

    @Test
    public void splashFadesInThenAKeyFadesOutToTheList() throws Exception {
        press(LEFT_SOFT);
        await(0);
        assertEquals(0, ((Integer) field("fadeOffset")).intValue());
        press(digit(7));
        assertEquals(2, ((Integer) field("phase")).intValue());
        await(1);
    }

    @Test
    public void passCodeIsStoredInDigitKeysAndOpensCodeEntry() throws Exception {
        openList();
        press(RIGHT_SOFT);
        await(2);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        await(6);
        press(digit(4), digit(5), CLEAR, digit(6), LEFT_SOFT);
        await(1);
        assertEquals("eg", record(1));

        press(RIGHT_SOFT);
        await(2);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        await(6);
        press(digit(1), RIGHT_SOFT);
        await(1);
        assertEquals("eg", record(1));

        restartCodeEntry("eg");
        press(digit(4), digit(6), SELECT);
        await(0);

        press(SELECT);
        await(1);
        press(RIGHT_SOFT);
        await(2);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        await(6);
        press(SELECT);
        await(1);
        assertEquals(" ", record(1));
    }

    private static void awaitDestroyed() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void exitFromCodeEntryAndFromTheMainMenu() throws Exception {
        send(RIGHT_SOFT);
        awaitDestroyed();

        start();
        openList();
        press(RIGHT_SOFT);
        await(2);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        send(SELECT);
        awaitDestroyed();
    }
}
