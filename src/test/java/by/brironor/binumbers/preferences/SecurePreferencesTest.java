/*
 * Checks, under Robolectric with the application context, that SecurePreferences writes boards,
 * scores, counts and the ads flag and reads them back. Grids go through saveState and the undo and
 * checkpoint savers, and any cell that is not a tile comes back as -1. Values read back under
 * another index do not decode, so the getter returns its default. Every test shares one
 * SecurePreferences instance from getInstance and passes the same context to each call.
 */
package by.brironor.binumbers.preferences;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.brironor.binumbers.database.model.User;
import by.brironor.binumbers.secure.PasswordGenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SecurePreferences securePreferences = SecurePreferences.getInstance();

    /**
     * The 3 in the third row is not a power of two, so GRID_READ expects -1 in its place. Every
     * other cell, including 131072 and the -1 blanks, must come back unchanged.
     */
    private static final int[][] GRID = {{2, 4, 8, 16}, {-1, 131072, -1, -1}, {3, -1, -1, -1}, {-1, -1, -1, 2}};
    private static final int[][] GRID_READ = {{2, 4, 8, 16}, {-1, 131072, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, 2}};

    @Test
    public void gridsComeBackWithAnythingThatIsNoTileAsEmpty() {
        securePreferences.saveState(context, GRID);
        assertArrayEquals(GRID_READ, securePreferences.restoreState(context));
        securePreferences.save4096StateUndo(context, GRID, 0);
        assertArrayEquals(GRID_READ, securePreferences.restore4096UndoState(context, 0));
        // Only player 0's undo grid has been saved at this point, so player 2's slot is expected
        // to read back with -1 in its first cell.
        assertEquals("another player's grid", -1, securePreferences.restore4096UndoState(context, 2)[0][0]);
        securePreferences.save4096StateUndo(context, GRID, 1);
        // Player 11's checkpoint is written after player 1's undo grid, and the next assertion
        // requires player 1's grid to come back intact.
        securePreferences.save4096CheckPoint(context, GRID, 11);
        assertArrayEquals("player 1 beside player 11", GRID_READ, securePreferences.restore4096UndoState(context, 1));
    }

    @Test
    public void scoresAndCountsComeBackAndFallBackToTheirDefaults() {
        // Nothing is saved yet, so these are the defaults: best score 0 and an unlimited-undo
        // count of 5.
        assertEquals(0, securePreferences.getBestScore(context));
        assertEquals(5, securePreferences.restoreUnlimUndoCount(context, 0));
        securePreferences.saveBestScore(context, 12345);
        securePreferences.saveUnlimUndoCount(context, 0, 2);
        securePreferences.save8192ScoreForUndo(context, 0, 640);
        assertEquals(12345, securePreferences.getBestScore(context));
        assertEquals(2, securePreferences.restoreUnlimUndoCount(context, 0));
        assertEquals(640, securePreferences.get8192ScoreForUndo(context, 0));
    }

    @Test
    public void aValueReadWithAnotherIndexDoesNotDecode() {
        // Encoding uses index 100, and only index 100 decodes it. Indexes 1, 10 and 1000 must
        // throw IllegalArgumentException; if a decode succeeds, the AssertionError fails the test.
        String encoded = PasswordGenerator.getBase64FromString("2048", 100);
        assertEquals("2048", PasswordGenerator.getStringFromBase64(encoded, 100));
        for (int index : new int[]{1, 10, 1000}) {
            try {
                PasswordGenerator.getStringFromBase64(encoded, index);
                throw new AssertionError("decoded with index " + index);
            } catch (IllegalArgumentException expected) {
            }
        }
        // A cell moved to another key is read with that key's index: the getter gives its default.
        context.getSharedPreferences("game_secure", Context.MODE_PRIVATE).edit()
                .putString("1", PasswordGenerator.getBase64FromString("999", 3)).commit();
        assertEquals(0, securePreferences.getBestScore(context));
    }

    @Test
    public void stateStringRoundTripsAndGivesTheLargestCell() {
        // The return value is the largest cell: among 2, 4, 8 and 2, that is 8. The -1 cells
        // remain in the string written back.
        assertEquals(8, securePreferences.saveStateFromString(context, "2,4,8,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,2,"));
        assertEquals("2,4,8,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,2,", securePreferences.getStateToString(context));
        // An empty string returns 0 and leaves a board whose first cell reads -1.
        assertEquals(0, securePreferences.saveStateFromString(context, ""));
        assertEquals(-1, securePreferences.restoreState(context)[0][0]);
    }

    @Test
    public void deletingACheckPointEmptiesItsBoardAndKeepsItsScore() {
        User user = new User();
        user.id = 0;
        securePreferences.save8192CheckPoint(context, GRID, 0);
        securePreferences.saveCurrent8192CheckpointScore(context, 5000, 0);
        assertEquals(131072, securePreferences.restore8192CheckPoint(context, 0)[1][1]);
        // The checkpoint to delete is chosen by the User passed in, here with id 0 to match the
        // slot saved above.
        securePreferences.delete8192CheckPoint(context, user);
        for (int[] row : securePreferences.restore8192CheckPoint(context, 0)) {
            assertArrayEquals(new int[]{-1, -1, -1, -1}, row);
        }
        // The checkpoint score is stored apart from the board, so 5000 is still read back after
        // the delete.
        assertEquals(5000, securePreferences.getCurrent8192CheckpointScore(context, 0));
    }

    @Test
    public void adsStayOnUntilTheRemovalIsBought() {
        // The flag reads false before anything is set and stays false after setADSCount(false).
        // Only setADSCount(true) turns it on.
        assertFalse(SecurePreferences.getADSCondition(context));
        SecurePreferences.setADSCount(context, false);
        assertFalse(SecurePreferences.getADSCondition(context));
        SecurePreferences.setADSCount(context, true);
        assertTrue(SecurePreferences.getADSCondition(context));
    }
}
