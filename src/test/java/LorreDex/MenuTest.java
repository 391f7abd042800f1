/*
 * Checks the main menu right after start: its four items with New Game selected, and UP from New
 * Game wrapping past the hidden Resume to Help. Help (state 2) is scrolled down once per line to
 * show that the offset stops four short of the line count, and the right soft key then returns to
 * the same menu array, unpaused.
 */
package LorreDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start on the main menu, and Help. */
public class MenuTest {
    @Test
    public void startEndsOnTheMainMenuAndHelpScrollsWithinItsLines() {
        Game game = Game.start();
        String[] items = (String[]) game.get("menuItems");
        assertArrayEquals(new String[]{"Resume", "New Game", "Options", "Help"}, items);
        assertEquals("New Game", items[game.i("selectedIndex")]);
        game.key(Game.UP);
        assertEquals("Resume is hidden outside a game", "Help", items[game.i("selectedIndex")]);

        game.key(Game.SELECT);
        assertEquals(2, game.i("currentState"));
        int lines = ((String[]) game.get("helpLines")).length;
        for (int k = 0; k < lines; k++) {
            game.key(Game.DOWN);
        }
        // For example, with 20 help lines, 20 DOWN presses leave the offset at 16 and one UP
        // leaves 15.
        assertEquals(lines - 4, game.i("scrollOffset"));
        game.key(Game.UP);
        assertEquals(lines - 5, game.i("scrollOffset"));
        game.key(Game.SOFT2);
        assertEquals(1, game.i("currentState"));
        assertFalse(game.b("paused"));
        assertTrue(game.get("menuItems") == items);
    }
}
