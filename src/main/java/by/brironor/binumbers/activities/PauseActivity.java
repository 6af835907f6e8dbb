/*
 * Builds the pause screen from the shared Preferences instance. onCreate fills four check boxes
 * and three seek bars with the stored values, then attaches listeners that write each change
 * straight back, so each toggle or drag is saved at once and there is no separate save step. The
 * two buttons only set the activity result and finish. Each initial value is set before its
 * listener is attached, so loading the screen does not write anything back.
 */
package by.brironor.binumbers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import by.brironor.binumbers.R;
import by.brironor.binumbers.activities.analytics.GoogleAnalyticsActivity;
import by.brironor.binumbers.preferences.Preferences;

/**
 * The pause screen and the settings MainActivity reads on resume. Resume returns RESULT_OK and
 * the game goes on; Exit and the back key return RESULT_CANCELED and the game screen closes.
 */
public class PauseActivity extends GoogleAnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause);
        // This one instance is captured by every listener below. Each save passes the application
        // context rather than the activity.
        final Preferences preferences = Preferences.getInstance();

        initCheckBox(R.id.soundCheckBox, preferences.getModeSound(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.saveModeSound(getApplicationContext(), isChecked);
            }
        });
        initCheckBox(R.id.vibrateCheckBox, preferences.getModeVibrate(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.saveModeVibrate(getApplicationContext(), isChecked);
            }
        });
        initCheckBox(R.id.animationCheckBox, preferences.getModeAnimation(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.saveModeAnimation(getApplicationContext(), isChecked);
            }
        });
        initCheckBox(R.id.darkThemeCheckBox, preferences.getIsDarkTheme(this), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.saveIsDarkTheme(getApplicationContext(), isChecked);
            }
        });

        // Progress is stored exactly as the bar reports it, with no scaling, and read back the
        // same way on the next open.
        initSeekBar(R.id.brightnessSeekBar, preferences.getBrightness(this), new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for each step of a drag, so every value passed through is written in
                // turn and the last one stays.
                preferences.saveBrightness(getApplicationContext(), progress);
            }
        });
        initSeekBar(R.id.animationSpeedSeekBar, preferences.getAnimationSpeed(this), new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.saveAnimationSpeed(getApplicationContext(), progress);
            }
        });
        initSeekBar(R.id.soundVolumeSeekBar, preferences.getSoundVolume(this), new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.saveSoundVolume(getApplicationContext(), progress);
            }
        });

        // The settings need no saving here because the listeners have already written them, so the
        // buttons only report how the screen closed.
        findViewById(R.id.resumeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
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

    /**
     * Order matters: setChecked runs before the listener is attached, so the value just read from
     * Preferences is not saved again.
     */
    private void initCheckBox(int id, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * As with check boxes, setProgress runs before the listener exists, so the initial progress
     * causes no write.
     */
    private void initSeekBar(int id, int progress, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar seekBar = (SeekBar) findViewById(id);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * An adapter that leaves only onProgressChanged to implement. Touch start and stop are
     * ignored, so saving follows each progress change and not the release.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
