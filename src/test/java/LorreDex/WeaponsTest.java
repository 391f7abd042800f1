/*
 * On mission 1: a soldier is shot twice from 90 units away and dies; SOFT1 skips the unavailable
 * slots. A grenade flies from where it is thrown and leaves rubble (61) where it goes off; a
 * dropped charge goes off after about 3 s; and snips clear the wire in the cell the player faces.
 * Projectiles and blasts sit in the low unit indices the test watches: 0 charge, 1 shot, 3
 * grenade, 4 blast.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The gun, weapon select, the grenade, the charge and the wire snips. */
public class WeaponsTest {
    @Test
    public void eachWeaponDoesItsWork() {
        Game game = Game.start();
        game.play(1);
        byte[] active = game.bytes("unitActive");
        byte[] type = game.bytes("unitType");
        int[] ammo = game.ints("ammo");

        // a soldier, shot twice from 90 units off, along the player's facing (6: toward -x)
        final int s = game.unit(4);
        for (int shot = 1; shot <= 2; shot++) {
            // Waits until index 1 is free again, so the previous shot has finished before the next
            // one.
            Game.until(() -> active[1] == 0, 2000);
            game.set("playerY", game.ints("unitY")[s]);
            // The player stands 90 units further along x at the soldier's y; facing 6 points
            // toward -x, so the shot travels to the soldier.
            game.set("playerX", game.ints("unitX")[s] + 90);
            game.key(Game.SELECT);
            assertEquals("a shot spends ammo", 30 - shot, ammo[0]);
            // unitHit counts down from 2: 1 after the first hit, 0 after the second.
            final int hits = 2 - shot;
            assertTrue(Game.until(() -> game.bytes("unitHit")[s] == hits, 2000));
        }
        assertEquals("the soldier is killed by its second hit", 4, game.bytes("unitState")[s]);

        // weapon select skips the slots at -1: gun, grenades, dynamite, back to the gun
        game.key(Game.SOFT1);
        assertEquals(2, game.i("selectedSlot"));
        game.key(Game.SOFT1);
        assertEquals(3, game.i("selectedSlot"));
        game.key(Game.SOFT1);
        assertEquals(0, game.i("selectedSlot"));

        // a grenade flies off and goes off where it lands, leaving rubble
        game.placeAt(30, 20);
        // One SOFT1 from the gun selects slot 2, the grenades.
        game.key(Game.SOFT1);
        game.key(Game.SELECT);
        assertTrue(Game.until(() -> active[3] == 1 && type[3] == 9, 2000));
        assertEquals(2, ammo[2]);
        int x0 = game.ints("unitX")[3];
        assertTrue("it flies", Game.until(() -> game.ints("unitX")[3] < x0 - 60, 2000));
        assertTrue("it goes off", Game.until(() -> active[4] == 1 && type[4] == 6, 3000));
        // The blast in index 4 is at the grenade's landing cell, which turns to rubble.
        assertEquals(61, game.tile(game.ints("unitX")[4] / 60, game.ints("unitY")[4] / 60));

        // a charge goes off 3 s after it is dropped
        game.call("adjustSlot", 3, 1);
        while (game.i("selectedSlot") != 3) {
            game.key(Game.SOFT1);
        }
        game.placeAt(20, 26);
        game.key(Game.SELECT);
        assertTrue(Game.until(() -> active[0] == 1 && type[0] == 11, 2000));
        long dropped = System.currentTimeMillis();
        game.placeAt(20, 30);
        assertTrue(Game.until(() -> active[0] == 0, 5000));
        // The drop is timed from the moment it is seen, so 2500 ms leaves some margin below the 3
        // s fuse.
        assertTrue(System.currentTimeMillis() - dropped > 2500);
        assertEquals(61, game.tile(20, 26));

        // snips open barbed wire next to the player that it faces
        game.call("adjustSlot", 4, 1);
        ((byte[][]) game.get("tileMap"))[28][26] = 51;
        game.placeAt(29, 26);
        game.face(6);
        while (game.i("selectedSlot") != 4) {
            game.key(Game.SOFT1);
        }
        game.key(Game.SELECT);
        assertTrue(Game.until(() -> game.tile(28, 26) == 0, 3000));
    }
}
