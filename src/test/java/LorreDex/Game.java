/*
 * Drives the game for the tests. start launches MicroEmulator's headless runner on its own thread,
 * and attach polls until that MIDlet exists and shows the main menu (state 1), then keeps its
 * canvas. From then on, reads and writes are reflection on the MIDlet's fields (get, set, i, b,
 * ints, bytes, tile), and input goes through call to the canvas's keyPressed and keyReleased.
 * Because the game loop runs on another thread, each action is followed by a sleep or a poll with
 * until, and play, reaches and hold pair an action with that wait.
 */
package LorreDex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimerTask;
import javax.microedition.rms.RecordStore;

/**
 * The game as MicroEmulator runs it: started headless through the emulator's MIDlet class
 * loader, pressed with the device's key codes, read by reflection (the MIDlet's classes come
 * from that loader, apart from the tests').
 */
class Game {
    /**
     * Key codes as the game's key handlers receive them; PauseTest also sends 42 directly.
     */
    static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, SELECT = 20, SOFT1 = 21, SOFT2 = 22;

    /**
     * Both are set by attach, which QuitTest runs again after the MIDlet is restarted.
     */
    Object midlet;
    Object canvas;

    static Game start() {
        // The emulator runs on its own thread so that start can return and poll. Records go to the
        // record store mode named memory, which Game.stored then reads back.
        new Thread(() -> org.microemu.app.Headless.main(new String[]{"--device", "device/lorredex.xml",
                "--rms", "memory", "--appclasspath", "target/classes", "LorreDex.LorreDex_2"})).start();
        Game game = new Game();
        game.attach();
        return game;
    }

    /** Waits for the emulator's current MIDlet to reach its main menu. */
    void attach() {
        // The assignment inside the condition keeps the MIDlet as soon as it is non-null; 20 s
        // allows for a slow emulator start.
        until(() -> (midlet = org.microemu.MIDletBridge.getCurrentMIDlet()) != null, 20000);
        until(() -> i("currentState") == 1, 20000);
        // The canvas is the second owner that call searches.
        canvas = get("gameCanvas");
    }

    Object get(String name) {
        return get(midlet, name);
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own runtime class, not inherited
     * ones; any failure is rethrown with the field's name.
     */
    static Object get(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    void set(String name, Object value) {
        try {
            field(midlet.getClass(), name).set(midlet, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    int i(String name) {
        // Going through Number lets byte, short and int fields all be read as int.
        return ((Number) get(name)).intValue();
    }

    boolean b(String name) {
        return (Boolean) get(name);
    }

    /**
     * Returns the game's own array, so writing into it changes the game directly, which the tests
     * rely on.
     */
    int[] ints(String name) {
        return (int[]) get(name);
    }

    byte[] bytes(String name) {
        return (byte[]) get(name);
    }

    byte tile(int a, int b) {
        // Indexed by the same a, b as placeAt, so tile(unitX / 60, unitY / 60) is the cell under a
        // unit.
        return ((byte[][]) get("tileMap"))[a][b];
    }

    /** The first unit of a type (1 dog, 3 officer, 4 soldier) that is active and not killed. */
    int unit(int type) {
        // The search starts at index 7; WeaponsTest finds the player's charge, shot, grenade and
        // blast in indices 0, 1, 3 and 4. The arrays are fetched again on every pass.
        for (int k = 7; k < 80; k++) {
            if (bytes("unitType")[k] == type && bytes("unitActive")[k] == 1 && bytes("unitState")[k] != 4) {
                return k;
            }
        }
        throw new AssertionError("no unit of type " + type);
    }

    /** Calls a method of the MIDlet, or of its canvas where the MIDlet has none of that name. */
    Object call(String name, Object... args) {
        // The MIDlet is searched first, so a name found on both is called on the MIDlet. Methods
        // match by name and parameter count only, and the boxed arguments are unboxed by
        // reflection to int or boolean parameters.
        for (Object owner : new Object[]{midlet, canvas}) {
            for (Method m : owner.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(owner, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A timer task of the game (GameTask), made as the game makes it. */
    TimerTask task(int type, int owner, int x, int y) {
        try {
            // GameTask is loaded through the MIDlet's class loader, because the test's own loader
            // does not see the game's classes.
            Class<?> c = Class.forName("LorreDex.LorreDex_2$GameCanvas$GameTask", true, midlet.getClass().getClassLoader());
            // An inner class takes its enclosing GameCanvas as the first constructor parameter,
            // ahead of the four ints.
            Constructor<?> k = c.getDeclaredConstructor(canvas.getClass(), int.class, int.class, int.class, int.class);
            k.setAccessible(true);
            return (TimerTask) k.newInstance(canvas, type, owner, x, y);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void press(int key) {
        call("keyPressed", key);
    }

    void release(int key) {
        call("keyReleased", key);
    }

    void key(int key) {
        press(key);
        release(key);
        // 150 ms gives the game loop time to act on the key.
        sleep(150);
    }

    /** Holds a key until the condition holds; fails after ms. */
    void hold(int key, Condition condition, long ms) {
        press(key);
        boolean reached = until(condition, ms);
        // The key is released even on a timeout, so it is never left held down.
        release(key);
        sleep(150);
        if (!reached) {
            throw new AssertionError("holding " + key + " did not get there: " + where());
        }
    }

    void face(int facing) {
        // facing2 counts 15-degree steps, so % 24 is the direction within one turn. Only RIGHT is
        // held, so reaching a direction may take almost a full turn; hence the 5 s limit.
        if (i("facing2") % 24 != facing) {
            hold(RIGHT, () -> i("facing2") % 24 == facing, 5000);
        }
    }

    /** Puts the player at the centre of a cell, as a start cell is set. */
    void placeAt(int a, int b) {
        set("playerX", a * 60 + 30);
        set("playerY", b * 60 + 30);
        // For example placeAt(7,24) sets playerX 450 and playerY 1470; the sleep lets the loop
        // update playerCol and playerRow.
        sleep(200);
    }

    /** New Game from the main menu, then Start: the stored mission in play. */
    void play() {
        // New Game is selected when the menu opens (MenuTest), so the first SELECT opens the
        // briefing (state 4) and the second starts the level; 10 s allows for loading it.
        key(SELECT);
        until(() -> i("currentState") == 4, 2000);
        key(SELECT);
        until(() -> i("currentState") == 0, 10000);
        sleep(200);
    }

    /** Plays the given mission: stores it as reached, then New Game and Start. */
    void play(int mission) {
        set("mission", mission);
        // Only the field is set here; Start stores it, as NewGameTest checks.
        play();
    }

    /** Waits for a state that the game loop sets, and for that loop to finish setting it. */
    boolean reaches(int state, long ms) {
        boolean reached = until(() -> i("currentState") == state, ms);
        // The state is set before the loop has finished that step, so 300 ms more passes before
        // callers read the results.
        sleep(300);
        return reached;
    }

    String where() {
        return "cell " + i("playerCol") + "," + i("playerRow") + " at " + i("playerX") + "," + i("playerY")
                + " facing " + i("facing2") + " state " + i("currentState") + " health " + i("health");
    }

    /** The stored settings: mission and sound option. */
    static int[] stored() {
        try {
            // Record 1 of "lethalm" holds an int mission and then booleans; the third boolean is
            // the sound option. With create false, opening fails if the game never saved, and
            // stored throws.
            RecordStore store = RecordStore.openRecordStore("lethalm", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // getRecord returns a copy of the bytes, so the store can be closed before they are
            // parsed.
            store.closeRecordStore();
            int mission = in.readInt();
            in.readBoolean();
            in.readBoolean();
            return new int[]{mission, in.readBoolean() ? 1 : 0};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static boolean until(Condition condition, long ms) {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // The deadline is checked only after a failed check, then polling goes on every 5 ms.
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(5);
        }
        return true;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
