/*
 * Wraps one SharedPreferences file in typed getters and setters, with one key constant per
 * setting. Each getter supplies its own default for a missing key. All writes go through
 * saveBoolean and saveInt, which use apply(): the in-memory value changes at once and the disk
 * write follows in the background. As a result, a read right after a save in the same process sees
 * the new value.
 */
package by.brironor.binumbers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, in the private "settings" preferences file. The pause screen writes
 * them and MainActivity reads them on each resume.
 */
public class Preferences {

    private static volatile Preferences uniqueInstance;

    /**
     * Because the method is synchronized, concurrent first calls get the same instance. The
     * instance holds no state of its own, since every value lives in the file.
     */
    public static synchronized Preferences getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new Preferences();
        }
        return uniqueInstance;
    }

    /**
     * Every getter and setter uses this one file name; if it changed, the stored settings would no
     * longer be found.
     */
    private static final String SHARED_PREF_NAME = "settings";

    /**
     * These keys are the names stored on disk. Renaming one makes its setting fall back to its
     * default.
     */
    private static final String MODE_SOUND = "mode_sound";
    private static final String MODE_VIBRATE = "mode_vibrate";
    private static final String MODE_ANIMATION = "mode_animation";
    private static final String IS_DARK_THEME = "is_dark_theme";
    private static final String BRIGHTNESS = "brightness";
    private static final String ANIMATION_SPEED = "animation_speed";
    private static final String SOUND_VOLUME = "sound_volume";
    private static final String USER_ID = "user_id";
    private static final String RESULT_SCREEN_OPEN = "result_screen_open";

    /**
     * 0 to 100; 100 hides the brightness overlay.
     */
    private static final int DEFAULT_BRIGHTNESS = 100;
    /**
     * MainActivity waits 260 minus this many ms for a move: 60 gives 200 ms.
     */
    private static final int DEFAULT_ANIMATION_SPEED = 60;
    /**
     * Full volume is used until a value has been saved.
     */
    private static final int DEFAULT_SOUND_VOLUME = 100;
    /**
     * Nothing sets another id.
     */
    private static final int DEFAULT_USER_ID = 0;

    /**
     * The file is looked up on each call rather than held in a field, and Android returns the same
     * SharedPreferences object for a given name within a process.
     */
    private SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private void saveBoolean(Context context, String key, boolean value) {
        // apply() returns nothing and does not wait for the disk, so it is cheap to call on every
        // seek bar step.
        getSettings(context).edit().putBoolean(key, value).apply();
    }

    private void saveInt(Context context, String key, int value) {
        getSettings(context).edit().putInt(key, value).apply();
    }

    public boolean getModeSound(Context context) {
        // Sound, vibration and animation default to on, and the dark theme to off.
        return getSettings(context).getBoolean(MODE_SOUND, true);
    }

    public void saveModeSound(Context context, boolean modeSound) {
        saveBoolean(context, MODE_SOUND, modeSound);
    }

    public boolean getModeVibrate(Context context) {
        return getSettings(context).getBoolean(MODE_VIBRATE, true);
    }

    public void saveModeVibrate(Context context, boolean modeVibrate) {
        saveBoolean(context, MODE_VIBRATE, modeVibrate);
    }

    public boolean getModeAnimation(Context context) {
        return getSettings(context).getBoolean(MODE_ANIMATION, true);
    }

    public void saveModeAnimation(Context context, boolean modeAnimation) {
        saveBoolean(context, MODE_ANIMATION, modeAnimation);
    }

    public boolean getIsDarkTheme(Context context) {
        return getSettings(context).getBoolean(IS_DARK_THEME, false);
    }

    public void saveIsDarkTheme(Context context, boolean isDarkTheme) {
        saveBoolean(context, IS_DARK_THEME, isDarkTheme);
    }

    public int getBrightness(Context context) {
        return getSettings(context).getInt(BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public void saveBrightness(Context context, int brightness) {
        saveInt(context, BRIGHTNESS, brightness);
    }

    public int getAnimationSpeed(Context context) {
        return getSettings(context).getInt(ANIMATION_SPEED, DEFAULT_ANIMATION_SPEED);
    }

    public void saveAnimationSpeed(Context context, int animationSpeed) {
        saveInt(context, ANIMATION_SPEED, animationSpeed);
    }

    public int getSoundVolume(Context context) {
        return getSettings(context).getInt(SOUND_VOLUME, DEFAULT_SOUND_VOLUME);
    }

    public void saveSoundVolume(Context context, int soundVolume) {
        saveInt(context, SOUND_VOLUME, soundVolume);
    }

    public int getUserId(Context context) {
        // Every per-user SecurePreferences record is keyed by this value; with no stored id it is
        // 0.
        return getSettings(context).getInt(USER_ID, DEFAULT_USER_ID);
    }

    /**
     * True while a result screen is open; MainActivity's board check waits until it is false.
     */
    public boolean getResultScreenOpen(Context context) {
        return getSettings(context).getBoolean(RESULT_SCREEN_OPEN, false);
    }

    public void saveResultScreenOpen(Context context, boolean isOpen) {
        // Because this is written through apply(), a read right after it in the same process
        // already sees the new flag.
        saveBoolean(context, RESULT_SCREEN_OPEN, isOpen);
    }
}
