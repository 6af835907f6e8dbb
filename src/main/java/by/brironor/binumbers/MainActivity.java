/*
 * Runs the main screen of a sliding-tile number game. Swipes become moves on the shared GameModel
 * singleton, and the screen animates and checks the board, then opens the pause, win or game-over
 * screen for a result. The model receives the layout's cells and text views and updates them
 * itself. Saved state is kept per level (1 to 4): onPause writes the board, undo board and scores,
 * and onResume or a returned result reads them back through updateAfterRestore or
 * updateAfterContinue. After a move, canTouch blocks touches until a background wait of
 * animationDuration ends and check runs on the UI thread.
 */
package by.brironor.binumbers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import by.brironor.binumbers.activities.PauseActivity;
import by.brironor.binumbers.activities.ResultActivity;
import by.brironor.binumbers.activities.analytics.GoogleAnalyticsActivity;
import by.brironor.binumbers.customview.EqualTextView;
import by.brironor.binumbers.flurry.FlurryUtils;
import by.brironor.binumbers.kernel.GameModel;
import by.brironor.binumbers.preferences.Preferences;
import by.brironor.binumbers.preferences.SecurePreferences;
import by.brironor.binumbers.utils.Constants;
import by.brironor.binumbers.utils.OtherHelpers;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * Also registered as the SoundPool load listener, so it can count finished sample loads before
 * playing the move sound.
 */
public class MainActivity extends GoogleAnalyticsActivity implements SoundPool.OnLoadCompleteListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the result
     * code, not on these.
     */
    public static final int RESULT_WIN_ACTIVITY = 1;
    public static final int RESULT_GAME_OVER_ACTIVITY = 2;
    public static final int RESULT_PAUSE_ACTIVITY = 3;

    /**
     * Process-wide singleton from GameModel.getInstance(); this screen fills in its view
     * references and level before any move is made.
     */
    GameModel gameModel;
    RelativeLayout relativeLayout;
    Vibrator vibe;
    SoundPool sp;
    /**
     * Sample id returned by SoundPool.load; it stays 0 if opening the asset throws.
     */
    int soundIdMove;

    /**
     * Touch-down coordinates in pixels, kept until the matching up or cancel event so the swipe
     * length and direction can be measured.
     */
    private double startX, startY;
    private boolean modeSound = false;
    private boolean modeVibrate = false;

    private TextView pauseButton;
    private TextView undoButton;

    /**
     * Directions chosen by getDirection and dispatched in userMoveDone.
     */
    private static final int MOVE_LEFT = 0;
    private static final int MOVE_UP = 1;
    private static final int MOVE_RIGHT = 2;
    private static final int MOVE_DOWN = 3;

    /**
     * Most sounds the SoundPool plays at the same time.
     */
    final int MAX_STREAMS = 5;
    /**
     * Vibration length in milliseconds, used when a swipe changes nothing.
     */
    public static final int VIBRATE_TIME = 40;

    /**
     * False while a move or undo animation runs and while a win screen opens; onTouchEvent ignores
     * every event then.
     */
    private boolean canTouch = true;

    /**
     * Static reference set in onCreate and cleared in onDestroy.
     */
    private static Activity mainActivity;
    /**
     * Lets showActivity start only one pause or result screen until onActivityResult clears it.
     */
    private boolean isOtherActivityRun = false;
    /**
     * Level from the launching intent, default 1; updateAfterContinue keeps it in step with the
     * model after a level change.
     */
    private int level = 1;
    /**
     * Counts onLoadComplete callbacks whatever their status; the move sound plays only when it
     * equals 1.
     */
    private int soundLoaded = 0;
    /**
     * Playback volume from 0 to 1, e.g. a stored volume of 75 gives 0.75f.
     */
    private float soundVolume = 1f;

    /**
     * Gates the undo button click; check sets it true after every move.
     */
    private boolean isUndoPossible = true;
    /**
     * Set in onCreate when ads are turned off, before initViews reads it to place the ny_trees
     * view.
     */
    private boolean isADSRemoved = false;

    /**
     * Holds the live cells; tableBackground is the empty-cell grid drawn behind it, restyled by
     * setTheme.
     */
    private TableLayout tableLayout;
    private TableLayout tableBackground;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the is_tablet flag the screen is locked to portrait; tablets keep free rotation.
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.is_tablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // requestWindowFeature must run before setContentView, so the no-title and fullscreen
        // flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Needs the content view in place, since it looks up main_color_layout.
        setBrightColorsForTable();

        // Volume keys adjust the music stream, the same stream the SoundPool below plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.vibe = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        level = getIntent().getIntExtra("level", 1);
        // A fresh install has no stored game type yet: it plays the launching level.
        if (SecurePreferences.getInstance().getLastGameType(getApplicationContext()) == 0) {
            SecurePreferences.getInstance().saveLastGameType(getApplicationContext(), level);
        }

        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(this);
        try {
            soundIdMove = sp.load(getAssets().openFd("move.mp3"), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        adView = (AdView) findViewById(R.id.adView);
        // Requests an ad only when SecurePreferences says ads are not removed, with the emulator
        // registered as a test device. Otherwise the banner is hidden and isADSRemoved set, which
        // initViews reads next, so this order matters.
        if (!(SecurePreferences.getADSCondition(this))) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
            isADSRemoved = true;
        }

        // initViews and initTable hand the model its views before the score and undo text views
        // are attached, and all before onResume loads a game.
        gameModel = GameModel.getInstance();
        initViews();
        initTable();

        gameModel.scoreTextView = (TextView) findViewById(R.id.scoreText);
        gameModel.undoCountTxt = (TextView) findViewById(R.id.undo_count_text_view);
        // The undo counter starts with Constants.UNDO_COUNTS_STRING; undoGame rewrites it later.
        gameModel.undoCountTxt.setText(Constants.UNDO_COUNTS_STRING);

        // If the font asset can't be loaded, the views keep the default typeface.
        try {
            Typeface face = Typeface.createFromAsset(getAssets(), Constants.FONT_NAME_BOLD);
            gameModel.scoreTextView.setTypeface(face);
            gameModel.undoCountTxt.setTypeface(face);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainActivity = this;

        pauseButton = (TextView) findViewById(R.id.pauseButton);
        undoButton = (TextView) findViewById(R.id.undoButton);
        // The click disables the button at once so a second tap can't start another undo during
        // the fade; checkUndo re-enables it at the end of the animation when undos remain. The
        // count is stored right after undoGame has lowered it.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUndoPossible) {
                    undoButton.getBackground().mutate().setAlpha(100);
                    undoButton.setEnabled(false);
                    undoGame();
                    saveUndoCount();
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPauseActivity();
            }
        });
        isOtherActivityRun = false;
    }

    /**
     * Looks up the root layout, score text and background grid. When OtherHelpers.isNYNow() is
     * false the snow and ny_trees views are hidden; otherwise, with no ad banner, ny_trees is
     * pinned full width to the parent's bottom.
     */
    private void initViews() {
        relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        gameModel.scoreTextView = (TextView) findViewById(R.id.scoreText);
        tableBackground = (TableLayout) findViewById(R.id.dummy_table);

        if (!OtherHelpers.isNYNow()) {
            findViewById(R.id.snow).setVisibility(View.GONE);
            findViewById(R.id.ny_trees).setVisibility(View.GONE);
        } else {
            if (isADSRemoved) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                findViewById(R.id.ny_trees).setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view and SoundPool; no sound can play after this.
        adView.destroy();
        sp.release();
        mainActivity = null;
        super.onDestroy();
    }

    /**
     * Shows the icon for the stored game type: 1 to 4 map to their mode drawables, and any other
     * value, 0 included, falls back to the 2048 icon. Exceptions are ignored, so a failed lookup
     * leaves the icon as it was.
     */
    private void setLevelIcon() {
        try {
            ImageView imageView = (ImageView) findViewById(R.id.main_type_icon);
            int lastLevelType = SecurePreferences.getInstance().getLastGameType(getApplicationContext());
            int resId;
            switch (lastLevelType) {
                case 1:
                    resId = R.drawable.mode_2048;
                    break;
                case 2:
                    resId = R.drawable.mode_4096;
                    break;
                case 3:
                    resId = R.drawable.mode_8192;
                    break;
                case 4:
                    resId = R.drawable.mode_unlimited;
                    break;
                default:
                    resId = R.drawable.mode_2048;
                    break;
            }
            imageView.setImageResource(resId);
        } catch (Exception exc) {

        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundLoaded++;
    }

    /**
     * overridePendingTransition follows finish so the push-down animation applies to this closing.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Copies each cell of the game table into gameModel.textViewsArea[row][column] by child
     * position; a row index counts every child, so a child that is not a TableRow leaves its index
     * unfilled. On API 11 and later each cell also gets a hardware layer.
     */
    private void initTable() {
        tableLayout = (TableLayout) findViewById(R.id.table);
        int childCount = tableLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = tableLayout.getChildAt(i);

            if (v instanceof TableRow) {
                int cellCount = ((TableRow) v).getChildCount();
                for (int z = 0; z < cellCount; z++) {
                    gameModel.textViewsArea[i][z] = (EqualTextView) ((TableRow) v).getChildAt(z);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) gameModel.textViewsArea[i][z].setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
        gameModel.saveLastState(getApplicationContext());
        saveUndoState();
        gameModel.saveBestScore(getApplicationContext());
        gameModel.saveCurrentScore(getApplicationContext());
        gameModel.saveBestCell(getApplicationContext());
    }

    /**
     * Writes the undo board to the slot for the current level (1 to 4). Nothing is written when no
     * undos are left or the level is outside 1 to 4, so an earlier stored undo board stays.
     */
    private void saveUndoState() {
        if (gameModel.undoCount != 0) {
            switch (gameModel.level) {
                case 1:
                    gameModel.save2048LastStateUndo(getApplicationContext());
                    break;
                case 2:
                    gameModel.save4096LastStateUndo(getApplicationContext());
                    break;
                case 3:
                    gameModel.save8192LastStateUndo(getApplicationContext());
                    break;
                case 4:
                    gameModel.saveUnlimLastStateUndo(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by the restore and continue paths so the first check after them does not vibrate for a
     * swipe that changed nothing; check clears it.
     */
    private boolean afterResume = false;
    @Override
    protected void onResume() {
        setTheme();
        setBrightColorsForTable();
        adView.resume();
        super.onResume();
        updateAfterRestore(false);
        modeSound = Preferences.getInstance().getModeSound(getApplicationContext());
        modeVibrate = Preferences.getInstance().getModeVibrate(getApplicationContext());
        gameModel.isAnimation = Preferences.getInstance().getModeAnimation(getApplicationContext());
        // Re-read after updateAfterRestore so the model level and the level icon match the stored
        // game type.
        gameModel.level = SecurePreferences.getInstance().getLastGameType(getApplicationContext());
        setLevelIcon();
    }

    /**
     * Chooses dark or light drawables from the stored theme flag for the root, the grid, every
     * empty cell, the score box and the pause button, and passes the theme to sendEvent.
     */
    private void setTheme(){
        boolean isDarkTheme = Preferences.getInstance().getIsDarkTheme(getApplicationContext());
        relativeLayout.setBackgroundResource( isDarkTheme ? R.drawable.main_background_dark : R.drawable.main_backgroung);
        sendEvent("Main Activity", isDarkTheme ? FlurryUtils.THEME_DARK : FlurryUtils.THEME_LIGHT, "");

        tableBackground.setBackgroundResource(isDarkTheme ? R.drawable.table_background_dark : R.drawable.table_background_light);

        int childCount = tableBackground.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = tableBackground.getChildAt(i);
            if (v instanceof TableRow) {
                int cellCount = ((TableRow) v).getChildCount();
                for (int z = 0; z < cellCount; z++) {
                    ((TableRow) v).getChildAt(z).setBackgroundResource(isDarkTheme ? R.drawable.f_empty_dark : R.drawable.f_empty);
                }
            }
        }

        if (isDarkTheme) {
            gameModel.scoreTextView.setBackgroundResource(R.drawable.how_to_play_dark_theme);
            pauseButton.setBackgroundResource(R.drawable.pause_button_dark_theme_selector);
        } else {
            gameModel.scoreTextView.setBackgroundResource(R.drawable.how_to_play);
            pauseButton.setBackgroundResource(R.drawable.pause_button_selector);
        }
        // Setting a background replaces a view's padding with the drawable's, so the score's left
        // padding is reapplied last.
        gameModel.scoreTextView.setPadding((int) getResources().getDimension(R.dimen.main_score_padding), 0, 0, 0);
    }

    /**
     * Lowers the undo count and shows "-" at zero, e.g. 1 becomes 0 and shows "-", while 3 becomes
     * 2 and shows "2". The score is restored at once, but the board waits for the fade.
     */
    private void undoGame() {
        gameModel.undoCount -= 1;
        if (gameModel.undoCount == 0) {
            gameModel.undoCountTxt.setText("-");
        } else {
            gameModel.undoCountTxt.setText(String.valueOf(gameModel.undoCount));
        }
        gameModel.restoreScoreForUndoToCurrentScore(this);
        // The board fades out, the model swaps to the undo board at the end of the fade, and then
        // it fades back in. Swipes wait for the swap.
        canTouch = false;
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(gameModel.animationDuration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The board swaps only when the fade-out ends, so it never changes while visible;
                // checkUndo then sets the button for the remaining count.
                gameModel.undoGame();
                gameModel.updateViews();
                canTouch = true;
                checkUndo();
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(gameModel.animationDuration);
                tableLayout.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tableLayout.startAnimation(anim);
    }

    /**
     * Reloads the game for the stored level: board, undo board, scores, best cell and the score
     * kept for undo, then animation speed and volume.
     */
    private void updateAfterRestore(boolean isRestoreGameStatuses) {
        gameModel.level = SecurePreferences.getInstance().getLastGameType(getApplicationContext());
        gameModel.restoreLastState(getApplicationContext());
        restoreUndoState();
        gameModel.restoreBestScore(getApplicationContext());
        gameModel.restoreCurrentScore(getApplicationContext());
        gameModel.restoreBestCell(getApplicationContext());
        gameModel.restoreScoreForUndo(getApplicationContext());

        // Duration in milliseconds shared by the undo fades and the move wait, e.g. a stored speed
        // of 60 gives 200 ms.
        gameModel.animationDuration = 260 - Preferences.getInstance().getAnimationSpeed(getApplicationContext());

        soundVolume = (float) ((double) (Preferences.getInstance().getSoundVolume(getApplicationContext())) / 100);

        // Stored undo counts for every level, keyed by user id; only the current level's count
        // matters below.
        int lastUndoCount2048 = SecurePreferences.getInstance().restore2048UndoCount(getApplicationContext(), Preferences.getInstance().getUserId(getApplicationContext()));
        int lastUndoCount4096 = SecurePreferences.getInstance().restore4096UndoCount(getApplicationContext(), Preferences.getInstance().getUserId(getApplicationContext()));
        int lastUndoCount8192 = SecurePreferences.getInstance().restore8192UndoCount(getApplicationContext(), Preferences.getInstance().getUserId(getApplicationContext()));
        int lastUndoCountUnlim = SecurePreferences.getInstance().restoreUnlimUndoCount(getApplicationContext(), Preferences.getInstance().getUserId(getApplicationContext()));

        // The undo count is loaded from storage only for a first game, when the model has an undo
        // board, or when the current level's stored count is above 0. Otherwise the model keeps
        // the undoCount it already had.
        if (gameModel.checkIfFirstGame() ||
                gameModel.checkIfHasUndo() ||
                (lastUndoCount2048 > 0 && gameModel.level == 1) ||
                (lastUndoCount4096 > 0 && gameModel.level == 2) ||
                (lastUndoCount8192 > 0 && gameModel.level == 3) ||
                (lastUndoCountUnlim > 0 && gameModel.level == 4)) {
            switch (gameModel.level) {
                case 1:
                    gameModel.restore2048UndoCount(getApplicationContext());
                    break;
                case 2:
                    gameModel.restore4096UndoCount(getApplicationContext());
                    break;
                case 3:
                    gameModel.restore8192UndoCount(getApplicationContext());
                    break;
                case 4:
                    gameModel.restoreUnlimUndoCount(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
        // A first game on level 1 starts with two new tiles; levels 2 to 4 instead load their
        // checkpoint board and checkpoint score.
        if (gameModel.checkIfFirstGame()) {
            switch (gameModel.level) {
                case 1:
                    gameModel.addNewItem();
                    gameModel.addNewItem();
                    break;
                case 2:
                    gameModel.restore4096CheckPoint(getApplicationContext());
                    gameModel.restoreCurrent4096CheckpointScore(getApplicationContext());
                    break;
                case 3:
                    gameModel.restore8192CheckPoint(getApplicationContext());
                    gameModel.restoreCurrent8192CheckpointScore(getApplicationContext());
                    break;
                case 4:
                    gameModel.restoreUnlimCheckPoint(getApplicationContext());
                    gameModel.restoreCurrentUnlimCheckpointScore(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
        checkUndo();
        // checkIfFirstGame is asked again after the checkpoint loads, so two more tiles are added
        // only if the board still counts as a first game.
        if (gameModel.checkIfFirstGame()) {
            gameModel.addNewItem();
            gameModel.addNewItem();
        }
        gameModel.level = SecurePreferences.getInstance().getLastGameType(getApplicationContext());
        gameModel.checkIfGameWin(true);
        gameModel.checkIfGameOver();
        // check(false) runs with afterResume set, so a restore never vibrates; it can still open
        // the game-over or win screen for a stored finished board.
        afterResume = true;
        check(false);
        gameModel.initScore();
    }

    private void checkUndo() {
        if (gameModel.undoCount == 0 || !gameModel.checkIfHasUndo()) {

            undoButton.getBackground().mutate().setAlpha(100);
            undoButton.setEnabled(false);
        } else {
            undoButton.getBackground().mutate().setAlpha(255);
            undoButton.setEnabled(true);
        }
    }

    /**
     * Moves on after a win: stored type 1 becomes 2, 2 becomes 3, 3 becomes 4, and 4 stays 4,
     * saved before anything reads it. It then reloads that level's board and scores and clears the
     * win flag. Unlike updateAfterRestore it adds no tiles and runs no check.
     */
    private void updateAfterContinue() {
        gameModel.level = SecurePreferences.getInstance().getLastGameType(getApplicationContext());
        if (gameModel.level != 4) {
            gameModel.level += 1;
            SecurePreferences.getInstance().saveLastGameType(getApplicationContext(), gameModel.level);
        }
        level = gameModel.level;
        setLevelIcon();
        gameModel.restoreLastState(getApplicationContext());
        restoreUndoState();
        gameModel.restoreBestScore(getApplicationContext());
        gameModel.restoreCurrentScore(getApplicationContext());
        gameModel.restoreBestCell(getApplicationContext());
        gameModel.restoreScoreForUndo(getApplicationContext());
        gameModel.setIsWin(false);
        gameModel.animationDuration = 260 - Preferences.getInstance().getAnimationSpeed(getApplicationContext());
        soundVolume = (float) ((double) (Preferences.getInstance().getSoundVolume(getApplicationContext())) / 100);
        afterResume = true;
        gameModel.initScore();
    }

    /**
     * Reads the undo board from the slot for the current level; any other level value leaves the
     * model's undo board as it is.
     */
    private void restoreUndoState() {
        switch (gameModel.level) {
            case 1:
                gameModel.restore2048UndoLastState(getApplicationContext());
                break;
            case 2:
                gameModel.restore4096UndoLastState(getApplicationContext());
                break;
            case 3:
                gameModel.restore8192UndoLastState(getApplicationContext());
                break;
            case 4:
                gameModel.restoreUnlimUndoLastState(getApplicationContext());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouch) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            int direction;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (motionEnabled(event)) {
                        direction = getDirection(event);
                        userMoveDone(direction);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (motionEnabled(event)) {
                        direction = getDirection(event);
                        userMoveDone(direction);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True unless both axes moved less than the threshold. convertPixelsToDp(20) divides by
     * densityDpi/160, e.g. 10 px at 320 dpi and 20 px at 160 dpi.
     */
    private boolean motionEnabled(MotionEvent event) {
        return !(Math.abs(event.getX() - startX) < convertPixelsToDp(20) &&
                Math.abs(event.getY() - startY) < convertPixelsToDp(20));
    }

    public float convertPixelsToDp(float px) {
        Resources resources = this.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Once the game is over, any swipe reopens the game-over screen. Otherwise the board before
     * the move is saved through setBeforeUndoArea, then the model moves. Only when the move
     * changed something are the score from before the move and the undo board stored, so a swipe
     * that changes nothing keeps the previous undo.
     */
    public void userMoveDone(int direction) {
        if (gameModel.isGameOver) {
            showGameOverActivity();
        } else {
            boolean isAnyChangesHave = false;
            int tempScoreForUndo = gameModel.curScore;
            switch (direction) {
                case MOVE_LEFT:
                    gameModel.setBeforeUndoArea();
                    isAnyChangesHave = gameModel.moveToLeft();
                    break;
                case MOVE_UP:
                    gameModel.setBeforeUndoArea();
                    isAnyChangesHave = gameModel.moveToUp();
                    break;
                case MOVE_RIGHT:
                    gameModel.setBeforeUndoArea();
                    isAnyChangesHave = gameModel.moveToRight();
                    break;
                case MOVE_DOWN:
                    gameModel.setBeforeUndoArea();
                    isAnyChangesHave = gameModel.moveToDown();
                    break;
                default:
                    break;
            }
            if (isAnyChangesHave) {
                gameModel.saveScoreForUndo(this, tempScoreForUndo);
                gameModel.setUndoArea();
            }
            // Touches stay blocked while a background thread waits animationDuration, then posts
            // check to the UI thread, since views may only be changed there.
            canTouch = false;
            final boolean finalIsAnyChangesHave = isAnyChangesHave;
            // wait for the move animation before checking the board
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(gameModel.animationDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            check(finalIsAnyChangesHave);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Does nothing while the stored result-screen flag is set, so canTouch stays false until
     * onActivityResult. Otherwise game over is tested first, then win, then a changed board gets a
     * new tile, and addNewItem returning false also opens the game-over screen. A swipe that
     * changed nothing vibrates unless it directly follows a restore.
     */
    private void check(boolean isAnyChangesHave) {
        isUndoPossible = true;
        if (!Preferences.getInstance().getResultScreenOpen(getApplicationContext())) {
            if (gameModel.checkIfGameOver()) {
                gameModel.updateViews();
                showGameOverActivity();
                canTouch = true;
            } else if (gameModel.checkIfGameWin()) {
                isUndoPossible = true;
                gameModel.compareScore();
                gameModel.updateViews();
                // Touches stay blocked while the win screen opens; onActivityResult re-enables
                // them.
                canTouch = false;
                showWinActivity();
            } else {
                if (isAnyChangesHave) {
                    isUndoPossible = true;
                    if (!gameModel.addNewItem()) {
                        showGameOverActivity();
                    }
                    soundFunctionMove();
                } else {
                    if (!afterResume) {
                        vibrateFunction();
                    }
                    afterResume = false;
                }
                checkUndo();
                gameModel.updateViews();
                canTouch = true;
            }
        }
    }

    /**
     * Stores the undo count in the slot for the current level, with the same 1 to 4 mapping as
     * saveUndoState.
     */
    private void saveUndoCount() {
        switch (gameModel.level) {
            case 1:
                gameModel.save2048UndoCount(getApplicationContext());
                break;
            case 2:
                gameModel.save4096UndoCount(getApplicationContext());
                break;
            case 3:
                gameModel.save8192UndoCount(getApplicationContext());
                break;
            case 4:
                gameModel.saveUnlimUndoCount(getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Refills the count to Constants.UNDO_COUNTS and stores it; runs before every game-over and
     * win screen.
     */
    private void resetUndoCount() {
        gameModel.undoCount = Constants.UNDO_COUNTS;
        saveUndoCount();
    }

    private void vibrateFunction() {
        if (modeVibrate) {
            vibe.vibrate(VIBRATE_TIME);
        }
    }

    /**
     * Plays only with sound on and exactly one sample loaded, at soundVolume on both channels,
     * with no loop and at normal rate.
     */
    private void soundFunctionMove() {
        if (modeSound && soundLoaded == 1) {
            sp.play(soundIdMove, soundVolume, soundVolume, 0, 0, 1.0f);
        }
    }

    /**
     * Pause does not set the result-screen flag; see showActivity.
     */
    private void showPauseActivity() {
        Intent intent = new Intent(this, PauseActivity.class);
        this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        showActivity(intent, RESULT_PAUSE_ACTIVITY);
    }


    /**
     * compareScore runs before bestScore is read, so the extras carry the updated best. The type
     * extra is 0 here; the win screen sends 1.
     */
    private void showGameOverActivity() {
        resetUndoCount();
        Intent intent = new Intent(this, ResultActivity.class);
        gameModel.compareScore();
        intent.putExtra("cur", gameModel.curScore);
        intent.putExtra("best", gameModel.bestScore);
        intent.putExtra("type", 0);
        intent.putExtra("bestCell", gameModel.getBestCurrentCell());
        intent.putExtra("level", gameModel.level);
        this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        showActivity(intent, RESULT_GAME_OVER_ACTIVITY);
    }


    /**
     * Unlike game over, this also fills the undo board with Constants.DEFAULT_VALUE and stores it
     * for the current level before the undo count is reset.
     */
    private void showWinActivity() {
        resetUndoState();
        resetUndoCount();
        Intent intent = new Intent(this, ResultActivity.class);
        gameModel.compareScore();
        intent.putExtra("cur", gameModel.curScore);
        intent.putExtra("best", gameModel.bestScore);
        intent.putExtra("type", 1);
        intent.putExtra("bestCell", gameModel.getBestCurrentCell());
        intent.putExtra("level", gameModel.level);
        this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        showActivity(intent, RESULT_WIN_ACTIVITY);
    }

    private void resetUndoState() {
        for (int i = 0; i < Constants.SIZE; i++) {
            for (int z = 0; z < Constants.SIZE; z++) {
                gameModel.undoArea[i][z] = Constants.DEFAULT_VALUE;
            }
        }
        switch (gameModel.level) {
            case 1:
                gameModel.save2048LastStateUndo(getApplicationContext());
                break;
            case 2:
                gameModel.save4096LastStateUndo(getApplicationContext());
                break;
            case 3:
                gameModel.save8192LastStateUndo(getApplicationContext());
                break;
            case 4:
                gameModel.saveUnlimLastStateUndo(getApplicationContext());
                break;
            default:
                break;
        }
    }

    /**
     * Starts at most one screen until onActivityResult resets isOtherActivityRun; later calls are
     * dropped. For win and game over it stores the result-screen flag, which makes check do
     * nothing while the flag is set.
     */
    private void showActivity(Intent intent, int requestCode) {
        if (!isOtherActivityRun) {
            isOtherActivityRun = true;
            if (requestCode != RESULT_PAUSE_ACTIVITY) {
                Preferences.getInstance().saveResultScreenOpen(getApplicationContext(), true);
            }
            startActivityForResult(intent, requestCode);
            this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switches on resultCode, not requestCode: RESULT_OK restores the saved game,
        // Constants.NEXT_PLAY_MODE moves on to the next level, and anything else, including
        // RESULT_CANCELED, finishes this screen.
        switch (resultCode) {
            case RESULT_OK:
                updateAfterRestore(true);
                break;
            case Constants.NEXT_PLAY_MODE:
                updateAfterContinue();
                break;
            default:
                closeActivity();
                break;
        }
        // Both flags reset for every result, so swipes and new screens are allowed again.
        isOtherActivityRun = false;
        canTouch = true;
    }

    @Override
    public void onBackPressed() {
        // closeActivity runs after the default handling to add the push-down transition.
        super.onBackPressed();
        closeActivity();
    }

    /**
     * The larger axis wins and ties go vertical. E.g. down at (100,100) and up at (160,130): 60 >
     * 30 and positive gives MOVE_RIGHT; up at (120,40): 20 < 60 with y falling gives MOVE_UP.
     */
    private int getDirection(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (Math.abs(x - startX) > Math.abs(y - startY))
            return (x - startX > 0) ? MOVE_RIGHT : MOVE_LEFT;
        else
            return (y - startY > 0) ? MOVE_DOWN : MOVE_UP;
    }

    /**
     * Tints the overlay from the brightness setting: bright = 100 - setting, then alphaInt =
     * bright * 63 / 100. E.g. setting 40 gives 60, then 37, and "37" parsed in base 16 gives 55.
     * Setting 0 gives 63 and then 99, and setting 100 gives 0. The RGB values depend on the theme.
     */
    private void setBrightColorsForTable() {
        int bright = 100 - Preferences.getInstance().getBrightness(getApplicationContext());
        int alphaInt = bright * 63 / 100;
        String alpha = String.valueOf(alphaInt);
        int red;
        int green;
        int blue;
        if (Preferences.getInstance().getIsDarkTheme(getApplicationContext())){
            red = 48;
            green = 47;
            blue = 44;
        } else {
            red = 220;
            green = 210;
            blue = 189;
        }
        int intValue = Integer.parseInt(alpha, 16); // decimal digits read as hex
        View v = findViewById(R.id.main_color_layout);
        v.setBackgroundColor(Color.argb(intValue, red, green, blue));
    }
}
