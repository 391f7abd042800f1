/*
 * Starts mission 5 and walks to its exit at (8,34): state 8 rolls the closing text until animFrame
 * reaches 203, then holding the right soft key returns to the main menu, with both the stored
 * mission and the current one reset to 1.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Escaping in mission 5 shows the closing text, then progress starts over. */
public class EndingTest {
    @Test
    public void theLastExitEndsTheGame() {
        Game game = Game.start();
        game.play(5);
        assertEquals("the cell is opened around the start", 0, game.tile(18, 31));
        game.placeAt(8, 34);
        assertTrue(Game.until(() -> game.i("currentState") == 8, 5000));
        assertTrue("the closing text rolls down", Game.until(() -> game.i("animFrame") >= 203, 5000));
        game.hold(Game.SOFT2, () -> game.i("currentState") == 1, 2000);
        assertEquals(1, Game.stored()[0]);
        assertEquals(1, game.i("mission"));
    }
}
