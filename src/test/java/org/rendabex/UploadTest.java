/*
 * Runs the upload path against a local CollectorServer. Pending usage records are posted in
 * batches when the repeating alarm fires, and the server's reply updates CommunityCredit and the
 * on times. The collector starts on a free port before each test, and the upload URLs in Settings
 * point at it before the service starts.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import servers.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences settings = app.getSharedPreferences("Settings", 0);
  private MonitorService service;
  private CollectorServer collector;

  @Before
  public void start() throws Exception {
    collector = new CollectorServer(0);
    settings.edit()
        .putString("UploadConsumer", "http://127.0.0.1:" + collector.port() + "/data/consumed")
        .putString("UploadProvider", "http://127.0.0.1:" + collector.port() + "/data/shared").commit();
    service = Host.startService();
  }

  @After
  public void stop() throws Exception {
    Host.stop(service);
    collector.stop();
  }

  @Test
  public void alarmUploadsPendingRecordsInBatches() throws Exception {
    UsageDatabase db = UsageDatabase.getInstance(app);
    // Twenty-five consumed records with no operator, plus one provided record, give the batch
    // sizes and byte totals checked below.
    for (int i = 0; i < 25; i++)
      db.insertConsumed(null, null, "me", "02:1a:11:00:00:01", 1000, 1L + i, 60);
    db.insertProvided("op", "20801", "User", "me", "aa ", 9000, 1L, 60);

    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
    alarms.fireAlarm(alarm);
    // Waiting on the credit as well as the tables keeps the assertions from running before the
    // reply is applied.
    assertTrue(Host.await(service, () -> db.getUnuploadedConsumed().isEmpty() && db.getUnuploadedProvided().isEmpty()
        && settings.getInt("CommunityCredit", 0) != 20));

    // The 25 consumed records go out as one batch of 20 and one of 5.
    assertEquals(2, collector.consumed.size());
    assertEquals(20, collector.consumed.get(0).length());
    assertEquals(5, collector.consumed.get(1).length());
    // A null operator is sent as none.
    assertEquals("none", collector.consumed.get(0).getJSONObject(0).getString("operator"));
    assertEquals(9000, collector.provided.get(0).getJSONObject(0).getLong("data"));
    // 9000 provided of 34000 bytes
    assertEquals(26, settings.getInt("CommunityCredit", 0));
  }

  @Test
  public void batchesCoverTwentyRecordsEach() {
    ArrayList<UsageRecord> records = new ArrayList<>();
    for (int i = 0; i < 45; i++) {
      // Ids 100 to 144 give batch 0 ids 100 to 119, batch 1 starting at 120, batch 2 the last 5,
      // and batch 3 nothing.
      records.add(new UsageRecord(null));
      records.get(i).id = 100 + i;
    }
    assertEquals(20, UploadAlarmBroadcastReceiver.getBatchIds(records, 0).size());
    assertEquals(Integer.valueOf(120), UploadAlarmBroadcastReceiver.getBatchIds(records, 1).get(0));
    assertEquals(5, UploadAlarmBroadcastReceiver.getBatchIds(records, 2).size());
    assertTrue(UploadAlarmBroadcastReceiver.getBatchIds(records, 3).isEmpty());
  }

  @Test
  public void lastReplySetsCreditAndOnTimes() throws Exception {
    UploadAlarmBroadcastReceiver receiver = new UploadAlarmBroadcastReceiver();
    // The receiver has handled an intent before the callback reports to it.
    receiver.onReceive(app, new Intent());
    new UploadCallback(receiver, new ArrayList<UsageRecord>(), 0, "consumed", 1, "")
        .onSuccess(200, null, "{\"CommunityCredit\":55,\"OnFrequency\":40,\"OnPeriod\":7}");
    // Each key in the reply JSON lands in the Settings preference of the same name.
    assertEquals(55, settings.getInt("CommunityCredit", 0));
    assertEquals(40, settings.getInt("OnFrequency", 0));
    assertEquals(7, settings.getInt("OnPeriod", 0));
    // the Engine reads them back as ints: 7 min at 40 % gives an interval of 17.5 min
    Engine engine = new Engine(service, Host.connections(service));
    assertEquals(7 * 60 * 1000, engine.onPeriodMillis);
    // The interval is the on-period divided by the on-fraction: 420000 ms / 0.40 = 1050000 ms.
    assertEquals(1050000, engine.onInterval);
  }
}
