/*
 * From play in mission 1: SOFT2 pauses into the menu with Resume selected, and SELECT resumes; the
 * * key shows the briefing while paused, and SELECT resumes from there too. New Game chosen while
 * paused asks "Abort current game?" in state 9, and Yes opens a new briefing.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pausing to the menu or the briefing, resuming, and New Game while paused. */
public class PauseTest {
    @Test
    public void pauseResumeAndAbort() {
        Game game = Game.start();
        game.play(1);
        String[] items = (String[]) game.get("menuItems");
        game.key(Game.SOFT2);
        assertEquals(1, game.i("currentState"));
        assertTrue(game.b("paused"));
        assertEquals("Resume is offered", "Resume", items[game.i("selectedIndex")]);
        game.key(Game.SELECT);
        assertEquals(0, game.i("currentState"));
        assertFalse(game.b("paused"));

        // The assertion message ties code 42 to the * key.
        game.key(42);
        assertEquals("* shows the briefing", 4, game.i("currentState"));
        assertTrue(game.b("paused"));
        game.key(Game.SELECT);
        assertEquals(0, game.i("currentState"));
        assertFalse(game.b("paused"));

        game.key(Game.SOFT2);
        // DOWN from Resume selects New Game.
        game.key(Game.DOWN);
        game.key(Game.SELECT);
        assertEquals(9, game.i("currentState"));
        assertEquals("Abort current game?", game.get("message"));
        game.key(Game.SOFT1);
        assertEquals("Yes briefs a new game", 4, game.i("currentState"));
    }
}
