package by.brironor.binumbers.flurry;

/**
 * Names of the analytics events the game sends.
 */
public class FlurryUtils {

    public static final String THEME_DARK = "Theme dark";
    public static final String THEME_LIGHT = "Theme light";
}
