/*
 * Turns the chosen data-cap spinner item into a byte count, saves it to the activity and the
 * "Settings" preferences, then lets the activity react to the new offset.
 */
package org.rendabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class DataCapSelectListener implements AdapterView.OnItemSelectedListener {

    final SettingsActivity activity;

    DataCapSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int position, long id) {
        Spinner s = (Spinner)adapter;
        int offset = s.getSelectedItemPosition();
        // Stores whatever bytesAt returns for the selected offset in dataOptions.
        activity.dataCap = DeviceUtils.bytesAt(activity.dataOptions, offset);
        SharedPreferences.Editor pref = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        // Stored as a long under "SettingsDataCap"; commit writes synchronously, so the value is
        // saved before applyDataCapSelection runs.
        pref.putLong("SettingsDataCap", activity.dataCap);
        pref.commit();
        SettingsActivity.applyDataCapSelection(activity, offset);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
