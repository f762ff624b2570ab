/*
 * Runnable that puts a fixed text into the welcome screen's usage label when run, for use with
 * runOnUiThread.
 */
package org.rendabex;

final class SetTextRunnable implements Runnable {
    final WelcomeMonitorListener outer;
    private final String text;

    SetTextRunnable(WelcomeMonitorListener outer, String text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public final void run() {
        outer.screen.usageText.setText(this.text);
    }
}
