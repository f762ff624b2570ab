/*
 * Moves the statistics screen one month forward and redraws its usage.
 */
package org.rendabex;

import android.view.View;

final class NextMonthClickListener implements View.OnClickListener {
    final StatisticsScreen screen;

    NextMonthClickListener(StatisticsScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        screen.viewMonth++;
        // Months run from 1 to 12: stepping past December (13) gives January of the next year.
        if (screen.viewMonth == 13) {
            screen.viewMonth = 1;
            screen.viewYear++;
        }
        screen.refreshUsage();
    }
}
