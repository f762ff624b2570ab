/*
 * Checks MonitorService from the outside: what starting it sets up (the foreground notification,
 * receivers and upload alarm) and what its binder API answers. The tests also check that the
 * caller-side and receiver-side binder classes agree on every call, and that the provider auth
 * server lets go of its port. Host starts and stops the service. A Recorder stands in for a
 * screen's listener and records each callback.
 */
package org.rendabex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.R;
import org.rendabex.UploadAlarmBroadcastReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private MonitorService service;

  @After
  public void stop() throws Exception {
    if (service != null)
      Host.stop(service);
  }

  private List<Object> receivers() {
    return shadowOf(app).getRegisteredReceivers().stream()
        .map(w -> w.getBroadcastReceiver()).collect(Collectors.toList());
  }

  private String mac() {
    return ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
  }

  @Test
  public void serviceStartsIdleInForegroundAndServesItsBinder() throws Exception {
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // Mobile data is set before start, so the connectivity check that runs at startup already sees
    // a connection.
    shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
    service = Host.startService();
    assertEquals(R.drawable.icon_idle, shadowOf(service).getLastForegroundNotification().icon);
    assertEquals(R.string.notif_title, shadowOf(service).getLastForegroundNotificationId());
    assertTrue(receivers().containsAll(Arrays.asList(service.batteryMonitor, service.connectivityMonitor)));
    ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    // The upload alarm repeats every 10 × 60 × 1000 = 600,000 ms and fires
    // UploadAlarmBroadcastReceiver.
    assertEquals(10 * 60 * 1000, alarm.interval);
    assertEquals(UploadAlarmBroadcastReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

    IMonitorApi api = MonitorApiStub.asInterface(service.onBind(null));
    assertEquals(MonitorRole.IDLE.ordinal(), api.getRole());
    assertEquals(2, api.getHealth()); // the caps are not checked yet
    Host.advance(service, Duration.ofSeconds(1));
    // The cap check runs on a delay. Moving the clock on one second lets it run, and the health
    // value changes from 2 to 1.
    assertEquals(1, api.getHealth());
    assertEquals(mac(), api.getMacAddress());

    Recorder screen = new Recorder();
    api.registerListener(screen);
    assertEquals("[]", api.getDevices());
    service.addDevice("aa:bb:cc:00:00:05", "192.168.43.5");
    assertEquals("[{\"mac\":\"aa:bb:cc:00:00:05\",\"ip\":\"192.168.43.5\"}]", api.getDevices());
    assertEquals(Arrays.asList("added aa:bb:cc:00:00:05 192.168.43.5"), screen.calls);
    api.unregisterListener(screen);
    service.addDevice("aa:bb:cc:00:00:06", "192.168.43.6");
    // After unregistering, the second device produces no callback, and the record still holds only
    // the first one.
    assertEquals(1, screen.calls.size());

    assertTrue(api.stopMonitors());
    assertFalse(receivers().contains(service.batteryMonitor));
    assertFalse(receivers().contains(service.connectivityMonitor));
    service = null; // stopMonitors already stopped the monitors
  }

  @Test
  public void authServerEndsWhenReplacedAndWithTheService() throws Exception {
    service = Host.startService();
    service.setMode(MonitorRole.PROVIDER);
    // Setting provider mode twice starts a second auth server in place of the first. Stopping the
    // service must then free port 25502; creating a ServerSocket on a port still held would throw.
    service.setMode(MonitorRole.PROVIDER);
    Host.stop(service);
    service = null;
    new ServerSocket(25502).close(); // the port is free again
  }

  @Test
  public void callerAndReceiverSidesAgreeOnCodesAndArgumentOrder() throws Exception {
    service = Host.startService();
    // MonitorApiProxy is the caller side that marshals each call through the binder, unlike
    // asInterface in the other test. A wrong transaction code or argument order would show up here
    // as a wrong answer, for example the battery minimum of 35 not reaching the monitor's
    // threshold.
    IMonitorApi api = new MonitorApiProxy(service.onBind(null));
    Recorder screen = new Recorder();
    api.registerListener(screen);
    service.addDevice("aa:bb:cc:00:00:05", "192.168.43.5");
    assertEquals(MonitorRole.IDLE.ordinal(), api.getRole());
    assertEquals(2, api.getHealth());
    assertEquals(mac(), api.getMacAddress());
    assertEquals("[{\"mac\":\"aa:bb:cc:00:00:05\",\"ip\":\"192.168.43.5\"}]", api.getDevices());
    api.setBatteryMinimum(35);
    assertEquals(35, (int) ReflectionHelpers.getField(service.batteryMonitor, "threshold"));
    api.unregisterListener(screen);
    service.addDevice("aa:bb:cc:00:00:06", "192.168.43.6");
    assertEquals(Arrays.asList("added aa:bb:cc:00:00:05 192.168.43.5"), screen.calls);

    screen.calls.clear();
    // Wraps the Recorder's binder on the caller side, so each call goes through a transaction.
    // Distinct values such as onRendabexUsage(5, 7) giving shared 5 7 show that no two arguments
    // are swapped.
    MonitorListener listener = new MonitorListenerProxy(screen);
    listener.onRendabexUsage(5, 7);
    listener.onWifiUsage(1, 2);
    listener.onProviderMode();
    listener.onCustomerMode();
    listener.onIdleMode();
    listener.onCustomerGiveUp();
    listener.onDeviceAdded("n", "v");
    listener.onDeviceRemoved("e", "r");
    listener.onHotspotClients("m");
    assertEquals(Arrays.asList("shared 5 7", "used 1 2", "provider", "customer", "idle",
        "give up", "added n v", "removed e r", "clients m"), screen.calls);
  }
}
