/*
 * Sets mission 2, then New Game and Start: play begins at mission 2's start cell (5,6) with 20
 * rounds in the gun slot, the other four slots at -1 (unavailable), health 38, and the mission
 * stored as reached.
 */
package LorreDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** New Game briefs the stored mission; Start loads its level into play. */
public class NewGameTest {
    @Test
    public void startLoadsTheStoredMissionAtItsStartCell() {
        Game game = Game.start();
        game.set("mission", 2);
        game.key(Game.SELECT);
        assertEquals(4, game.i("currentState"));
        game.key(Game.SELECT);
        Game.until(() -> game.i("currentState") == 0, 10000);
        assertEquals(0, game.i("currentState"));
        assertEquals(5, game.i("playerCol"));
        assertEquals(6, game.i("playerRow"));
        assertArrayEquals(new int[]{20, -1, -1, -1, -1}, game.ints("ammo"));
        assertEquals(38, game.i("health"));
        // Hidden cells hold minus one more than their visible value: WalkTest sees 18 here once
        // the room is revealed, and hidden it reads -19.
        assertEquals("the documents lie hidden in their room", 18 + 1, -game.tile(17, 27));
        assertEquals(2, Game.stored()[0]);
    }
}
