/*
 * Seeds usage for the current billing cycle and sets the install month two cycles back. It then
 * checks that StatisticsScreen shows that cycle's totals and lets the user page back to the
 * install cycle, which has no records.
 */
package org.rendabex;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {
  @Test
  public void showsCyclesFromCurrentBackToInstall() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // the current cycle, as the screen works it out, with the billing day 15
    Calendar now = Calendar.getInstance();
    // Before the 15th, the current cycle began on the 15th of the previous month.
    if (now.get(Calendar.DAY_OF_MONTH) < 15)
      now.add(Calendar.MONTH, -1);
    Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    start.clear();
    // The records are stamped 01:00 UTC on the cycle's first day.
    start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 15, 1, 0);
    // Two months back is the install month, so the screen has the current cycle and two before it.
    now.add(Calendar.MONTH, -2);
    // Calendar months start at 0 while the stored install month starts at 1, hence the + 1.
    app.getSharedPreferences("Settings", 0).edit().putInt("SettingsBillingCycle", 15)
        .putInt("SettingsInstallYear", now.get(Calendar.YEAR))
        .putInt("SettingsInstallMonth", now.get(Calendar.MONTH) + 1)
        .putLong("SettingsDataCap", 20480).commit();
    MonitorService service = Host.startService();
    UsageDatabase db = UsageDatabase.getInstance(app);
    db.insertProvided("op", "0000", "User", "me", "", 3072, start.getTimeInMillis(), 60);
    db.insertConsumed("op", "0000", "me", "ap", 2048, start.getTimeInMillis(), 60);
    // Mobile data overall comes from a different UsageDatabase, in the monitor package; 10240 of
    // the 20480-byte cap is the 50% shown.
    org.rendabex.monitor.UsageDatabase.getInstance(app).addUsage(10240);

    StatisticsScreen screen = Robolectric.buildActivity(StatisticsScreen.class).setup().get();
    TextView text = screen.findViewById(R.id.usage_text);
    // Sizes use 1024 bytes per KB: 3072 shows as 3.0 KB and 2048 as 2.0 KB.
    assertEquals("Provided: 3.0 KB\nUsed: 2.0 KB\n\nMobile data overall: 10.0 KB\n50% of your data cap",
        text.getText().toString());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.chart_area).getVisibility());
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.forward).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.back).getVisibility());

    // Two clicks from the current cycle reach the install cycle, where back hides and the chart
    // gives way to the no-statistics text.
    screen.findViewById(R.id.back).performClick();
    screen.findViewById(R.id.back).performClick();
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.back).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.forward).getVisibility());
    String month = now.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.ENGLISH);
    assertEquals(month + " " + now.get(Calendar.YEAR),
        ((TextView) screen.findViewById(R.id.billing_cycle_label)).getText().toString());
    assertEquals(View.GONE, screen.findViewById(R.id.chart_area).getVisibility());
    assertTrue(text.getText().toString().startsWith(screen.getString(R.string.no_stat_text)));
    Host.stop(service);
  }
}
