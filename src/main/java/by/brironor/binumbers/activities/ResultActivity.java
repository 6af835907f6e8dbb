package by.brironor.binumbers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.brironor.binumbers.R;
import by.brironor.binumbers.activities.analytics.GoogleAnalyticsActivity;
import by.brironor.binumbers.kernel.GameModel;
import by.brironor.binumbers.preferences.Preferences;
import by.brironor.binumbers.preferences.SecurePreferences;
import by.brironor.binumbers.utils.Constants;

import java.util.Arrays;

/**
 * The result of a game: type 0 is a game over, with New game; type 1 a win, with Continue to the
 * next mode. Exit and the back key return RESULT_CANCELED and the game screen closes.
 */
public class ResultActivity extends GoogleAnalyticsActivity {

    private static final int TYPE_WIN = 1;

    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        boolean isWin = intent.getIntExtra("type", 0) == TYPE_WIN;
        level = intent.getIntExtra("level", 1);

        ((TextView) findViewById(R.id.resultTitle)).setText(isWin ? "You win!" : "Game over");
        ((TextView) findViewById(R.id.resultScore)).setText("Score: " + intent.getIntExtra("cur", 0));
        ((TextView) findViewById(R.id.resultBest)).setText("Best score: " + intent.getIntExtra("best", 0));
        ((TextView) findViewById(R.id.resultBestCell)).setText("Best tile: " + intent.getIntExtra("bestCell", 0));
        ((TextView) findViewById(R.id.resultMode)).setText("Mode: " + getModeName(level));

        findViewById(isWin ? R.id.newGameButton : R.id.continueButton).setVisibility(View.GONE);
        findViewById(R.id.newGameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewGame();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNextModeCheckPoint();
                setResult(Constants.NEXT_PLAY_MODE);
                finish();
            }
        });
        findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private static String getModeName(int level) {
        switch (level) {
            case 2:
                return "4096";
            case 3:
                return "8192";
            case 4:
                return "Unlimited";
            default:
                return "2048";
        }
    }

    /**
     * An empty board, score 0 and no undo board for this mode: MainActivity then starts the mode
     * afresh.
     */
    private void startNewGame() {
        GameModel gameModel = GameModel.getInstance();
        for (int i = 0; i < Constants.SIZE; i++) {
            Arrays.fill(gameModel.area[i], Constants.DEFAULT_VALUE);
            Arrays.fill(gameModel.undoArea[i], Constants.DEFAULT_VALUE);
        }
        gameModel.curScore = 0;
        gameModel.saveLastState(this);
        gameModel.saveCurrentScore(this);
        switch (level) {
            case 1:
                gameModel.save2048LastStateUndo(this);
                break;
            case 2:
                gameModel.save4096LastStateUndo(this);
                break;
            case 3:
                gameModel.save8192LastStateUndo(this);
                break;
            case 4:
                gameModel.saveUnlimLastStateUndo(this);
                break;
            default:
                break;
        }
    }

    /**
     * The winning board and score become the checkpoint a new game of the next mode starts from.
     */
    private void saveNextModeCheckPoint() {
        GameModel gameModel = GameModel.getInstance();
        SecurePreferences securePreferences = SecurePreferences.getInstance();
        int id = Preferences.getInstance().getUserId(this);
        switch (level) {
            case 1:
                securePreferences.save4096CheckPoint(this, gameModel.area, id);
                securePreferences.saveCurrent4096CheckpointScore(this, gameModel.curScore, id);
                break;
            case 2:
                securePreferences.save8192CheckPoint(this, gameModel.area, id);
                securePreferences.saveCurrent8192CheckpointScore(this, gameModel.curScore, id);
                break;
            case 3:
                securePreferences.saveUnlimCheckPoint(this, gameModel.area, id);
                securePreferences.saveCurrentUnlimCheckpointScore(this, gameModel.curScore, id);
                break;
            default:
                break;
        }
    }

    /**
     * When it closes, by any way, it clears the flag MainActivity set when it opened this screen,
     * else the board check stays off. It pauses before the game screen gets the result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            Preferences.getInstance().saveResultScreenOpen(getApplicationContext(), false);
        }
    }
}
