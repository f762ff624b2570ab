/*
 * Saves the chosen spinner item as the Rendabex cap, in bytes, to the activity and to the
 * "Settings" preferences.
 */
package org.rendabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class RendabexCapSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingsActivity activity;

    RendabexCapSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int position, long id) {
        Spinner s = (Spinner)adapter;
        int offset = s.getSelectedItemPosition();
        // Uses the same dataOptions list as the data cap spinner and stores under
        // "SettingsRendabexCap"; unlike DataCapSelectListener, nothing else runs after the commit.
        activity.rendabexCap = DeviceUtils.bytesAt(activity.dataOptions, offset);
        SharedPreferences.Editor pref = activity.getSharedPreferences("Settings",  Context.MODE_PRIVATE).edit();
        pref.putLong("SettingsRendabexCap", activity.rendabexCap);
        pref.commit();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
