/*
 * Sets mission 4 and sound off, then quits with SOFT2 from the main menu: the settings are stored
 * at once and the game's thread ends. The MIDlet is then started again inside the same emulator,
 * and the new instance reads mission 4 and sound off back from the store.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quit saves the settings, and a new start of the MIDlet reads them. */
public class QuitTest {
    @Test
    public void quitSavesTheSettingsThatTheNextStartReads() throws Exception {
        Game game = Game.start();
        game.set("mission", 4);
        game.set("soundOn", false);
        game.key(Game.SOFT2);
        assertTrue(game.b("quitting"));
        assertEquals(4, Game.stored()[0]);
        assertEquals(0, Game.stored()[1]);
        Thread loop = (Thread) game.get("gameThread");
        // join waits at most 5 s, so a thread that never ends fails the next check instead of
        // hanging.
        loop.join(5000);
        assertFalse(loop.isAlive());

        Object first = game.midlet;
        // Common keeps the emulator in a private static field; initMIDlet(true) starts the MIDlet
        // afresh, and the test waits for a new MIDlet object before attaching again.
        java.lang.reflect.Field instance = Game.field(org.microemu.app.Common.class, "instance");
        ((org.microemu.app.Common) instance.get(null)).initMIDlet(true);
        Game.until(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != first, 10000);
        game.attach();
        assertEquals(4, game.i("mission"));
        assertFalse(game.b("soundOn"));
    }
}
