/*
 * Plays one long session: mission 1 is won by blowing up its objective with a dropped charge and
 * then walking to the exit, and missions 2, 4 and 3 are then each started and driven to failure.
 * Each step moves the player or writes MIDlet fields by reflection and then polls with Game.until,
 * because the game loop runs on its own thread and applies changes later. The order matters:
 * winning mission 1 stores mission 2, so Next Mission leads straight into mission 2 without a call
 * to play.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The exit, the objective, and how missions 2, 4 and 3 fail. */
public class CompletionTest {
    @Test
    public void theExitWantsTheObjectiveAndEachMissionFailsItsOwnWay() {
        Game game = Game.start();
        game.play(1);
        game.placeAt(7, 24);
        // Stepping onto the exit cell (7,24) before the objective is done only shows this message,
        // and the next check shows the player was moved off that cell.
        assertTrue(Game.until(() -> "First complete the objective!".equals(game.get("hudMessage")), 2000));
        assertTrue("turned back from the exit", game.i("playerRow") > 25 || game.i("playerCol") > 8);
        assertEquals(0, game.i("currentState"));

        // a charge picked up, chosen with the left soft key and dropped beside the depot: the
        // game's timer sets it off 3 s later, and the depot it hits goes off after it
        game.placeAt(27, 20);
        // Cell (27,20) holds a charge pickup, and slot 3 counting 1 shows it was taken.
        assertTrue(Game.until(() -> game.ints("ammo")[3] == 1, 2000));
        // SOFT1 steps through the available slots, so pressing it until slot 3 is selected works
        // whatever slot was selected before.
        while (game.i("selectedSlot") != 3) {
            game.key(Game.SOFT1);
        }
        game.placeAt(13, 30);
        game.key(Game.SELECT);
        // The player is moved away before the charge goes off; the 5000 ms wait covers the 3 s
        // fuse plus the depot's own blast.
        game.placeAt(20, 30);
        assertTrue(Game.until(() -> game.b("objectiveDone"), 5000));
        assertEquals(61, game.tile(12, 31));
        assertEquals("Objective completed!", game.get("hudMessage"));
        game.placeAt(7, 24);
        // State 6 is the end of a mission, and gameState tells the outcome: 0 here for a win, 1
        // below for each failure.
        assertTrue(game.reaches(6, 2000));
        assertEquals("Mission Completed!", 0, game.i("gameState"));
        // Winning mission 1 stores mission 2 as the one reached.
        assertEquals(2, Game.stored()[0]);
        game.key(Game.SOFT1);
        assertEquals("Next Mission briefs mission 2", 4, game.i("currentState"));
        assertEquals(2, game.i("mission"));

        // mission 2: an officer who sees the player fails it
        game.key(Game.SELECT);
        // The result is not asserted here; the officer lookup below fails if mission 2 never
        // started.
        Game.until(() -> game.i("currentState") == 0, 5000);
        int officer = game.unit(3);
        // With angle 6 and the player two cells further along y, the officer sees the player, as
        // the soldier does in EnemiesTest.
        game.bytes("angle")[officer] = 6;
        game.placeAt(game.ints("unitX")[officer] / 60, game.ints("unitY")[officer] / 60 + 2);
        assertTrue(game.reaches(6, 3000));
        assertEquals(1, game.i("gameState"));

        // mission 4: the alarm goes off 15 s after the warhead is taken
        game.key(Game.SOFT2);
        // SOFT2 from the end state returns to the main menu, where play(4) can start.
        game.play(4);
        // Revealing the room at (27,16) uncovers the warhead at (30,16), so standing there takes
        // it.
        game.call("setRegionRevealed", 27, 16, true);
        game.placeAt(30, 16);
        assertTrue(Game.until(() -> game.b("clockShown"), 2000));
        assertTrue(game.i("timeLeft") > 10);
        assertFalse(game.b("alarm"));
        // Cutting the countdown to 1 sets the alarm off without waiting out the 15 s.
        game.set("timeLeft", 1);
        assertTrue("ALARM", Game.until(() -> game.b("alarm"), 3000));
        assertFalse(game.b("clockShown"));
        // Zero health ends the mission so the next one can be started from the menu.
        game.call("setHealth", 0);
        assertTrue(game.reaches(6, 2000));

        // mission 3: the countdown running out fails it
        game.key(Game.SOFT2);
        game.play(3);
        // Mission 3 shows its countdown from the start; the 8000 ms wait allows for it to run out
        // and end the mission.
        assertTrue(game.b("clockShown"));
        game.set("timeLeft", 1);
        assertTrue(game.reaches(6, 8000));
        assertEquals(1, game.i("gameState"));
    }
}
