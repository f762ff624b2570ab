/*
 * Saves the spinner's chosen billing cycle to the activity and to the "Settings" preferences each
 * time an item is selected.
 */
package org.rendabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class BillingCycleSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingsActivity activity;

    BillingCycleSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int position, long id) {
        Spinner s = (Spinner)adapter;
        // Positions are zero-based while the stored cycle is one-based: the first item gives 1,
        // the third gives 3.
        activity.billingCycle = s.getSelectedItemPosition() + 1;
        SharedPreferences.Editor pref = activity.getSharedPreferences("Settings",  Context.MODE_PRIVATE).edit();
        pref.putInt("SettingsBillingCycle", activity.billingCycle);
        pref.commit();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
