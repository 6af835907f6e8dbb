/*
 * Checks GameModel's rules on a fresh instance without screens: moves in four directions, new
 * tiles, game over and wins. lineTowards places a line with its first entry at the edge a move
 * goes towards, so one table of cases covers every direction. move maps the same direction word to
 * the model's move method. Tests set area, curScore, level and the win flag directly, then call
 * the model.
 */
package by.brironor.binumbers.kernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.brironor.binumbers.utils.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameModelTest {

    /**
     * The model's empty-cell value.
     */
    private static final int E = Constants.DEFAULT_VALUE;

    /**
     * JUnit builds a new instance per test method, so each test gets its own model.
     */
    private final GameModel gameModel = new GameModel();

    private static int[][] board(int[]... rows) {
        return rows;
    }

    /**
     * A board whose first row is the line given, read from the side the move goes to, turned so
     * that the move goes that way.
     */
    private static int[][] lineTowards(String direction, int[] line) {
        // For example, right with 2, 4, E, E gives row 0 as E, E, 4, 2, and down puts line[0] at
        // area[3][0].
        int[][] area = new int[4][4];
        for (int[] row : area) {
            java.util.Arrays.fill(row, E);
        }
        for (int k = 0; k < 4; k++) {
            switch (direction) {
                case "left": area[0][k] = line[k]; break;
                case "right": area[0][3 - k] = line[k]; break;
                case "up": area[k][0] = line[k]; break;
                default: area[3 - k][0] = line[k]; break;
            }
        }
        return area;
    }

    private boolean move(String direction) {
        switch (direction) {
            case "left": return gameModel.moveToLeft();
            case "right": return gameModel.moveToRight();
            case "up": return gameModel.moveToUp();
            default: return gameModel.moveToDown();
        }
    }

    @Test
    public void everyDirectionMergesEachTileOnceAndThePairNearestItsSideFirst() {
        // Each case is the line before, the line after and the points gained; for example, 4, E,
        // 4, 8 merges the two 4s and leaves the new 8 beside the old one, gaining 8.
        int[][][] cases = {
                {{2, 2, 2, 2}, {4, 4, E, E}, {8}},
                {{2, 2, 2, E}, {4, 2, E, E}, {4}},
                {{4, E, 4, 8}, {8, 8, E, E}, {8}},
                {{E, 2, E, 4}, {2, 4, E, E}, {0}},
        };
        for (String direction : new String[]{"left", "right", "up", "down"}) {
            for (int[][] c : cases) {
                gameModel.area = lineTowards(direction, c[0]);
                // Starting at 10 checks that points are added, not set.
                gameModel.curScore = 10;
                assertTrue(direction, move(direction));
                assertArrayEquals(direction, lineTowards(direction, c[1]), gameModel.area);
                assertEquals(direction, 10 + c[2][0], gameModel.curScore);
            }
        }
    }

    @Test
    public void aSwipeThatChangesNothingSaysSo() {
        gameModel.area = lineTowards("left", new int[]{2, 4, 2, E});
        // Row 2, 4, 2 is packed left with no equal neighbours and can't move up, so nothing
        // changes and the score stays 0.
        assertFalse(gameModel.moveToLeft());
        assertFalse(gameModel.moveToUp());
        assertArrayEquals(lineTowards("left", new int[]{2, 4, 2, E}), gameModel.area);
        assertEquals(0, gameModel.curScore);
    }

    @Test
    public void newTileGoesToTheOnlyEmptyCellAndNowhereOnAFullBoard() {
        gameModel.area = board(new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2}, new int[]{2, 4, E, 4}, new int[]{4, 2, 4, 2});
        // [2][2] is the only empty cell; once it is filled, the board takes no more.
        assertTrue(gameModel.addNewItem());
        assertTrue(gameModel.area[2][2] == 2 || gameModel.area[2][2] == 4);
        assertFalse(gameModel.addNewItem());
    }

    @Test
    public void gameIsOverOnlyOnAFullBoardWithoutEqualNeighbours() {
        gameModel.area = board(new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2}, new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2});
        // Each edit below opens a pair or a gap, and the last false check clears isGameOver.
        assertTrue(gameModel.checkIfGameOver());
        assertTrue(gameModel.isGameOver);
        gameModel.area[3][3] = 4;
        assertFalse("a vertical pair is left", gameModel.checkIfGameOver());
        gameModel.area[3][3] = 2;
        gameModel.area[0][0] = 4;
        assertFalse("a horizontal pair is left", gameModel.checkIfGameOver());
        gameModel.area[0][0] = E;
        assertFalse("a cell is empty", gameModel.checkIfGameOver());
        assertFalse(gameModel.isGameOver);
    }

    @Test
    public void eachModeIsWonOnceAtItsOwnTarget() {
        int[][] targets = {{0, 2048}, {1, 2048}, {2, 4096}, {3, 8192}, {4, Constants.GAME_MAX_VALUE_UNLIMITED}};
        for (int[] target : targets) {
            // For example, at level 2 a lone 2048 isn't a win; adding 4096 wins once, until
            // setIsWin(false) re-arms it.
            gameModel.level = target[0];
            gameModel.setIsWin(false);
            gameModel.area = lineTowards("left", new int[]{target[1] / 2, E, E, E});
            assertFalse("level " + target[0], gameModel.checkIfGameWin());
            gameModel.area[0][1] = target[1];
            assertTrue("level " + target[0], gameModel.checkIfGameWin());
            assertFalse("only once", gameModel.checkIfGameWin());
            gameModel.setIsWin(false);
            assertTrue("re-armed", gameModel.checkIfGameWin());
        }
    }

    @Test
    public void aRestoredBoardThatHasWonOnlyRecordsIt() {
        gameModel.level = 1;
        gameModel.area = lineTowards("left", new int[]{2048, E, E, E});
        // With true, a board already holding level 1's 2048 wins and is recorded, so the plain
        // check after it doesn't.
        assertTrue(gameModel.checkIfGameWin(true));
        assertFalse(gameModel.checkIfGameWin());
        gameModel.area = lineTowards("left", new int[]{1024, 1024, E, E});
        // Below the target this check gives false, and the later merge to 2048 still wins.
        assertFalse(gameModel.checkIfGameWin(true));
        gameModel.moveToLeft();
        assertTrue(gameModel.checkIfGameWin());
    }
}
