package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet jar in MicroEmulator without a screen (Headless, record store in
 * memory, MicroEmulator's own class loader) and drives it by keys, as a person would. The canvas
 * comes from that class loader, so its public fields are read by reflection.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

    public static MIDlet midlet;
    public static Object canvas;

    /** A new MIDlet with an empty record store, on the code-entry screen. */
    public static void start() throws Exception {
        MIDlet previous = midlet;
        Headless.main(new String[]{"--quiet", "--device", "org/microemu/device/large/device.xml", System.getProperty("midlet.jar")});
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current != previous && current.getClass().getName().equals("m.main")) {
                canvas = current.getClass().getField("canvas").get(current);
                if (canvas != null && field("lines") != null) {
                    midlet = current;
                    return;
                }
                wake(current.getClass().getField("timer").get(current));
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the MIDlet did not start: " + MIDletBridge.getCurrentMIDlet());
    }

    /**
     * MicroEmulator runs the MIDlet's Timer as its MIDletTimer, whose thread finds no task and then
     * waits under a second lock. A task scheduled between the two, as startApp schedules the repaint
     * task right after creating the timer, sends its notify to nobody and the timer never runs.
     * Notifying again wakes such a timer.
     */
    private static void wake(Object timer) throws Exception {
        if (timer != null) {
            java.lang.reflect.Field field = timer.getClass().getDeclaredField("tasks");
            field.setAccessible(true);
            Object tasks = field.get(timer);
            synchronized (tasks) {
                tasks.notifyAll();
            }
        }
    }

    public static Object field(String name) throws Exception {
        return canvas.getClass().getField(name).get(canvas);
    }

    public static int state() throws Exception {
        return ((Integer) field("state")).intValue();
    }

    public static String[] strings(String name) throws Exception {
        return (String[]) field(name);
    }

    public static int[] ints(String name) throws Exception {
        return (int[]) field(name);
    }

    /** Sends each key, and returns once the canvas has handled it. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            send(key);
            onEventThread(null);
        }
    }

    /** Sends the keys, then waits for state as await does. */
    public static void pressTo(int state, int... keys) throws Exception {
        press(keys);
        await(state);
    }

    /** Sends key without waiting for it. */
    public static void send(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    }

    /** Runs action, if any, after the events already queued, and waits for it. */
    public static void onEventThread(final Runnable action) throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    if (action != null) {
                        action.run();
                    }
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        if (!ran[0]) {
            throw new AssertionError("the event thread stopped");
        }
    }

    /** Switches the canvas to state as its own code does, on its event thread. */
    public static void setState(final int state) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                try {
                    canvas.getClass().getMethod("setState", int.class).invoke(canvas, Integer.valueOf(state));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Waits until the canvas shows state and accepts keys (phase 1). */
    public static void await(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (state() == state && ((Integer) field("phase")).intValue() == 1) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("expected state " + state + ", still in " + state() + " phase " + field("phase"));
    }

    /** Reads a record on the event thread, so that the canvas's own opens and closes do not interleave. */
    public static String record(final int id) throws Exception {
        final String[] value = new String[1];
        onEventThread(new Runnable() {
            public void run() {
                try {
                    RecordStore store = RecordStore.openRecordStore("ll", false);
                    value[0] = new String(store.getRecord(id));
                    store.closeRecordStore();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return value[0];
    }

    /** Writes a record on the event thread, as record reads one. */
    public static void setRecord(final int id, final String value) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                try {
                    RecordStore store = RecordStore.openRecordStore("ll", false);
                    store.setRecord(id, value.getBytes(), 0, value.length());
                    store.closeRecordStore();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** From the code-entry screen with no stored code, through the splash to the person list. */
    public static void openList() throws Exception {
        pressTo(0, LEFT_SOFT);
        pressTo(1, SELECT);
    }

    /** A record laid out as the canvas saves it: hour and minute 0, the 60 chapter slots empty. */
    public static String person(String name, int year, int month, int day, int option) {
        return (name + "          ").substring(0, 10) + year + (month + "  ").substring(0, 2) + (day + "  ").substring(0, 2)
                + "0 0 " + option + "000000000000000000000000000000000000000000000000000000000000";
    }

    /** Puts these people in the store, before the person list reads it. */
    public static void store(String... people) throws Exception {
        setRecord(2, String.valueOf(people.length));
        for (int i = 0; i < people.length; i++) {
            setRecord(3 + i, people[i]);
        }
    }

    /** n in the digit keys a..j, as the canvas shows numbers. */
    public static String keys(int n) {
        StringBuffer text = new StringBuffer(String.valueOf(n));
        for (int i = 0; i < text.length(); i++) {
            text.setCharAt(i, (char) ('a' + text.charAt(i) - '0'));
        }
        return text.toString();
    }

    /**
     * Today's Persian date {year, month, day} for the UTC day, counted on from 1352/1/1
     * (1973-03-21): months 1-6 have 31 days, 7-11 have 30, and a year with year % 4 == 3 has 366.
     */
    public static int[] persianToday() {
        int days = (int) (System.currentTimeMillis() / 86400000L) - 1175;
        int year = 1352;
        while (days >= (year % 4 == 3 ? 366 : 365)) {
            days -= year % 4 == 3 ? 366 : 365;
            year++;
        }
        int month = 1;
        while (month < 12 && days >= (month <= 6 ? 31 : 30)) {
            days -= month <= 6 ? 31 : 30;
            month++;
        }
        return new int[]{year, month, days + 1};
    }

    /** Digit d as the key code the canvas receives. */
    public static int digit(int d) {
        return 48 + d;
    }
}
