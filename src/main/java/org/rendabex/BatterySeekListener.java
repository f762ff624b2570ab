/*
 * Reacts to the battery seek bar by turning its progress into a percentage, saving it to the
 * activity's preferences, showing it in a label and passing a minimum to the monitor service when
 * one is connected.
 */
package org.rendabex;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;
import android.widget.SeekBar;

final class BatterySeekListener implements SeekBar.OnSeekBarChangeListener {
    final SettingsActivity activity;

    BatterySeekListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The scale is 1 + progress × 0.98, truncated to an int: progress 0 gives 1, and progress
        // 10 gives 10.8, stored as 10.
        activity.batteryPercent = (int)(float)(1 + progress * 0.98);
        SharedPreferences.Editor pref = activity.prefs.edit();
        pref.putInt("SettingsBattery", activity.batteryPercent);
        pref.commit();

        activity.batteryLevelText.setText(String.valueOf(activity.batteryPercent) + "%");

        if (activity.monitorService != null) {
            try {
                // Receives the raw progress value, not the scaled batteryPercent.
                activity.monitorService.setBatteryMinimum(progress);
            }
            catch (RemoteException re) {
                Log.e("RendabexSettings", "error updating monitor service for batteyr minimum settings");
                re.printStackTrace();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
