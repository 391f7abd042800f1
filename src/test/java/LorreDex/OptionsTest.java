/*
 * DOWN and SELECT from New Game open Options, whose first item toggles sound; each toggle is saved
 * at once, as the second value of Game.stored shows. With mission 3 saved, Reset game asks "Are
 * you sure?" in state 9: No keeps mission 3, Yes stores mission 1, and both return to state 1.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound option and Reset game, both stored in "lethalm". */
public class OptionsTest {
    @Test
    public void soundToggleAndResetAreStored() {
        Game game = Game.start();
        game.key(Game.DOWN);
        game.key(Game.SELECT);
        assertTrue(game.get("menuItems") == game.get("optionMenuItems"));
        assertTrue(game.b("soundOn"));
        game.key(Game.SELECT);
        assertFalse(game.b("soundOn"));
        assertEquals(0, Game.stored()[1]);
        game.key(Game.SELECT);
        assertEquals(1, Game.stored()[1]);

        game.set("mission", 3);
        // Saving mission 3 gives the No answer a stored value other than 1 to keep.
        game.call("saveSettings");
        game.key(Game.DOWN);
        game.key(Game.SELECT);
        assertEquals(9, game.i("currentState"));
        assertEquals("Are you sure?", game.get("message"));
        game.key(Game.SOFT2);
        assertEquals("No leaves the progress", 3, Game.stored()[0]);
        assertEquals(1, game.i("currentState"));

        game.key(Game.DOWN);
        game.key(Game.SELECT);
        game.key(Game.SOFT1);
        assertEquals("Yes stores mission 1", 1, Game.stored()[0]);
        assertEquals(1, game.i("currentState"));
        assertTrue(game.get("menuItems") == game.get("MAIN_MENU_ITEMS"));
    }
}
