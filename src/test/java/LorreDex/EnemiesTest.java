/*
 * Uses mission 1's first dog and first soldier: the player is placed near each, and the test waits
 * for the unit to reach state 2 and for health to drop below the full 38. Death through
 * setHealth(0) is then checked twice, once for each soft key: the left one briefs the same mission
 * again and restarts it at full health, the right one returns to the main menu. The unit arrays
 * are read once and stay current because they are the game's own arrays.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A dog chases and bites, a soldier sees and shoots; death and its two ways on. */
public class EnemiesTest {
    @Test
    public void enemiesHurtAndDeathOffersRestartOrMenu() {
        Game game = Game.start();
        game.play(1);
        byte[] mode = game.bytes("unitState");
        int[] x = game.ints("unitX");
        int[] y = game.ints("unitY");
        final int d = game.unit(1);
        // Unit positions use 60 units per cell, so x[d] / 60 is the dog's cell; the player goes
        // three cells further along x.
        game.placeAt(x[d] / 60 + 3, y[d] / 60);
        assertTrue("the dog gives chase", Game.until(() -> mode[d] == 2, 2000));
        assertTrue("and bites", Game.until(() -> game.i("health") < 38, 5000));
        // Killing the dog (state 4) stops it biting while the soldier is tested.
        game.call("setUnitState", d, 4);

        final int s = game.unit(4);
        // Health is restored to 38 so that any later drop comes from the soldier.
        game.set("health", 38);
        game.bytes("angle")[s] = 6;
        game.placeAt(x[s] / 60, y[s] / 60 + 2);
        assertTrue("the soldier sees the player ahead of it", Game.until(() -> mode[s] == 2, 2000));
        assertTrue("and shoots", Game.until(() -> game.i("health") < 38, 10000));

        game.call("setHealth", 0);
        assertTrue(game.reaches(6, 2000));
        assertEquals("the banner reads Mission Failed!", 1, game.i("gameState"));
        assertEquals("no mission is won", 1, Game.stored()[0]);
        game.key(Game.SOFT1);
        assertEquals("the left soft key briefs the mission again", 4, game.i("currentState"));
        game.key(Game.SELECT);
        assertTrue(Game.until(() -> game.i("currentState") == 0, 5000));
        assertEquals("restarted at full health", 38, game.i("health"));
        // Column 31 is mission 1's start cell, so the restart put the player back at the start.
        assertEquals(31, game.i("playerCol"));

        game.call("setHealth", 0);
        assertTrue(game.reaches(6, 2000));
        game.key(Game.SOFT2);
        assertEquals(1, game.i("currentState"));
    }
}
