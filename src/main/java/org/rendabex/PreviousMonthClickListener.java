/*
 * Moves the statistics screen one month back and redraws its usage.
 */
package org.rendabex;

import android.view.View;

final class PreviousMonthClickListener implements View.OnClickListener {
    final StatisticsScreen screen;

    PreviousMonthClickListener(StatisticsScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        screen.viewMonth--;
        // Stepping back from January (0) gives December of the previous year.
        if (screen.viewMonth == 0) {
            screen.viewMonth = 12;
            screen.viewYear--;
        }
        screen.refreshUsage();
    }
}
