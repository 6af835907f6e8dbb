/*
 * Drives the game end to end through Host. A test first writes a saved mode, board and score with
 * saveGame, then builds a Host, whose constructor clears the game singleton so MainActivity starts
 * from that save. Swipes and taps go through Host.step, and results are read from GameModel's
 * board and from the top screen's labels and icons. A second Host in one test follows close() on
 * the first, so the new one starts from what the first left saved. ScreensTest reuses these static
 * helpers.
 */
package by.brironor.binumbers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import by.brironor.binumbers.kernel.GameModel;
import by.brironor.binumbers.preferences.Preferences;
import by.brironor.binumbers.preferences.SecurePreferences;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game, played through MainActivity as the host runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Marks an empty cell; tileCount counts every other value as a tile.
     */
    static final int E = -1;
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A saved game of that mode: the board has the tiles given for its first row, the rest empty.
     */
    static int[][] saveGame(int level, int score, int... firstRow) {
        int[][] board = {{E, E, E, E}, {E, E, E, E}, {E, E, E, E}, {E, E, E, E}};
        // Only the first row is filled, so saveGame(1, 0, 2, 2, 4) saves the row 2, 2, 4, empty;
        // more than four values overrun the row.
        System.arraycopy(firstRow, 0, board[0], 0, firstRow.length);
        // Must run before a Host is built, since its constructor resets the singleton and the app
        // then loads this save.
        SecurePreferences.getInstance().saveLastGameType(context(), level);
        SecurePreferences.getInstance().saveState(context(), board);
        SecurePreferences.getInstance().saveCurrentScore(context(), score);
        return board;
    }

    static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    static int tileCount() {
        int count = 0;
        for (int[] row : GameModel.getInstance().area) {
            for (int value : row) {
                count += value == E ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void aFirstGameStartsWithTwoTiles() throws Exception {
        Host host = new Host();
        // With nothing saved, a new game starts with two tiles, score 0, five undos and the 2048
        // icon.
        assertEquals(2, tileCount());
        assertEquals("0", text(host, R.id.scoreText));
        assertEquals("5", text(host, R.id.undo_count_text_view));
        ImageView icon = host.top().findViewById(R.id.main_type_icon);
        assertEquals(R.drawable.mode_2048, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSwipeMergesScoresAddsOneTileAndPlaysTheLoadedSound() throws Exception {
        saveGame(1, 0, 2, 2, 4);
        Host host = new Host();
        MainActivity main = (MainActivity) host.top();
        // Reports the move sound as loaded with status 0, as a successful load would, so the swipe
        // below plays it.
        main.onLoadComplete(main.sp, main.soundIdMove, 0);
        // Row 2, 2, 4 moves left to 4, 4: only the first pair merges, scoring 4, and one new tile
        // makes three tiles.
        host.step("left");
        assertEquals(4, GameModel.getInstance().area[0][0]);
        assertEquals(4, GameModel.getInstance().area[0][1]);
        assertEquals(3, tileCount());
        assertEquals("4", text(host, R.id.scoreText));
        // The shadow keeps played sounds in a private list, which is read by reflection.
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        assertEquals(1, ((List<?>) played.get(shadowOf(main.sp))).size());
    }

    @Test
    public void aSwipeThatChangesNothingVibratesAndAddsNoTile() throws Exception {
        saveGame(1, 0, 2, 4);
        Host host = new Host();
        // Row 2, 4 already sits at the left edge with no equal neighbours, so the left swipe moves
        // nothing.
        host.step("left");
        assertEquals(2, tileCount());
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(MainActivity.VIBRATE_TIME, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void undoBringsBackTheBoardAndScoreAtEveryMode() throws Exception {
        // Each pass saves row 2, 2 with score 8; left merges it for 12, and undo must restore both
        // and spend one of the five undos.
        for (int level = 1; level <= 4; level++) {
            int[][] board = saveGame(level, 8, 2, 2);
            Host host = new Host();
            host.step("left");
            assertEquals("12", text(host, R.id.scoreText));
            host.step("undoButton");
            assertArrayEquals("mode " + level, board, GameModel.getInstance().area);
            assertEquals("mode " + level, "8", text(host, R.id.scoreText));
            assertEquals("4", text(host, R.id.undo_count_text_view));
            assertFalse(host.top().findViewById(R.id.undoButton).isEnabled());
            // Closed so the next mode starts in a fresh process.
            host.close();
        }
    }

    @Test
    public void undoCounterRunsDownToADash() throws Exception {
        saveGame(1, 0, 2);
        Host host = new Host();
        // A lone 2 at the left edge always moves right, and each undo puts it back, so every swipe
        // is a move; each label is the counter after that undo.
        for (String shown : new String[]{"4", "3", "2", "1", "-"}) {
            host.step("right");
            assertTrue(host.top().findViewById(R.id.undoButton).isEnabled());
            host.step("undoButton");
            assertEquals(shown, text(host, R.id.undo_count_text_view));
        }
        // With all five undos spent, a move no longer enables the button.
        host.step("right");
        assertFalse(host.top().findViewById(R.id.undoButton).isEnabled());
    }

    @Test
    public void aSavedGameComesBackInANewProcess() throws Exception {
        saveGame(0, 0, 2);
        Host host = new Host();
        // Right, undo, right leaves the counter at 4 with one undo step still stored.
        host.step("right");
        host.step("undoButton");
        host.step("right");
        // These are values no move here reaches, so the checks below show they were saved and
        // reloaded.
        GameModel.getInstance().bestScore = 500;
        GameModel.getInstance().bestCell = 64;
        int[][] board = GameModel.getInstance().area;
        String score = text(host, R.id.scoreText);
        host.close();

        host = new Host();
        assertArrayEquals(board, GameModel.getInstance().area);
        assertEquals(score, text(host, R.id.scoreText));
        assertEquals("4", text(host, R.id.undo_count_text_view));
        assertEquals(500, GameModel.getInstance().bestScore);
        assertEquals(64, GameModel.getInstance().bestCell);
        // The stored step survives the restart: undo brings back the lone 2 at the top left.
        host.step("undoButton");
        assertEquals(1, tileCount());
        assertEquals(2, GameModel.getInstance().area[0][0]);
    }

    @Test
    public void tilesShowTheirValueOnTheirOwnColourAndAnimateOnlyWhenOn() throws Exception {
        saveGame(1, 0, 2, 4, E, 131072);
        Preferences.getInstance().saveModeAnimation(context(), false);
        Host host = new Host();
        TextView[][] cells = GameModel.getInstance().textViewsArea;
        assertEquals("2", cells[0][0].getText().toString());
        assertEquals("", cells[0][2].getText().toString());
        assertEquals("131072", cells[0][3].getText().toString());
        // A tile's background is expected to be GameModel.pow2's colour for its value, and the
        // colours for 2 and 4 to differ.
        int two = ((ColorDrawable) cells[0][0].getBackground()).getColor();
        int four = ((ColorDrawable) cells[0][1].getBackground()).getColor();
        assertEquals((int) GameModel.pow2.get(2), two);
        assertTrue(two != four);
        host.step("down");
        for (TextView[] row : cells) {
            for (TextView cell : row) {
                assertTrue(shadowOf(cell).getAnimations().isEmpty());
            }
        }
        host.close();

        // The board left by the down swipe is reloaded with animations on, so the up swipe must
        // animate the top-left tile.
        Preferences.getInstance().saveModeAnimation(context(), true);
        host = new Host();
        host.step("up");
        assertFalse(shadowOf(GameModel.getInstance().textViewsArea[0][0]).getAnimations().isEmpty());
    }

    @Test
    public void adsAreRequestedUntilTheirRemovalIsBought() throws Exception {
        Host host = new Host();
        // Ads show by default and are gone once the removal flag is saved before the next start.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.adView).getVisibility());
        host.close();
        SecurePreferences.setADSCount(context(), true);
        host = new Host();
        assertEquals(View.GONE, host.top().findViewById(R.id.adView).getVisibility());
    }
}
