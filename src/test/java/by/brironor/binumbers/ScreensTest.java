/*
 * Checks the pause and result screens that MainActivity opens for a result, using GameTest's save
 * helpers. A saved game decides whether launch shows the board or goes straight to ResultActivity.
 * Steps tap the other screens' buttons, and Host hands each result back to MainActivity.
 * Assertions read the top screen's type, texts and drawables, then the model and the saved
 * preferences.
 */
package by.brironor.binumbers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.brironor.binumbers.activities.PauseActivity;
import by.brironor.binumbers.activities.ResultActivity;
import by.brironor.binumbers.kernel.GameModel;
import by.brironor.binumbers.preferences.Preferences;
import by.brironor.binumbers.preferences.SecurePreferences;

import static by.brironor.binumbers.GameTest.E;
import static by.brironor.binumbers.GameTest.context;
import static by.brironor.binumbers.GameTest.saveGame;
import static by.brironor.binumbers.GameTest.text;
import static by.brironor.binumbers.GameTest.tileCount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pause and result screens, opened by MainActivity and their results handed back by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Alternating 2 and 4 leave no empty cell and no equal neighbours, so no move is possible.
     */
    private static final int[][] STUCK = {{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};

    private static void saveStuckGame(int level) {
        // Saves the mode and a score of 300, then replaces saveGame's empty board with STUCK.
        saveGame(level, 300);
        SecurePreferences.getInstance().saveState(context(), STUCK);
    }

    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void resumeGoesOnWithTheSameGame() throws Exception {
        Host host = new Host();
        // Kept to compare with the board after resume, whose score must still be 0.
        int[][] board = GameModel.getInstance().area;
        host.step("pauseButton");
        assertTrue(host.top() instanceof PauseActivity);
        host.step("resumeButton");
        assertTrue(host.top() instanceof MainActivity);
        assertArrayEquals(board, GameModel.getInstance().area);
        assertEquals("0", text(host, R.id.scoreText));
    }

    @Test
    public void exitOrBackOnThePauseScreenClosesTheGame() throws Exception {
        for (String command : new String[]{"exitButton", "back"}) {
            Host host = new Host();
            host.step("pauseButton");
            // Either way the pause screen's result makes MainActivity finish too, leaving no
            // screen.
            host.step(command);
            assertNull(command, host.top());
        }
    }

    @Test
    public void settingsChangedOnPauseShowOnReturn() throws Exception {
        saveGame(1, 0, 2, 4);
        Host host = new Host();
        host.step("pauseButton");
        host.step("darkThemeCheckBox");
        host.step("vibrateCheckBox");
        // Set through Host's id=value form; the alpha below is what brightness 0 is expected to
        // give.
        host.step("brightnessSeekBar=0");
        host.step("resumeButton");
        assertEquals(R.drawable.main_background_dark, createdFrom(host.top().findViewById(R.id.layout).getBackground()));
        assertEquals(R.drawable.table_background_dark, createdFrom(host.top().findViewById(R.id.dummy_table).getBackground()));
        int overlay = ((ColorDrawable) host.top().findViewById(R.id.main_color_layout).getBackground()).getColor();
        assertEquals(0x63, Color.alpha(overlay));
        // Row 2, 4 can't move left, which vibrates when vibration is on, as GameTest shows; with
        // the box toggled, nothing must vibrate.
        host.step("left");
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void gameOverOpensTheResultAndNewGameStartsAfresh() throws Exception {
        saveStuckGame(1);
        // Launch finds the saved board stuck and opens the result screen at once.
        Host host = new Host();
        assertTrue(host.top() instanceof ResultActivity);
        assertEquals("Game over", text(host, R.id.resultTitle));
        assertEquals("Score: 300", text(host, R.id.resultScore));
        // STUCK holds only 2 and 4, so the best tile is 4.
        assertEquals("Best tile: 4", text(host, R.id.resultBestCell));
        host.step("newGameButton");
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(Preferences.getInstance().getResultScreenOpen(context()));
        assertEquals(2, tileCount());
        assertEquals("0", text(host, R.id.scoreText));
        // The finished game's 300 stays the best score after the score resets.
        assertEquals(300, GameModel.getInstance().bestScore);
        // Of two tiles, one swipe or the other moves something: the board check runs again.
        host.step("left");
        host.step("right");
        assertTrue(tileCount() >= 3);
    }

    @Test
    public void newGameOfAModeWithACheckPointStartsFromIt() throws Exception {
        saveStuckGame(2);
        int[][] checkPoint = {{2048, 2, E, E}, {E, E, E, E}, {E, E, E, E}, {E, E, E, E}};
        // Saves a checkpoint board and score under index 0; level 2's new game is expected to
        // start from them rather than from two new tiles.
        SecurePreferences.getInstance().save4096CheckPoint(context(), checkPoint, 0);
        SecurePreferences.getInstance().saveCurrent4096CheckpointScore(context(), 20000, 0);
        Host host = new Host();
        host.step("newGameButton");
        assertArrayEquals(checkPoint, GameModel.getInstance().area);
        assertEquals("20000", text(host, R.id.scoreText));
    }

    @Test
    public void exitOrBackOnTheResultScreenClosesTheGame() throws Exception {
        for (String command : new String[]{"exitButton", "back"}) {
            // Saved again so each pass starts from the stuck board.
            saveStuckGame(1);
            Host host = new Host();
            host.step(command);
            assertNull(command, host.top());
            assertFalse(command, Preferences.getInstance().getResultScreenOpen(context()));
        }
    }

    @Test
    public void aWinOpensTheResultAndContinueMovesToTheNextMode() throws Exception {
        // Row 1024, 1024 merges left to 2048, the level-0 target, scoring 100 + 2048 = 2148.
        saveGame(0, 100, 1024, 1024);
        Host host = new Host();
        host.step("left");
        assertTrue(host.top() instanceof ResultActivity);
        assertEquals("You win!", text(host, R.id.resultTitle));
        assertEquals("Mode: 2048", text(host, R.id.resultMode));
        // Continuing is expected to switch to the 4096 mode, keep the board and score, refill the
        // undos to five, and save the board and score as that mode's checkpoint at index 0.
        host.step("continueButton");
        assertTrue(host.top() instanceof MainActivity);
        ImageView icon = host.top().findViewById(R.id.main_type_icon);
        assertEquals(R.drawable.mode_4096, createdFrom(icon.getDrawable()));
        assertEquals(2048, GameModel.getInstance().area[0][0]);
        assertEquals("2148", text(host, R.id.scoreText));
        assertEquals("5", text(host, R.id.undo_count_text_view));
        assertEquals(2048, SecurePreferences.getInstance().restore4096CheckPoint(context(), 0)[0][0]);
        assertEquals(2148, SecurePreferences.getInstance().getCurrent4096CheckpointScore(context(), 0));
        host.step("right");
        assertEquals(2, tileCount());
    }

    @Test
    public void theBackKeyClosesTheGame() throws Exception {
        Host host = new Host();
        // With no screen below the game, its finishing leaves Host's top() null.
        host.step("back");
        assertNull(host.top());
    }
}
