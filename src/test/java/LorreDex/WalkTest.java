/*
 * On mission 2, holds UP to walk one cell along +x at facing 18 and LEFT to turn one 15-degree
 * step. It then walks at an angle into the outer wall, where x is stopped and y goes on changing,
 * and walks through the door at (14,27), which opens, reveals the room and shuts again once the
 * player is through.
 */
package LorreDex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Walking along facing2, turning, sliding along a wall, opening a door. */
public class WalkTest {
    @Test
    public void thePlayerWalksTurnsSlidesAndOpensADoor() {
        Game game = Game.start();
        game.play(2);
        int x = game.i("playerX");
        int y = game.i("playerY");
        assertEquals(18, game.i("facing2"));
        // 60 units are one cell.
        game.hold(Game.UP, () -> game.i("playerX") >= x + 60, 3000);
        assertEquals("facing 18 walks along +x", y, game.i("playerY"));
        int facing = game.i("facing2");
        game.hold(Game.LEFT, () -> game.i("facing2") != facing, 2000);
        assertEquals("left turns by one step of 15 degrees", facing + 1, game.i("facing2"));

        // into the outer wall at a = 3, at an angle: x stops at the wall, y slides on
        game.face(15);
        // face(15) turns before the move, so turning no longer matters once the player is at
        // (5,20).
        game.placeAt(5, 20);
        game.face(9);
        game.hold(Game.UP, () -> game.i("playerY") < 15 * 60, 5000);
        // Column 4 shows x was stopped by the wall while y went on past row 15.
        assertEquals(4, game.i("playerCol"));

        // the door (14,27) of the room that hides the documents
        game.placeAt(12, 27);
        game.face(18);
        game.hold(Game.UP, () -> game.i("playerCol") == 14, 5000);
        // Walking into the door opens it, and the room's hidden cell (17,27) changes from -19 to
        // 18.
        assertEquals("the door opens", 0, game.tile(14, 27));
        assertEquals("the room behind it is revealed", 18, game.tile(17, 27));
        game.hold(Game.UP, () -> game.i("playerCol") == 15, 5000);
        // The door shuts once the player has reached column 15, but the revealed cell stays
        // revealed.
        assertEquals("and shuts behind the player", 3, game.tile(14, 27));
        assertEquals(18, game.tile(17, 27));
    }
}
