/*
 * Holds the game state as one shared instance. move() reads each board line in the swipe
 * direction, slide() packs and merges it while adding to curScore, and addNewItem drops a fresh
 * tile into an empty cell. Undo takes two steps: setBeforeUndoArea copies the board before a
 * swipe, setUndoArea promotes that copy, and undoGame restores and clears it. updateViews paints
 * area into textViewsArea and the score views, so those views must be set first. The save and
 * restore methods move boards, scores and undo data through SecurePreferences, picking per-level
 * keys by level and passing the user id from Preferences.
 */
package by.brironor.binumbers.kernel;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import by.brironor.binumbers.customview.EqualTextView;
import by.brironor.binumbers.preferences.Preferences;
import by.brironor.binumbers.preferences.SecurePreferences;
import by.brironor.binumbers.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The game: the 4x4 board, its moves, the score and the undo board. MainActivity hands it the
 * views it shows them in, and it keeps its state through SecurePreferences.
 */
public class GameModel {

    private static volatile GameModel uniqueInstance;

    /**
     * Because the method is synchronized, the null check and the creation happen as one step, so
     * concurrent first calls still share a single instance.
     */
    public static synchronized GameModel getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new GameModel();
        }
        return uniqueInstance;
    }

    /**
     * Tile colours from 2 up to Constants.GAME_MAX_VALUE_UNLIMITED, each value twice the one
     * before.
     */
    private static final int[] TILE_COLORS = {
            0xFFE8E0D0, 0xFFE8D8B0, 0xFFF0A860, 0xFFF08848, 0xFFE86848, 0xFFD84830,
            0xFFC89828, 0xFFB88820, 0xFF98A020, 0xFF70A838, 0xFF389848, 0xFF309078,
            0xFF3080A8, 0xFF3060B8, 0xFF5048B0, 0xFF7038A0, 0xFF202020};
    /**
     * Used for the lowest tiles, up to DEFAULT_SECOND_VALUE; every higher tile gets white text.
     */
    private static final int DARK_TEXT_COLOR = 0xFF555048;

    /**
     * Every tile value, mapped to its colour. SecurePreferences drops a stored cell that is not a
     * key here.
     */
    public static final Map<Integer, Integer> pow2 = new HashMap<Integer, Integer>();

    static {
        // Keys start at the first tile value and double once per colour. With 17 colours starting
        // at 2, the keys run 2, 4, 8 and so on up to 131072.
        int value = Constants.DEFAULT_FIRST_VALUE;
        for (int color : TILE_COLORS) {
            pow2.put(value, color);
            value *= 2;
        }
    }

    /**
     * These direction codes tell getRow and getColumn how to map a line position onto the board.
     */
    private static final int MOVE_LEFT = 0;
    private static final int MOVE_UP = 1;
    private static final int MOVE_RIGHT = 2;
    private static final int MOVE_DOWN = 3;

    public TextView scoreTextView;
    public TextView undoCountTxt;
    public EqualTextView[][] textViewsArea = new EqualTextView[Constants.SIZE][Constants.SIZE];

    public boolean isAnimation;
    /**
     * 1 = 2048, 2 = 4096, 3 = 8192, 4 = unlimited.
     */
    public int level;
    /**
     * initScore shows this count, and shows 0 as a dash.
     */
    public int undoCount = Constants.UNDO_COUNTS;
    /**
     * How long a move and each half of the undo fade take, in ms.
     */
    public int animationDuration = 200;
    public int curScore;
    public int bestScore;
    public int bestCell;
    /**
     * checkIfGameOver rewrites this flag on every call.
     */
    public boolean isGameOver;

    /**
     * Constants.DEFAULT_VALUE marks an empty cell, here and in undoArea.
     */
    public int[][] area = createEmptyArea();
    /**
     * The board undoGame restores. An all-empty undo board means no undo is available, as
     * checkIfHasUndo reports.
     */
    public int[][] undoArea = createEmptyArea();
    /**
     * The snapshot taken by setBeforeUndoArea. It reaches undoArea only when setUndoArea is
     * called.
     */
    private int[][] beforeUndoArea = createEmptyArea();
    /**
     * The score to go back to on undo. It is held here and also stored per level by
     * saveScoreForUndo.
     */
    private int scoreForUndo;
    /**
     * Latches the first win, so checkIfGameWin() reports it only once.
     */
    private boolean isWin;
    private final Random random = new Random();

    private static int[][] createEmptyArea() {
        int[][] emptyArea = new int[Constants.SIZE][Constants.SIZE];
        for (int[] row : emptyArea) {
            Arrays.fill(row, Constants.DEFAULT_VALUE);
        }
        return emptyArea;
    }

    /**
     * A row-by-row deep copy. Cloning only the outer array would share the rows, and later moves
     * on area would then change the snapshot too.
     */
    private static int[][] copyArea(int[][] source) {
        int[][] copy = new int[Constants.SIZE][];
        for (int i = 0; i < Constants.SIZE; i++) {
            copy[i] = source[i].clone();
        }
        return copy;
    }

    private static boolean hasTile(int[][] board) {
        for (int[] row : board) {
            for (int value : row) {
                if (value != Constants.DEFAULT_VALUE) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean moveToLeft() {
        return move(MOVE_LEFT);
    }

    public boolean moveToRight() {
        return move(MOVE_RIGHT);
    }

    public boolean moveToUp() {
        return move(MOVE_UP);
    }

    public boolean moveToDown() {
        return move(MOVE_DOWN);
    }

    /**
     * Slides every line of the board to the side of the direction and merges its pairs. Returns
     * whether any cell changed.
     */
    private boolean move(int direction) {
        boolean isChanged = false;
        for (int line = 0; line < Constants.SIZE; line++) {
            // Each line is read into a fresh array with k = 0 at the side the tiles move to, so
            // slide always packs toward index 0 whatever the direction.
            int[] cells = new int[Constants.SIZE];
            for (int k = 0; k < Constants.SIZE; k++) {
                cells[k] = area[getRow(direction, line, k)][getColumn(direction, line, k)];
            }
            int[] moved = slide(cells);
            // Only cells whose value changed are written back. A swipe where no line changes, for
            // example against a wall, returns false.
            for (int k = 0; k < Constants.SIZE; k++) {
                if (cells[k] != moved[k]) {
                    area[getRow(direction, line, k)][getColumn(direction, line, k)] = moved[k];
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    /**
     * Position k of a line counts from the side the tiles move to.
     */
    private static int getRow(int direction, int line, int k) {
        switch (direction) {
            case MOVE_UP:
                return k;
            case MOVE_DOWN:
                return Constants.SIZE - 1 - k;
            default:
                return line;
        }
    }

    /**
     * Horizontal moves walk along a row: line picks the row and k the column, reversed for
     * MOVE_RIGHT. Vertical moves keep the column equal to line.
     */
    private static int getColumn(int direction, int line, int k) {
        switch (direction) {
            case MOVE_LEFT:
                return k;
            case MOVE_RIGHT:
                return Constants.SIZE - 1 - k;
            default:
                return line;
        }
    }

    /**
     * Moves the tiles of a line to its start. Two equal tiles that meet merge into their sum,
     * which is added to the score; a merged tile does not merge again in the same move.
     */
    private int[] slide(int[] cells) {
        // Positions after the packed tiles keep DEFAULT_VALUE and so read as empty.
        int[] result = new int[Constants.SIZE];
        Arrays.fill(result, Constants.DEFAULT_VALUE);
        int count = 0;
        // canMerge is true only right after a tile was placed unmerged, so result[count - 1]
        // always exists when it is read. A merge clears it.
        boolean canMerge = false;
        for (int value : cells) {
            if (value == Constants.DEFAULT_VALUE) {
                continue;
            }
            // Example: [2, 2, 4, 4] becomes [8?]... correction: it becomes [4, 8, empty, empty]
            // with score +12. The 2s merge into 4 and clear canMerge, so the next 4 is placed
            // beside it instead of merging. That 4 then merges with the last 4 into 8.
            if (canMerge && result[count - 1] == value) {
                result[count - 1] = value * 2;
                // The score grows by each merged sum, so one move adds the total of all tiles
                // created by merging.
                curScore += value * 2;
                canMerge = false;
            } else {
                result[count++] = value;
                canMerge = true;
            }
        }
        return result;
    }

    /**
     * Puts a 2, or now and then a 4, in a random empty cell. False when no cell is empty.
     */
    public boolean addNewItem() {
        List<int[]> emptyCells = new ArrayList<int[]>();
        for (int i = 0; i < Constants.SIZE; i++) {
            for (int j = 0; j < Constants.SIZE; j++) {
                if (area[i][j] == Constants.DEFAULT_VALUE) {
                    emptyCells.add(new int[]{i, j});
                }
            }
        }
        if (emptyCells.isEmpty()) {
            return false;
        }
        int[] cell = emptyCells.get(random.nextInt(emptyCells.size()));
        // Each empty cell is equally likely to be chosen. The new value is DEFAULT_SECOND_VALUE
        // with a 1 in 10 chance and DEFAULT_FIRST_VALUE otherwise.
        area[cell[0]][cell[1]] = random.nextInt(10) == 0 ? Constants.DEFAULT_SECOND_VALUE : Constants.DEFAULT_FIRST_VALUE;
        return true;
    }

    public boolean checkIfFirstGame() {
        // An all-empty board counts as a game not yet started.
        return !hasTile(area);
    }

    public boolean checkIfHasUndo() {
        return hasTile(undoArea);
    }

    /**
     * The game is over when the board is full and no two neighbours are equal.
     */
    public boolean checkIfGameOver() {
        // The flag starts true, and any empty cell or equal right or lower neighbour clears it.
        // Checking only right and down still covers every adjacent pair once.
        isGameOver = true;
        for (int i = 0; i < Constants.SIZE; i++) {
            for (int j = 0; j < Constants.SIZE; j++) {
                int value = area[i][j];
                if (value == Constants.DEFAULT_VALUE
                        || (j + 1 < Constants.SIZE && area[i][j + 1] == value)
                        || (i + 1 < Constants.SIZE && area[i + 1][j] == value)) {
                    isGameOver = false;
                }
            }
        }
        return isGameOver;
    }

    /**
     * Gives the target tile per level; any level other than 2, 3 or 4 uses the 2048 target.
     */
    private int getWinValue() {
        switch (level) {
            case 2:
                return Constants.GAME_MAX_VALUE_4096;
            case 3:
                return Constants.GAME_MAX_VALUE_8192;
            case 4:
                return Constants.GAME_MAX_VALUE_UNLIMITED;
            default:
                return Constants.GAME_MAX_VALUE_2048;
        }
    }

    /**
     * True once, when the board first holds the level's target; setIsWin(false) re-arms it.
     */
    public boolean checkIfGameWin() {
        // The test is >= rather than ==, so a tile already past the target also counts.
        if (!isWin && getBestCurrentCell() >= getWinValue()) {
            isWin = true;
            return true;
        }
        return false;
    }

    /**
     * After a restore only records whether the board already holds the target, so a board that
     * has won does not count as a new win.
     */
    public boolean checkIfGameWin(boolean isRestore) {
        if (isRestore) {
            // Unlike the plain overload, this can also clear isWin when the restored board is
            // below the target.
            isWin = getBestCurrentCell() >= getWinValue();
            return isWin;
        }
        return checkIfGameWin();
    }

    public void setIsWin(boolean isWin) {
        this.isWin = isWin;
    }

    /**
     * Keeps the board from before a swipe; setUndoArea makes it the undo board once the swipe
     * changed something.
     */
    public void setBeforeUndoArea() {
        // A copy, so the moves that follow on area leave the snapshot unchanged.
        beforeUndoArea = copyArea(area);
    }

    public void setUndoArea() {
        undoArea = copyArea(beforeUndoArea);
    }

    /**
     * Puts the undo board back on the board. It is used up: the next undo needs another swipe.
     */
    public void undoGame() {
        area = copyArea(undoArea);
        undoArea = createEmptyArea();
    }

    public int getBestCurrentCell() {
        int bestCurrentCell = 0;
        for (int[] row : area) {
            for (int value : row) {
                bestCurrentCell = Math.max(bestCurrentCell, value);
            }
        }
        return bestCurrentCell;
    }

    public void compareScore() {
        // This only raises the in-memory bests; saveBestScore and saveBestCell must be called to
        // keep them.
        bestScore = Math.max(bestScore, curScore);
        bestCell = Math.max(bestCell, getBestCurrentCell());
    }

    public void initScore() {
        scoreTextView.setText(String.valueOf(curScore));
        undoCountTxt.setText(undoCount == 0 ? "-" : String.valueOf(undoCount));
    }

    /**
     * Shows the board, each tile on its own colour, and the score. With animation on, a cell that
     * gets a new tile pops in for animationDuration ms.
     */
    public void updateViews() {
        for (int i = 0; i < Constants.SIZE; i++) {
            for (int j = 0; j < Constants.SIZE; j++) {
                EqualTextView view = textViewsArea[i][j];
                int value = area[i][j];
                // An empty cell is cleared and made transparent and then skipped, so it gets no
                // colour lookup.
                if (value == Constants.DEFAULT_VALUE) {
                    view.setText("");
                    view.setBackgroundColor(Color.TRANSPARENT);
                    continue;
                }
                String text = String.valueOf(value);
                // The comparison is per cell, so a tile that slides into a cell with a different
                // value there also pops, not just a new spawn. A cell whose value is unchanged
                // stays still.
                if (isAnimation && !text.contentEquals(view.getText())) {
                    // Scales from half size up to full size around the cell's centre.
                    ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(animationDuration);
                    view.startAnimation(animation);
                }
                view.setText(text);
                // Every non-empty cell must be a pow2 key. For any other value, get returns null,
                // and unboxing that null throws a NullPointerException.
                view.setBackgroundColor(pow2.get(value));
                view.setTextColor(value <= Constants.DEFAULT_SECOND_VALUE ? DARK_TEXT_COLOR : Color.WHITE);
            }
        }
        initScore();
    }

    private int getUserId(Context context) {
        return Preferences.getInstance().getUserId(context);
    }

    /**
     * The score from before the last changing swipe, kept per level.
     */
    public void saveScoreForUndo(Context context, int score) {
        // The in-memory value is set first and then stored under the key for the current level;
        // any level other than 2, 3 or 4 uses the 2048 key.
        scoreForUndo = score;
        switch (level) {
            case 2:
                SecurePreferences.getInstance().save4096ScoreForUndo(context, getUserId(context), score);
                break;
            case 3:
                SecurePreferences.getInstance().save8192ScoreForUndo(context, getUserId(context), score);
                break;
            case 4:
                SecurePreferences.getInstance().saveUnlimScoreForUndo(context, getUserId(context), score);
                break;
            default:
                SecurePreferences.getInstance().save2048ScoreForUndo(context, getUserId(context), score);
                break;
        }
    }

    /**
     * Reads back what saveScoreForUndo stored for this level and user, so level must be set before
     * calling it.
     */
    public void restoreScoreForUndo(Context context) {
        switch (level) {
            case 2:
                scoreForUndo = SecurePreferences.getInstance().get4096ScoreForUndo(context, getUserId(context));
                break;
            case 3:
                scoreForUndo = SecurePreferences.getInstance().get8192ScoreForUndo(context, getUserId(context));
                break;
            case 4:
                scoreForUndo = SecurePreferences.getInstance().getUnlimScoreForUndo(context, getUserId(context));
                break;
            default:
                scoreForUndo = SecurePreferences.getInstance().get2048ScoreForUndo(context, getUserId(context));
                break;
        }
    }

    public void restoreScoreForUndoToCurrentScore(Context context) {
        // Applies the undo score and stores it as the current score in one step.
        curScore = scoreForUndo;
        saveCurrentScore(context);
    }

    public void saveLastState(Context context) {
        // The board is stored without a user id or level, unlike the undo board and the
        // checkpoints.
        SecurePreferences.getInstance().saveState(context, area);
    }

    public void restoreLastState(Context context) {
        // area is replaced by whatever array SecurePreferences returns, not filled in place.
        area = SecurePreferences.getInstance().restoreState(context);
    }

    public void saveBestScore(Context context) {
        SecurePreferences.getInstance().saveBestScore(context, bestScore);
    }

    public void restoreBestScore(Context context) {
        bestScore = SecurePreferences.getInstance().getBestScore(context);
    }

    public void saveCurrentScore(Context context) {
        SecurePreferences.getInstance().saveCurrentScore(context, curScore);
    }

    public void restoreCurrentScore(Context context) {
        curScore = SecurePreferences.getInstance().getCurrentScore(context);
    }

    public void saveBestCell(Context context) {
        SecurePreferences.getInstance().saveBestCell(context, bestCell);
    }

    public void restoreBestCell(Context context) {
        bestCell = SecurePreferences.getInstance().getBestCell(context);
    }

    /**
     * The save and restore families below differ only in which SecurePreferences keys they use.
     * Each one passes the user id from Preferences.
     */
    public void save2048LastStateUndo(Context context) {
        SecurePreferences.getInstance().save2048StateUndo(context, undoArea, getUserId(context));
    }

    public void save4096LastStateUndo(Context context) {
        SecurePreferences.getInstance().save4096StateUndo(context, undoArea, getUserId(context));
    }

    public void save8192LastStateUndo(Context context) {
        SecurePreferences.getInstance().save8192StateUndo(context, undoArea, getUserId(context));
    }

    public void saveUnlimLastStateUndo(Context context) {
        SecurePreferences.getInstance().saveUnlimStateUndo(context, undoArea, getUserId(context));
    }

    public void restore2048UndoLastState(Context context) {
        undoArea = SecurePreferences.getInstance().restore2048UndoState(context, getUserId(context));
    }

    public void restore4096UndoLastState(Context context) {
        undoArea = SecurePreferences.getInstance().restore4096UndoState(context, getUserId(context));
    }

    public void restore8192UndoLastState(Context context) {
        undoArea = SecurePreferences.getInstance().restore8192UndoState(context, getUserId(context));
    }

    public void restoreUnlimUndoLastState(Context context) {
        undoArea = SecurePreferences.getInstance().restoreUnlimUndoState(context, getUserId(context));
    }

    public void save2048UndoCount(Context context) {
        SecurePreferences.getInstance().save2048UndoCount(context, getUserId(context), undoCount);
    }

    public void save4096UndoCount(Context context) {
        SecurePreferences.getInstance().save4096UndoCount(context, getUserId(context), undoCount);
    }

    public void save8192UndoCount(Context context) {
        SecurePreferences.getInstance().save8192UndoCount(context, getUserId(context), undoCount);
    }

    public void saveUnlimUndoCount(Context context) {
        SecurePreferences.getInstance().saveUnlimUndoCount(context, getUserId(context), undoCount);
    }

    /**
     * Overwrites undoCount with the count stored for this level and user.
     */
    public void restore2048UndoCount(Context context) {
        undoCount = SecurePreferences.getInstance().restore2048UndoCount(context, getUserId(context));
    }

    public void restore4096UndoCount(Context context) {
        undoCount = SecurePreferences.getInstance().restore4096UndoCount(context, getUserId(context));
    }

    public void restore8192UndoCount(Context context) {
        undoCount = SecurePreferences.getInstance().restore8192UndoCount(context, getUserId(context));
    }

    public void restoreUnlimUndoCount(Context context) {
        undoCount = SecurePreferences.getInstance().restoreUnlimUndoCount(context, getUserId(context));
    }

    /**
     * A new game of a level starts from its checkpoint: the board and score that won the level
     * before it.
     */
    public void restore4096CheckPoint(Context context) {
        area = SecurePreferences.getInstance().restore4096CheckPoint(context, getUserId(context));
    }

    public void restore8192CheckPoint(Context context) {
        area = SecurePreferences.getInstance().restore8192CheckPoint(context, getUserId(context));
    }

    public void restoreUnlimCheckPoint(Context context) {
        area = SecurePreferences.getInstance().restoreUnlimCheckPoint(context, getUserId(context));
    }

    /**
     * Sets curScore to the checkpoint's score. Call it with the matching board restore above so
     * the board and score agree.
     */
    public void restoreCurrent4096CheckpointScore(Context context) {
        curScore = SecurePreferences.getInstance().getCurrent4096CheckpointScore(context, getUserId(context));
    }

    public void restoreCurrent8192CheckpointScore(Context context) {
        curScore = SecurePreferences.getInstance().getCurrent8192CheckpointScore(context, getUserId(context));
    }

    public void restoreCurrentUnlimCheckpointScore(Context context) {
        curScore = SecurePreferences.getInstance().getCurrentUnlimCheckpointScore(context, getUserId(context));
    }
}
