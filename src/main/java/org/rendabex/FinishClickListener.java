/*
 * Closes the settings activity when the attached view is clicked.
 */
package org.rendabex;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    FinishClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
