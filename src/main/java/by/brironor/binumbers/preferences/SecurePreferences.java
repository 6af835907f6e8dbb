/*
 * Stores the game's scores, board grids, undo data, checkpoints, last game type and an ad flag in
 * the private SharedPreferences file "game_secure". Before it is written, each value is turned
 * into a string and passed through PasswordGenerator.getBase64FromString together with an integer
 * index. Every reader asks for its key with a fallback, which is the default value encoded under
 * the same index. It then decodes with getStringFromBase64 and that index and parses an int, so a
 * save and its restore must use the same key and index pair. Grid methods flatten a Constants.SIZE
 * square row by row into one key per cell, and per-player data puts the id and "#" before the key.
 * The class has no fields besides the singleton, so all shared state lives in the preferences
 * file, and every write goes through a single apply.
 */
package by.brironor.binumbers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import by.brironor.binumbers.database.model.User;
import by.brironor.binumbers.kernel.GameModel;
import by.brironor.binumbers.secure.ADSPasswordGenerator;
import by.brironor.binumbers.secure.PasswordGenerator;
import by.brironor.binumbers.utils.Constants;

public class SecurePreferences {

    /**
     * Created lazily by getInstance. It holds no data of its own, so every instance method works
     * on the preferences file reached through the Context it is given.
     */
    private static volatile SecurePreferences uniqueInstance;

    /**
     * synchronized makes the null check and the construction a single step, so two threads calling
     * at the same moment still receive the same object.
     */
    public static synchronized SecurePreferences getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SecurePreferences();
        }
        return uniqueInstance;
    }

    /**
     * Every reader and writer opens this one file in MODE_PRIVATE, including the static ad
     * methods, so all keys below share one namespace.
     */
    private static final String SHARED_PREF_NAME = "game_secure";

    /**
     * Time-mode keys carry no player id. The grid prefix "10" followed by a cell number gives
     * "100", "101" and so on, and the grid index starts at 90, so cell 5 uses key "105" and index
     * 95.
     */
    private static final String CURRENT_STATE_TIME_MODE = "10";
    private static final String BEST_SCORE_TIME_MODE = "1001";
    private static final String BEST_CELL_TIME_MODE = "100002";
    private static final String CURRENT_SCORE_TIME_MODE = "100003";

    /**
     * Grid methods add the cell number to the grid index, while single values use their index as
     * is. The reader must pass the same number to getStringFromBase64 that the writer passed to
     * getBase64FromString.
     */
    private static final int CURRENT_STATE_INDEX_TIME_MODE = 90;
    private static final int BEST_SCORE_INDEX_TIME_MODE = 1;
    private static final int BEST_CELL_INDEX_TIME_MODE = 2;
    private static final int CURRENT_SCORE_INDEX_TIME_MODE = 3;

    /**
     * Single-value keys. Grid keys append the cell number 0 to 15 to a prefix, and per-player keys
     * put the id and ID_SEPARATOR in front, so that id 1 with "16" and id 11 with "6" do not meet.
     * Example: id 3, CURRENT_2048_STATE_UNDO, cell 5 gives key "3#95".
     */
    private static final String ID_SEPARATOR = "#";
    /**
     * BEST_SCORE through LAST_GAME_TYPE are used alone as keys for values shared by all players.
     * The checkpoint prefixes "6", "7", "8" and the undo grid prefixes "9", "16", "17", "18" are
     * only ever used after an id and "#".
     */
    private static final String BEST_SCORE = "1";
    private static final String BEST_CELL = "2";
    private static final String CURRENT_SCORE = "3";
    private static final String CURRENT_STATE = "4";
    private static final String LAST_GAME_TYPE = "5";
    private static final String CHECK_POINT_4096 = "6";
    /**
     * The checkpoint score keys append CURRENT_SCORE_INDEX as text, so "600" becomes "6003" after
     * the id and separator, and "700" and "800" become "7003" and "8003".
     */
    private static final String CHECK_POINT_4096_SCORE = "600";
    private static final String CHECK_POINT_8192 = "7";
    private static final String CHECK_POINT_8192_SCORE = "700";
    private static final String CHECK_POINT_UNLIM = "8";
    private static final String CHECK_POINT_UNLIM_SCORE = "800";
    private static final String CURRENT_2048_STATE_UNDO = "9";
    private static final String CURRENT_4096_STATE_UNDO = "16";
    private static final String CURRENT_8192_STATE_UNDO = "17";
    private static final String CURRENT_UNLIM_STATE_UNDO = "18";

    /**
     * Undo scores and undo counts are stored once per id and per game size, under id + "#" + one
     * of these strings. Id 5 and the 2048 score give "5#__19".
     */
    private static final String UNDO_2048_SCORE = "__19";
    private static final String UNDO_4096_SCORE = "__20";
    private static final String UNDO_8192_SCORE = "__21";
    private static final String UNDO_UNLIM_SCORE = "__22";

    /**
     * The main grid starts at index 100, so its cells use 100 up to 100 + SIZE*SIZE - 1. The
     * checkpoint grids add the cell number to 6, 7 or 8 instead.
     */
    private static final int BEST_SCORE_INDEX = 1;
    private static final int BEST_CELL_INDEX = 2;
    private static final int CURRENT_SCORE_INDEX = 3;
    private static final int CURRENT_STATE_INDEX = 100;
    private static final int LAST_GAME_TYPE_INDEX = 5;
    private static final int CHECK_POINT_INDEX_4096 = 6;
    private static final int CHECK_POINT_INDEX_8192 = 7;
    private static final int CHECK_POINT_INDEX_UNLIM = 8;

    /**
     * The undo grids add the cell number to these bases. For example, 2048 uses 80 for cell 0 and
     * 80 + cells - 1 for the last cell.
     */
    private static final int CURRENT_2048_STATE_UNDO_INDEX = 80;
    private static final int CURRENT_4096_STATE_UNDO_INDEX = 160;
    private static final int CURRENT_8192_STATE_UNDO_INDEX = 170;
    private static final int CURRENT_UNLIM_STATE_UNDO_INDEX = 180;

    /**
     * Undo counts use one fixed key and one fixed index per game size and id, not one per cell.
     */
    private static final String UNDO_2048_COUNT = "_12";
    private static final String UNDO_4096_COUNT = "_13";
    private static final String UNDO_8192_COUNT = "_14";
    private static final String UNDO_UNLIM_COUNT = "_15";

    private static final int UNDO_2048_COUNT_INDEX = 120;
    private static final int UNDO_4096_COUNT_INDEX = 130;
    private static final int UNDO_8192_COUNT_INDEX = 140;
    private static final int UNDO_UNLIM_COUNT_INDEX = 150;

    /**
     * Undo scores likewise use one fixed index each, and the matching reader and writer share it.
     */
    private static final int UNDO_2048_SCORE_INDEX = 190;
    private static final int UNDO_4096_SCORE_INDEX = 200;
    private static final int UNDO_8192_SCORE_INDEX = 210;
    private static final int UNDO_UNLIM_SCORE_INDEX = 220;

    /**
     * ADS is encoded through ADSPasswordGenerator with ADS_INT rather than through
     * PasswordGenerator, and it is the only key that is public.
     */
    public static final String ADS = "4_0";
    public static final int ADS_INT = 70;

    /**
     * Used both as the value written when ads are not removed and as the fallback text when the
     * key is missing. getADSCondition compares the decoded value with 1.
     */
    public static final int ADS_DEFAULT_VALUE = 0;

    /**
     * A missing key falls back to "0" encoded with BEST_SCORE_INDEX, so a fresh file reads 0. Any
     * exception from opening, decoding or parsing is swallowed, and 0 is returned as well.
     */
    public int getBestScore(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(BEST_SCORE, PasswordGenerator.getBase64FromString("0", BEST_SCORE_INDEX)),
                    BEST_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Works like getBestScore, but under key "1001". Its index is 1, the same as BEST_SCORE_INDEX,
     * but the keys differ, so the normal and time-mode best scores stay apart.
     */
    public int getBestScoreTimeMode(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(BEST_SCORE_TIME_MODE, PasswordGenerator.getBase64FromString("0", BEST_SCORE_INDEX_TIME_MODE)),
                    BEST_SCORE_INDEX_TIME_MODE));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes without comparing against the stored value, so the caller decides whether the score
     * is a new best. apply updates the in-memory copy at once and writes the disk later, so an
     * immediate getBestScore already sees the new value.
     */
    public void saveBestScore(Context context, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(BEST_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), BEST_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * The counterpart of getBestScoreTimeMode, using key "1001" and index 1. It overwrites
     * unconditionally, just like saveBestScore.
     */
    public void saveBestScoreTimeMode(Context context, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(BEST_SCORE_TIME_MODE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), BEST_SCORE_INDEX_TIME_MODE));
        prefEditor.apply();
    }

    /**
     * Fresh or unreadable data reads 0. The key "3" holds one score shared by all players,
     * separate from the per-id checkpoint scores.
     */
    public int getCurrentScore(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(CURRENT_SCORE, PasswordGenerator.getBase64FromString("0", CURRENT_SCORE_INDEX)),
                    CURRENT_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads key "100003" with index 3. It returns 0 when the key is missing or cannot be decoded
     * or parsed.
     */
    public int getCurrentScoreTimeMode(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(CURRENT_SCORE_TIME_MODE, PasswordGenerator.getBase64FromString("0", CURRENT_SCORE_INDEX_TIME_MODE)),
                    CURRENT_SCORE_INDEX_TIME_MODE));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Overwrites the shared current score under key "3". getCurrentScore reads it back with the
     * same index.
     */
    public void saveCurrentScore(Context context, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(CURRENT_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), CURRENT_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * The time-mode current score has its own key, so saving it leaves the normal current score
     * untouched.
     */
    public void saveCurrentScoreTimeMode(Context context, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(CURRENT_SCORE_TIME_MODE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), CURRENT_SCORE_INDEX_TIME_MODE));
        prefEditor.apply();
    }

    /**
     * The key is id + "#" + "600" + "3", so id 7 gives "7#6003", and the value is encoded with
     * CURRENT_SCORE_INDEX. The 8192 and Unlim variants differ only in "700" and "800". A missing
     * or unreadable entry gives 0.
     */
    public int getCurrent4096CheckpointScore(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + CHECK_POINT_4096_SCORE + CURRENT_SCORE_INDEX, PasswordGenerator.getBase64FromString("0", CURRENT_SCORE_INDEX)),
                    CURRENT_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The parameter order is (score, id), while the undo savers take (id, score), so callers must
     * pass the arguments in the right places. Id 7 with score 512 writes "512" encoded under key
     * "7#6003".
     */
    public void saveCurrent4096CheckpointScore(Context context, int score, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_4096_SCORE + CURRENT_SCORE_INDEX,
                PasswordGenerator.getBase64FromString(String.valueOf(score), CURRENT_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Reads "<id>#7003", so id 12 gives "12#7003". Like the 4096 variant, it uses
     * CURRENT_SCORE_INDEX and returns 0 when the key is missing or unreadable.
     */
    public int getCurrent8192CheckpointScore(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + CHECK_POINT_8192_SCORE + CURRENT_SCORE_INDEX, PasswordGenerator.getBase64FromString("0", CURRENT_SCORE_INDEX)),
                    CURRENT_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes the key that getCurrent8192CheckpointScore reads. Only the score is written here, and
     * the 8192 checkpoint grid is stored separately.
     */
    public void saveCurrent8192CheckpointScore(Context context, int score, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_8192_SCORE + CURRENT_SCORE_INDEX,
                PasswordGenerator.getBase64FromString(String.valueOf(score), CURRENT_SCORE_INDEX));
        prefEditor.apply();
    }


    /**
     * Reads "<id>#8003" with CURRENT_SCORE_INDEX and returns 0 on a missing or unreadable entry.
     */
    public int getCurrentUnlimCheckpointScore(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + CHECK_POINT_UNLIM_SCORE + CURRENT_SCORE_INDEX, PasswordGenerator.getBase64FromString("0", CURRENT_SCORE_INDEX)),
                    CURRENT_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The counterpart of getCurrentUnlimCheckpointScore. It also takes the parameters in (score,
     * id) order.
     */
    public void saveCurrentUnlimCheckpointScore(Context context, int score, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_UNLIM_SCORE + CURRENT_SCORE_INDEX,
                PasswordGenerator.getBase64FromString(String.valueOf(score), CURRENT_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Reads the shared best cell under key "2". It gives 0 when nothing is stored or decoding
     * fails.
     */
    public int getBestCell(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(BEST_CELL, PasswordGenerator.getBase64FromString("0", BEST_CELL_INDEX)),
                    BEST_CELL_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The time-mode best cell under key "100002" with index 2, kept apart from the normal best
     * cell by its key.
     */
    public int getBestCellTimeMode(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(BEST_CELL_TIME_MODE, PasswordGenerator.getBase64FromString("0", BEST_CELL_INDEX_TIME_MODE)),
                    BEST_CELL_INDEX_TIME_MODE));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Overwrites the stored best cell without any comparison.
     */
    public void saveBestCell(Context context, int cell) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(BEST_CELL,
                PasswordGenerator.getBase64FromString(String.valueOf(cell), BEST_CELL_INDEX));
        prefEditor.apply();
    }

    /**
     * Writes key "100002", which getBestCellTimeMode reads with the same index.
     */
    public void saveBestCellTimeMode(Context context, int cell) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(BEST_CELL_TIME_MODE,
                PasswordGenerator.getBase64FromString(String.valueOf(cell), BEST_CELL_INDEX_TIME_MODE));
        prefEditor.apply();
    }

    /**
     * Reads the main grid one cell at a time. The cell number size*i + j picks both the key
     * CURRENT_STATE + cell and the index CURRENT_STATE_INDEX + cell. On a grid 4 wide, row 2
     * column 3 is cell 11, key "411", index 111.
     */
    public int[][] restoreState(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        // size is Constants.SIZE in every grid method. Save and restore must agree on it, because it fixes both
        // the cell numbers in the keys and the index offsets.
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // A missing key yields the encoded DEFAULT_VALUE_STR, and a decode or parse
                // failure lands in the catch. Each cell therefore fails on its own and the rest of
                // the grid is kept.
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(CURRENT_STATE + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_STATE_INDEX + ((size * i) + j))),
                            CURRENT_STATE_INDEX + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                // Only values that are keys of GameModel.pow2 are kept. Anything else becomes
                // Constants.DEFAULT_VALUE, including a value that saveState wrote without checking
                // it.
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Same layout as restoreState, under id + "#" + "9" + cell with indexes 80 to 95. The id must match
     * the one given to save2048StateUndo.
     */
    public int[][] restore2048UndoState(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // For id 10, cell 0 uses key "10#90" and index 80. The id must be the same one the
                // grid was saved under, or every cell comes back as the default.
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CURRENT_2048_STATE_UNDO + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_2048_STATE_UNDO_INDEX + ((size * i) + j))),
                            CURRENT_2048_STATE_UNDO_INDEX + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Keys are id + "#" + "16" + cell, with indexes 160 to 175.
     */
    public int[][] restore4096UndoState(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // For id 2, the last cell 15 uses key "2#1615" and index 175.
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CURRENT_4096_STATE_UNDO + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_4096_STATE_UNDO_INDEX + ((size * i) + j))),
                            CURRENT_4096_STATE_UNDO_INDEX + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Keys are id + "#" + "17" + cell, with indexes 170 to 185.
     */
    public int[][] restore8192UndoState(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // For id 4, cell 1 uses key "4#171" and index 171.
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CURRENT_8192_STATE_UNDO + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_8192_STATE_UNDO_INDEX + ((size * i) + j))),
                            CURRENT_8192_STATE_UNDO_INDEX + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Keys are id + "#" + "18" + cell, with indexes 180 to 195.
     */
    public int[][] restoreUnlimUndoState(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // For id 4, cell 1 uses key "4#181" and index 181. Missing or invalid cells become
                // Constants.DEFAULT_VALUE, just as in the other undo grids.
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CURRENT_UNLIM_STATE_UNDO + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_UNLIM_STATE_UNDO_INDEX + ((size * i) + j))),
                            CURRENT_UNLIM_STATE_UNDO_INDEX + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Applies the same per-cell fallback and pow2 filter as restoreState, over keys "10" + cell
     * and indexes 90 + cell. It shares no keys with the main grid, so the two boards are stored
     * side by side.
     */
    public int[][] restoreStateTimeMode(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                try {
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(CURRENT_STATE_TIME_MODE + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_STATE_INDEX_TIME_MODE + ((size * i) + j))),
                            CURRENT_STATE_INDEX_TIME_MODE + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Builds "v0,v1,...,vN," in row order with a trailing comma, which is the form
     * saveStateFromString reads back. Unlike restoreState, it has no try and no pow2 filter, so
     * stored values are returned unchecked and a value that fails to decode or parse throws out of
     * this method.
     */
    public String getStateToString(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int size = Constants.SIZE;
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                answer.append(Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                .getString(CURRENT_STATE + String.valueOf((size * i) + j), PasswordGenerator.
                                                getBase64FromString(Constants.DEFAULT_VALUE_STR, CURRENT_STATE_INDEX + ((size * i) + j))),
                        CURRENT_STATE_INDEX + ((size * i) + j)))).append(",");
            }
        }
        return answer.toString();
    }

    /**
     * Writes every cell through one editor and one apply, so the grid is committed as a whole.
     * state must be at least SIZE by SIZE, or the loop throws before apply and nothing is written.
     * Values are not checked here, and restoreState filters them on the way back.
     */
    public void saveState(Context context, int[][] state) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(CURRENT_STATE + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_STATE_INDEX + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Writes the undo grid for this id under id + "#" + "9" + cell. restore2048UndoState must be called
     * with the same id.
     */
    public void save2048StateUndo(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        // Each cell's key and index are built exactly as in restore2048UndoState. Changing the key
        // on one side alone means the restore finds nothing and returns default cells.
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CURRENT_2048_STATE_UNDO + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_2048_STATE_UNDO_INDEX + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Writes id + "#16" + cell with index 160 + cell, the pairs that restore4096UndoState reads.
     */
    public void save4096StateUndo(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CURRENT_4096_STATE_UNDO + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_4096_STATE_UNDO_INDEX + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Writes id + "#17" + cell with index 170 + cell, the pairs that restore8192UndoState reads.
     */
    public void save8192StateUndo(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CURRENT_8192_STATE_UNDO + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_8192_STATE_UNDO_INDEX + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Writes id + "#18" + cell with index 180 + cell, the pairs that restoreUnlimUndoState reads.
     */
    public void saveUnlimStateUndo(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CURRENT_UNLIM_STATE_UNDO + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_UNLIM_STATE_UNDO_INDEX + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Writes the time-mode grid under "10" + cell with index 90 + cell, with no id. There is only
     * one time-mode board, and each save replaces it.
     */
    public void saveStateTimeMode(Context context, int[][] state) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(CURRENT_STATE_TIME_MODE + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CURRENT_STATE_INDEX_TIME_MODE + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    // saves a comma-separated state string and returns its largest cell value
    public int saveStateFromString(Context context, String state) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        // A null or empty string is replaced by sixteen "-1" values. On a grid 4 wide, every cell
        // is then written as -1 and the method returns 0, because maxCell starts at 0.
        if (state == null || state.equals("")) {
            state = "-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1";
        }
        int begin = 0;
        int end;
        int maxCell = 0;
        int val;
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Each pass takes the text up to the next comma, or to the end of the string when
                // there is none. Both the trailing comma from getStateToString and a string
                // without one therefore parse. For "2,4,...", the first pass has begin 0, end 1
                // and value 2, and the next begins at 2.
                end = state.indexOf(",", begin);
                if (end == -1) {
                    end = state.length();
                }
                // Integer.valueOf throws on text that is not a number. substring throws once begin
                // runs past the end when there are fewer values than cells. In either case, the
                // exception leaves the method before apply, so no cell is saved.
                val = Integer.valueOf(state.substring(begin, end));
                // Values are written as parsed, without the pow2 check, and negative ones never
                // raise maxCell above its starting value of 0.
                maxCell = Math.max(maxCell, val);
                prefEditor.putString(CURRENT_STATE + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(val),
                                CURRENT_STATE_INDEX + ((size * i) + j)));
                begin = end + 1;
            }
        }
        prefEditor.apply();
        return maxCell;
    }

    /**
     * Returns 0 when nothing is stored or the value cannot be read. The stored int is returned as
     * is, without checking it against any list of types.
     */
    public int getLastGameType(Context context) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(LAST_GAME_TYPE, PasswordGenerator.getBase64FromString("0", LAST_GAME_TYPE_INDEX)),
                    LAST_GAME_TYPE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Overwrites key "5" with index 5. It is one value shared by all players.
     */
    public void saveLastGameType(Context context, int gameType) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(LAST_GAME_TYPE,
                PasswordGenerator.getBase64FromString(String.valueOf(gameType), LAST_GAME_TYPE_INDEX));
        prefEditor.apply();
    }

    /**
     * A missing key falls back to Constants.UNDO_COUNTS_STRING encoded with index 120, so a new id
     * starts with that count. Only a decode or parse failure gives 0.
     */
    public int restore2048UndoCount(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_2048_COUNT, PasswordGenerator.getBase64FromString(Constants.UNDO_COUNTS_STRING, UNDO_2048_COUNT_INDEX)),
                    UNDO_2048_COUNT_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads id + "#_13" with index 130 and gives the UNDO_COUNTS_STRING default for a new id.
     */
    public int restore4096UndoCount(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_4096_COUNT, PasswordGenerator.getBase64FromString(Constants.UNDO_COUNTS_STRING, UNDO_4096_COUNT_INDEX)),
                    UNDO_4096_COUNT_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads id + "#_14" with index 140 and gives the UNDO_COUNTS_STRING default for a new id.
     */
    public int restore8192UndoCount(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_8192_COUNT, PasswordGenerator.getBase64FromString(Constants.UNDO_COUNTS_STRING, UNDO_8192_COUNT_INDEX)),
                    UNDO_8192_COUNT_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads id + "#_15" with index 150 and gives the UNDO_COUNTS_STRING default for a new id.
     */
    public int restoreUnlimUndoCount(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_UNLIM_COUNT, PasswordGenerator.getBase64FromString(Constants.UNDO_COUNTS_STRING, UNDO_UNLIM_COUNT_INDEX)),
                    UNDO_UNLIM_COUNT_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keys are id + "#" + "6" + cell, with indexes 6 to 21. Cells that are missing or not in pow2 come
     * back as -1.
     */
    public int[][] restore4096CheckPoint(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                try {
                    // For id 7, cell 11 uses key "7#611" and index 6 + 11 = 17.
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CHECK_POINT_4096 + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CHECK_POINT_INDEX_4096 + ((size * i) + j))),
                            CHECK_POINT_INDEX_4096 + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Stored under id + "#" + "_12" with index 120, which restore2048UndoCount reads with the same pair.
     */
    public void save2048UndoCount(Context context, int id, int count) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_2048_COUNT,
                PasswordGenerator.getBase64FromString(String.valueOf(count), UNDO_2048_COUNT_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with restore4096UndoCount on key id + "#_13" and index 130. Any int is stored, with no
     * range check.
     */
    public void save4096UndoCount(Context context, int id, int count) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_4096_COUNT,
                PasswordGenerator.getBase64FromString(String.valueOf(count), UNDO_4096_COUNT_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with restore8192UndoCount on key id + "#_14" and index 140.
     */
    public void save8192UndoCount(Context context, int id, int count) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_8192_COUNT,
                PasswordGenerator.getBase64FromString(String.valueOf(count), UNDO_8192_COUNT_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with restoreUnlimUndoCount on key id + "#_15" and index 150.
     */
    public void saveUnlimUndoCount(Context context, int id, int count) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_UNLIM_COUNT,
                PasswordGenerator.getBase64FromString(String.valueOf(count), UNDO_UNLIM_COUNT_INDEX));
        prefEditor.apply();
    }

    /**
     * Stored under id + "#" + "__19" with index 190, which get2048ScoreForUndo reads with the same pair.
     */
    public void save2048ScoreForUndo(Context context, int id, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        PasswordGenerator.getBase64FromString(String.valueOf(score), UNDO_2048_SCORE_INDEX);
        prefEditor.putString(id + ID_SEPARATOR + UNDO_2048_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), UNDO_2048_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with get4096ScoreForUndo under id + "#__20" and index 200, so id 5 gives key "5#__20".
     */
    public void save4096ScoreForUndo(Context context, int id, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_4096_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), UNDO_4096_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with get8192ScoreForUndo under id + "#__21" and index 210.
     */
    public void save8192ScoreForUndo(Context context, int id, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_8192_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), UNDO_8192_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Pairs with getUnlimScoreForUndo under id + "#__22" and index 220.
     */
    public void saveUnlimScoreForUndo(Context context, int id, int score) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(id + ID_SEPARATOR + UNDO_UNLIM_SCORE,
                PasswordGenerator.getBase64FromString(String.valueOf(score), UNDO_UNLIM_SCORE_INDEX));
        prefEditor.apply();
    }

    /**
     * Falls back to "0" when nothing is saved for this id. On a decode or parse failure it prints
     * the stack trace and returns 0, while the 4096, 8192 and Unlim readers return 0 without
     * printing.
     */
    public int get2048ScoreForUndo(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_2048_SCORE, PasswordGenerator.getBase64FromString("0", UNDO_2048_SCORE_INDEX)),
                    UNDO_2048_SCORE_INDEX));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads id + "#__20" with index 200 and returns 0 on a missing or unreadable entry.
     */
    public int get4096ScoreForUndo(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_4096_SCORE, PasswordGenerator.getBase64FromString("0", UNDO_4096_SCORE_INDEX)),
                    UNDO_4096_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads id + "#__21" with index 210 and returns 0 on a missing or unreadable entry.
     */
    public int get8192ScoreForUndo(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_8192_SCORE, PasswordGenerator.getBase64FromString("0", UNDO_8192_SCORE_INDEX)),
                    UNDO_8192_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads id + "#__22" with index 220 and returns 0 on a missing or unreadable entry.
     */
    public int getUnlimScoreForUndo(Context context, int id) {
        int result = 0;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            result = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                            .getString(id + ID_SEPARATOR + UNDO_UNLIM_SCORE, PasswordGenerator.getBase64FromString("0", UNDO_UNLIM_SCORE_INDEX)),
                    UNDO_UNLIM_SCORE_INDEX));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keys are id + "#" + "6" + cell with indexes 6 to 21, matching restore4096CheckPoint.
     */
    public void save4096CheckPoint(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        // Writes all cells in one apply. The checkpoint score is a separate key written by
        // saveCurrent4096CheckpointScore and is not touched here.
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_4096 + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CHECK_POINT_INDEX_4096 + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Removes only the 16 cell keys for user.id. The checkpoint score under id + "#" + "600" + "3"
     * stays. Afterwards restore4096CheckPoint returns all -1, because each missing cell falls back
     * to "-1". user.id must match the id that was given to save4096CheckPoint.
     */
    public void delete4096CheckPoint(Context context, User user) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Removing an entry needs only its key, so no index is computed and nothing is
                // encoded.
                prefEditor.remove(user.id + ID_SEPARATOR + CHECK_POINT_4096 + String.valueOf((size * i) + j));
            }
        }
        prefEditor.apply();
    }

    /**
     * Keys are id + "#" + "7" + cell, with indexes 7 to 22.
     */
    public int[][] restore8192CheckPoint(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                try {
                    // For id 2, cell 0 uses key "2#70" and index 7.
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CHECK_POINT_8192 + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CHECK_POINT_INDEX_8192 + ((size * i) + j))),
                            CHECK_POINT_INDEX_8192 + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Writes id + "#7" + cell with index 7 + cell, the pairs that restore8192CheckPoint reads. The
     * score under id + "#7003" is not written here.
     */
    public void save8192CheckPoint(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_8192 + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CHECK_POINT_INDEX_8192 + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Removes only the 16 cell keys for user.id. The score under id + "#" + "700" + "3" stays, and
     * restore8192CheckPoint then returns all -1.
     */
    public void delete8192CheckPoint(Context context, User user) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Builds the same cell keys as save8192CheckPoint from user.id. Keys that are not
                // present are simply ignored by remove.
                prefEditor.remove(user.id + ID_SEPARATOR + CHECK_POINT_8192 + String.valueOf((size * i) + j));
            }
        }
        prefEditor.apply();
    }

    /**
     * Keys are id + "#" + "8" + cell, with indexes 8 to 23.
     */
    public int[][] restoreUnlimCheckPoint(Context context, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int cellValue;
        int size = Constants.SIZE;
        int[][] answer = new int[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                try {
                    // For id 3, cell 12 uses key "3#812" and index 8 + 12 = 20.
                    cellValue = Integer.valueOf(PasswordGenerator.getStringFromBase64(settings
                                    .getString(id + ID_SEPARATOR + CHECK_POINT_UNLIM + String.valueOf((size * i) + j), PasswordGenerator.
                                                    getBase64FromString(Constants.DEFAULT_VALUE_STR, CHECK_POINT_INDEX_UNLIM + ((size * i) + j))),
                            CHECK_POINT_INDEX_UNLIM + ((size * i) + j)));
                } catch (Exception e) {
                    cellValue = Constants.DEFAULT_VALUE;
                }
                if (GameModel.pow2.containsKey(cellValue)) {
                    answer[i][j] = cellValue;
                } else {
                    answer[i][j] = Constants.DEFAULT_VALUE;
                }
            }
        }
        return answer;
    }

    /**
     * Writes id + "#8" + cell with index 8 + cell, the pairs that restoreUnlimCheckPoint reads.
     * The score under id + "#8003" is not written here.
     */
    public void saveUnlimCheckPoint(Context context, int[][] state, int id) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                prefEditor.putString(id + ID_SEPARATOR + CHECK_POINT_UNLIM + String.valueOf((size * i) + j),
                        PasswordGenerator.getBase64FromString(String.valueOf(state[i][j]),
                                CHECK_POINT_INDEX_UNLIM + ((size * i) + j)));
            }
        }
        prefEditor.apply();
    }

    /**
     * Removes only the 16 cell keys for user.id. The score under id + "#" + "800" + "3" stays, and
     * restoreUnlimCheckPoint then returns all -1.
     */
    public void deleteUnlimCheckPoint(Context context, User user) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        int size = Constants.SIZE;
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                // Removes the cell keys that saveUnlimCheckPoint writes for the same id.
                prefEditor.remove(user.id + ID_SEPARATOR + CHECK_POINT_UNLIM + String.valueOf((size * i) + j));
            }
        }
        prefEditor.apply();
    }

    /**
     * Static, so it can be called without getInstance. It returns true only when the stored ADS
     * value decodes to 1, which setADSCount(context, true) writes. A missing key uses the encoded
     * ADS_DEFAULT_VALUE, and any exception is printed and gives false.
     */
    public static boolean getADSCondition(Context context) {
        // The initial true never survives: the try either assigns the comparison or the catch sets
        // false.
        boolean result = true;
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // ADSPasswordGenerator takes the context and puts the index before the value, while
            // PasswordGenerator takes the value first and the index second.
            result = (Integer.valueOf(ADSPasswordGenerator.getStringFromBase64(context, settings
                            .getString(ADS, ADSPasswordGenerator.getBase64FromString(context, ADS_INT, String.valueOf(ADS_DEFAULT_VALUE))),
                    ADS_INT)) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Writes 1 when removeADS is true and ADS_DEFAULT_VALUE otherwise, so passing false resets the
     * flag that getADSCondition reads. Failures, including encoding errors, are printed and the
     * write is skipped.
     */
    public static void setADSCount(Context context, boolean removeADS) {
        try {
            SharedPreferences settings =
                    context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putString(ADS,
                    ADSPasswordGenerator.getBase64FromString(context, ADS_INT, String.valueOf(removeADS ? 1 : ADS_DEFAULT_VALUE)));
            prefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
