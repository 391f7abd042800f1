/*
 * Starts mission 1 once for the whole class and pauses it with SOFT2, so the game loop leaves
 * units and player alone while game methods are called directly through Game.call. All tests share
 * that game and its tile map: each writes the cells it checks, and any field it changes (paused,
 * mission, alarm, disguised, cheatMode, menuItems) is set back before it ends, so the tests can
 * run in any order. The blast test alone unpauses the game, for the timer tasks it schedules.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on, called on mission 1 held behind the pause menu. */
public class RulesTest {
    static Game game;
    static byte[][] map;

    @BeforeClass
    public static void mission1Paused() {
        game = Game.start();
        game.play(1);
        game.key(Game.SOFT2);
        map = (byte[][]) game.get("tileMap");
    }

    /**
     * The messages below show the modes: 0 walking, 1 opening doors, 2 a grenade's path.
     */
    int check(int a, int b, int mode) {
        return (Integer) game.call("checkTile", a, b, mode);
    }

    @Test
    public void checkTileModes() {
        // Test cells along a = 20: floor 0, wall 1, hidden -1, wire 50 and 40.
        map[20][5] = 0;
        map[20][6] = 1;
        map[20][7] = -1;
        map[20][8] = 50;
        map[20][9] = 40;
        assertEquals(1, check(20, 5, 0));
        assertEquals("walls block", 0, check(20, 6, 0));
        assertEquals("hidden cells block", 0, check(20, 7, 0));
        assertEquals("wire blocks walking", 0, check(20, 8, 0));
        assertEquals("but not a grenade (mode 2)", 1, check(20, 8, 2));
        assertEquals(1, check(20, 9, 2));
        assertEquals(0, check(20, 6, 2));

        // mode 1 opens a door and reveals the hidden cells behind it
        map[22][5] = 3;
        map[23][5] = -1;
        // Outside a revealed region, opening the door at (22,5) also reveals the hidden cell
        // (23,5).
        game.set("regionRevealed", false);
        assertEquals(1, check(22, 5, 1));
        assertEquals(0, map[22][5]);
        assertEquals(0, map[23][5]);
        // inside a revealed region a door just opens
        map[22][5] = 3;
        map[23][5] = -1;
        game.set("regionRevealed", true);
        assertEquals(1, check(22, 5, 1));
        assertEquals(0, map[22][5]);
        assertEquals(-1, map[23][5]);
    }

    boolean state(int unit, int mode) {
        return (Boolean) game.call("setUnitState", unit, mode);
    }

    @Test
    public void setUnitStateRefusals() {
        // Killing this soldier at the end leaves it dead in the shared game, so later lookups of
        // type 4 find the next one.
        int soldier = game.unit(4);
        int dog = game.unit(1);
        // Forcing state 0 makes a request for 0 a no-change, which is refused.
        game.bytes("unitState")[soldier] = 0;
        assertFalse("no change", state(soldier, 0));

        game.set("disguised", true);
        assertFalse("a disguise is not seen", state(soldier, 2));
        assertTrue("except by a dog", state(dog, 2));
        // The alarm overrides the disguise; in mission 4 an alarmed unit also refuses to go back
        // to state 0.
        game.set("alarm", true);
        assertTrue("the alarm sees through it", state(soldier, 2));
        game.set("mission", 4);
        assertFalse("in mission 4 the alarmed stay alert", state(soldier, 0));
        game.set("mission", 1);
        game.set("alarm", false);
        game.set("disguised", false);

        // State 4 is killed, and no change out of it is accepted.
        assertTrue(state(soldier, 4));
        assertFalse("the dead stay dead", state(soldier, 2));
    }

    @Test
    public void adjustSlotBounds() {
        int[] slots = game.ints("ammo");
        // Counts stay within 0 to 99: 98 + 5 stops at 99, and 99 - 150 stops at 0.
        slots[2] = 98;
        game.call("adjustSlot", 2, 5);
        assertEquals(99, slots[2]);
        game.call("adjustSlot", 2, -150);
        assertEquals(0, slots[2]);
        slots[1] = -1;
        game.call("adjustSlot", 1, 0);
        assertEquals("a slot at -1 becomes available", 0, slots[1]);
        // With cheatMode on, a spend leaves the count, while an addition still counts.
        game.set("cheatMode", true);
        game.call("adjustSlot", 2, -1);
        assertEquals("cheatMode spends nothing", 0, slots[2]);
        game.call("adjustSlot", 2, 1);
        assertEquals(1, slots[2]);
        game.set("cheatMode", false);
    }

    void blast(int owner, int a, int b) {
        ((Timer) game.get("timer")).schedule(game.task(1, owner, a * 60 + 30, b * 60 + 30), 0);
    }

    @Test
    public void aChargeChainsBarrelsAndDepotsAChainedBlastOnlyBarrels() {
        // The game is unpaused while blasts run and paused again at the end, so the other tests
        // find it held.
        game.set("paused", false);
        // A barrel and a depot sit diagonally beside the floor cell (25,30) where the charge goes
        // off.
        map[25][30] = 0;
        map[26][31] = 8;
        map[24][29] = 36;
        blast(0, 25, 30);
        assertTrue("the floor turns to rubble", Game.until(() -> map[25][30] == 61, 2000));
        assertTrue("the barrel goes off", Game.until(() -> map[26][31] == 61, 2000));
        assertTrue("the depot goes off", Game.until(() -> map[24][29] == 61, 2000));

        map[20][30] = 8;
        map[18][31] = 36;
        // A chained blast at (19,30) sets off the barrel beside it but never the depot at (18,31);
        // 300 ms more gives the depot time to go off if it were going to.
        blast(-1, 19, 30);
        assertTrue(Game.until(() -> map[20][30] == 61, 2000));
        Game.sleep(300);
        assertEquals("a chained blast leaves the depot", 36, map[18][31]);

        map[15][28] = 34;
        blast(0, 15, 27);
        // Beside tile 34 a charge turns it into 35, and its own cell is left at 0.
        assertTrue("a charge by tile 34 leaves 35", Game.until(() -> map[15][28] == 35, 2000));
        assertEquals(0, map[15][27]);
        game.set("paused", true);
    }

    @Test
    public void anEnemyAimsByTheDistanceRoundedDown() {
        // integerSqrt(8) is 2, the square root 2.83 rounded down.
        assertEquals(2, game.call("integerSqrt", 8));
    }

    @Test
    public void setSelectionWraps() {
        boolean paused = game.b("paused");
        Object main = game.get("MAIN_MENU_ITEMS");
        game.set("menuItems", main);
        game.set("paused", false);
        // setSelection(index, down) moves to index and, on the main menu when not paused, skips
        // Resume at 0 in the given direction: (0, true) gives 1, (0, false) wraps to 3, and (4,
        // true) wraps to 0 and skips on to 1.
        game.call("setSelection", 0, true);
        assertEquals("Resume is skipped downward", 1, game.i("selectedIndex"));
        game.call("setSelection", 0, false);
        assertEquals("and upward", 3, game.i("selectedIndex"));
        game.call("setSelection", 4, true);
        assertEquals(1, game.i("selectedIndex"));
        game.set("paused", true);
        game.call("setSelection", 0, false);
        assertEquals("a paused game offers Resume", 0, game.i("selectedIndex"));
        game.set("menuItems", game.get("optionMenuItems"));
        // The options menu has two items, so index 2 wraps to 0 and -1 wraps to 1.
        game.call("setSelection", 2, true);
        assertEquals(0, game.i("selectedIndex"));
        game.call("setSelection", -1, false);
        assertEquals(1, game.i("selectedIndex"));
        game.set("menuItems", main);
        // Both fields are restored for the other tests sharing this game.
        game.set("paused", paused);
    }
}
