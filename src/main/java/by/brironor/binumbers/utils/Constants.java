/*
 * Holds shared values as static constants: a size, text and font keys, default values with -1 as
 * the no-value marker, an undo limit, several max values and a play-mode number. It also holds one
 * Facebook Session that is not final, so any code can read or replace it.
 */
package by.brironor.binumbers.utils;

import com.facebook.Session;

public class Constants {

    public static final int SIZE = 4;
    public static final String TEXT = "text";
    public static final String FONT_NAME_BOLD = "Comfortaa-Bold.ttf";
    public static final int DEFAULT_FIRST_VALUE = 2;
    public static final int DEFAULT_SECOND_VALUE = 4;
    public static final int DEFAULT_VALUE = -1;
    /**
     * Must stay the text form of DEFAULT_VALUE.
     */
    public static final String DEFAULT_VALUE_STR = "-1";

    public static final int TIME_DELTA = 256;
    /**
     * Null until some caller assigns it.
     */
    public static Session currentSession;
    public static final int MAX_USER_COUNT = 3;

    /**
     * Must stay the text form of UNDO_COUNTS.
     */
    public static final String UNDO_COUNTS_STRING = "5";
    public static final int UNDO_COUNTS = 5;

    public static final int GAME_MAX_VALUE_2048 = 2048;
    public static final int GAME_MAX_VALUE_4096 = 4096;
    public static final int GAME_MAX_VALUE_8192 = 8192;
    public static final int GAME_MAX_VALUE_UNLIMITED = 131072;

    public static final int NEXT_PLAY_MODE = 3;

}
