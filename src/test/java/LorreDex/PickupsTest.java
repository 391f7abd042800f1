/*
 * On mission 4, writes a row of pickup codes into the live tile map ahead of the player and walks
 * over them, then checks each slot and cell. A medikit is left while health is full and taken once
 * the player is hurt; the uniform sets disguised; the warhead, once its room is revealed, meets
 * the objective and starts a countdown of at most 15 s.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the player picks up by walking onto it. */
public class PickupsTest {
    @Test
    public void walkingOntoAPickupTakesIt() {
        Game game = Game.start();
        game.play(4);
        byte[][] map = (byte[][]) game.get("tileMap");
        int[] slots = game.ints("ammo");
        // a row of pickups ahead of the player (facing 18 walks toward +x from [5][11])
        int[] codes = {9, 15, 10, 11, 12, 13};
        // map[6..11][11] becomes 9, 15, 10, 11, 12, 13; the assertions below name them as ammo,
        // medikit, ammo, grenades, dynamite and snips.
        for (int k = 0; k < codes.length; k++) {
            map[6 + k][11] = (byte) codes[k];
        }
        game.hold(Game.UP, () -> game.i("playerCol") == 12, 5000);
        // The gun slot starts at 15 in mission 4.
        assertEquals("ammo 5 and ammo 10", 15 + 5 + 10, slots[0]);
        assertEquals("the medikit stays while health is full", 15, map[7][11]);
        assertEquals("grenades", 3, slots[2]);
        // Slot 3 goes from -1 to 0: the pickup makes the slot available, as adjustSlot does with 0
        // in RulesTest.
        assertEquals("dynamite, where the mission had none", 0, slots[3]);
        assertEquals("snips", 0, slots[4]);
        // Every taken pickup's cell is cleared to 0; only the medikit at [7][11] stays.
        assertEquals(0, map[6][11] + map[8][11] + map[9][11] + map[10][11] + map[11][11]);

        game.call("setHealth", 20);
        game.placeAt(7, 11);
        // Example: health 20 plus the medikit's 10 gives 30.
        assertTrue("a medikit heals the hurt", Game.until(() -> game.i("health") == 30, 2000));
        assertEquals(0, map[7][11]);

        game.placeAt(8, 14);
        assertTrue("the uniform disguises", Game.until(() -> game.b("disguised"), 2000));
        // Taking the uniform leaves 6 in its cell.
        assertEquals(6, map[8][14]);

        // the warhead, in its room; taking it starts the alarm's countdown
        game.call("setRegionRevealed", 27, 16, true);
        assertEquals(19, map[30][16]);
        game.placeAt(30, 16);
        assertTrue(Game.until(() -> game.b("clockShown"), 2000));
        assertTrue("the objective is met", (Boolean) game.call("objectiveMet"));
        assertTrue(game.i("timeLeft") <= 15);
    }
}
