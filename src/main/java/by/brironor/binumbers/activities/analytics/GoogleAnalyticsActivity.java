package by.brironor.binumbers.activities.analytics;

import android.app.Activity;
import android.util.Log;

/**
 * Base Activity of the game's screens. Stand-in for the analytics service, which can't be had
 * here: every event goes to the log instead.
 */
public class GoogleAnalyticsActivity extends Activity {

    private static final String TAG = "Analytics";

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
