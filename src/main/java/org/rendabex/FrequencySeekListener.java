/*
 * Saves the seek bar's progress as the OnFrequency setting and labels it with one of five levels.
 */
package org.rendabex;

import android.content.SharedPreferences;
import android.widget.SeekBar;

final class FrequencySeekListener implements SeekBar.OnSeekBarChangeListener {
    final SettingsActivity activity;

    FrequencySeekListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored unscaled; Engine reads it in setState and divides by it to get onInterval.
        activity.onFrequency = progress;
        SharedPreferences.Editor pref = activity.prefs.edit();
        pref.putInt("OnFrequency", activity.onFrequency);
        pref.commit();
        // Thresholds are checked from the top: 75 and up gives high, 70 gives med_high, 50 gives
        // med, 33 gives med_low, and 32 or less gives low.
        activity.freqText.setText(activity.onFrequency >= 75 ? R.string.high :
            activity.onFrequency >= 66 ? R.string.med_high : 
                activity.onFrequency >= 50 ? R.string.med : 
                activity.onFrequency >= 33 ? R.string.med_low  : R.string.low);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
