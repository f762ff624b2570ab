/*
 * Checks which rows two usage databases count for a billing cycle. org.rendabex.UsageDatabase sums
 * the provided and consumed session bytes by session start time, and
 * org.rendabex.monitor.UsageDatabase sums daily usage rows keyed by an int date written as
 * yyyymmdd. Each test starts the monitor service through Host, which first clears both singletons,
 * so rows written in one test never reach the next.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The billing-cycle bounds of both usage databases. */
@RunWith(RobolectricTestRunner.class)
public class UsageDatabasesTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private MonitorService service;

  @Before
  public void start() throws Exception {
    service = Host.startService(); // fresh database singletons
  }

  @After
  public void stop() throws Exception {
    Host.stop(service);
  }

  /**
   * The month is taken 1-based and shifted to Calendar's 0-based month. clear() drops the time of
   * day, so (2019, 12, 15) gives exactly 00:00 UTC on 15 December 2019.
   */
  private static long midnightUtc(int year, int month, int day) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.clear();
    c.set(year, month - 1, day);
    return c.getTimeInMillis();
  }

  @Test
  public void sessionsCountFromAfterTheStartToTheEnd() {
    UsageDatabase db = UsageDatabase.getInstance(app);
    db.insertProvided("op", "0000", "User", "me", "", 1, midnightUtc(2019, 12, 15), 60);
    db.insertProvided("op", "0000", "User", "me", "", 2, midnightUtc(2020, 1, 15), 60);
    db.insertConsumed("op", "0000", "me", "ap", 4, midnightUtc(2019, 12, 15), 60);
    db.insertConsumed("op", "0000", "me", "ap", 8, midnightUtc(2020, 1, 15), 60);
    // The session stamped at midnight on 15 December counts in the cycle named (2019, 11, 15) and
    // not in (2019, 12, 15). A session at a cycle's end instant therefore belongs to the cycle
    // that ends there.
    assertEquals(1, db.providedBytesOnDay(2019, 11, 15));
    assertEquals(2, db.providedBytesOnDay(2019, 12, 15));
    assertEquals(4, db.consumedBytesOnDay(2019, 11, 15));
    assertEquals(8, db.consumedBytesOnDay(2019, 12, 15));
  }

  @Test
  public void dailyUsageCountsFromTheStartDayToBeforeTheNextMonthsDay() {
    org.rendabex.monitor.UsageDatabase db = org.rendabex.monitor.UsageDatabase.getInstance(app);
    SQLiteDatabase table = db.getWritableDatabase();
    // Traced through getCycleUsage: (2019, 11, 15) counts only 20191115 (2), because 20191114 lies
    // before the start and 20191215 is the next cycle's start. (2019, 12, 15) counts 20191215 +
    // 20200114 = 4 + 8 = 12 across the year change and leaves out 20200115. The start day is
    // inside the cycle and the same day a month later is not.
    int[][] rows = {{20191114, 1}, {20191115, 2}, {20191215, 4}, {20200114, 8}, {20200115, 16}};
    for (int[] row : rows) {
      ContentValues values = new ContentValues();
      values.put("date", row[0]);
      values.put("usage", row[1]);
      table.insert("data_usage", null, values);
    }
    assertEquals(2, db.getCycleUsage(2019, 11, 15));
    assertEquals(12, db.getCycleUsage(2019, 12, 15));
  }
}
