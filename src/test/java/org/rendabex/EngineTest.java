/*
 * Walks the Engine inside MonitorService through whole sessions using Robolectric's Wi-Fi,
 * telephony and battery, with Host delivering numbered messages and advancing the service's clock.
 * Each session is checked from both ends: the role and hotspot state during it, and the
 * UsageDatabase record left after Host.runBilling. creditAfter resets the usage database, seeds at
 * most one record on each side, and reads back the CommunityCredit that one message computes.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.dorletix.tether.Arp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorRole;
import org.rendabex.monitor.MonitorService;
import org.rendabex.monitor.Recorder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
  private MonitorService service;

  @After
  public void stop() throws Exception {
    if (service != null)
      Host.stop(service);
  }

  @Test
  public void providerSessionEndsWithProviderRecord() throws Exception {
    // Writing an empty table also moves arpTable off /proc, so the later write is the one the
    // hotspot reads.
    Arp.write();
    service = Host.startService();
    Recorder screen = Recorder.on(service);
    Host.send(service, 30);
    assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifi.getWifiApState());
    assertEquals(MonitorRole.PROVIDER, Host.engine(service).state);
    assertTrue(screen.got("provider"));
    assertEquals(R.drawable.icon_provider, shadowOf(service).getLastForegroundNotification().icon);
    assertNotNull(service.getAuthServer());

    Arp.write("192.168.43.5     0x1         0x2         aa:bb:cc:00:00:05     *        wlan0");
    // Advancing 3 s lets the hotspot read the new table and report the client.
    Host.advance(service, Duration.ofSeconds(3));
    assertTrue(screen.got("clients {\"aa:bb:cc:00:00:05\":\"192.168.43.5\"}"));

    // the timer ends a session that no customer joined
    Host.advance(service, Duration.ofMinutes(5));
    assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, wifi.getWifiApState());
    assertEquals(MonitorRole.IDLE, Host.engine(service).state);
    assertTrue(screen.got("idle"));
    assertNull(service.getAuthServer());
    Host.runBilling();
    ArrayList<UsageRecord> records = UsageDatabase.getInstance(app).getUnuploadedProvided();
    assertEquals(1, records.size());
    // The record's customer is the client's address with a trailing space.
    assertEquals("aa:bb:cc:00:00:05 ", records.get(0).customer);
    // providerId is expected to be the device model.
    assertEquals(android.os.Build.MODEL, records.get(0).providerId);
  }

  @Test
  public void phoneStartedWhileSharingServesCustomers() throws Exception {
    WifiConfiguration hotspot = new WifiConfiguration();
    hotspot.SSID = "Rendabex";
    // The soft AP is already on before the service starts, so the service must come up as PROVIDER
    // and accept a connection on 25502; the worker count is awaited while the socket is open.
    wifi.startSoftAp(hotspot);
    service = Host.startService();
    assertEquals(MonitorRole.PROVIDER, Host.engine(service).state);
    try (Socket customer = new Socket("127.0.0.1", 25502)) {
      assertTrue(Host.await(service, () -> service.getAuthServer().workerCount() == 1));
    }
  }

  @Test
  public void customerSessionEndsWithCustomerRecord() throws Exception {
    Host.providerAround();
    service = Host.startService();
    Recorder screen = Recorder.on(service);
    Host.send(service, 31);
    assertEquals(MonitorRole.CUSTOMER, Host.engine(service).state);
    assertTrue(screen.got("customer"));
    // Both the connection manager and the ConnectionAddresses singleton must hold the loopback
    // gateway.
    assertEquals("127.0.0.1", Host.connections(service).getGatewayAddress().getHostAddress());
    assertEquals("127.0.0.1", ReflectionHelpers.getField(ConnectionAddresses.getInstance(), "gatewayAddress"));

    Host.send(service, 32);
    assertEquals(MonitorRole.IDLE, Host.engine(service).state);
    // After the session ends the phone is expected to be on no network.
    assertEquals("<unknown ssid>", wifi.getConnectionInfo().getSSID());
    Host.runBilling();
    ArrayList<UsageRecord> records = UsageDatabase.getInstance(app).getUnuploadedConsumed();
    assertEquals(1, records.size());
    assertEquals(android.os.Build.MODEL, records.get(0).customer);
    assertEquals("02:1a:11:00:00:01", records.get(0).providerId);
  }

  @Test
  public void customerGivesUpAfterReconnectTries() throws Exception {
    // With Reconnect at 3, give up must not appear after 5 s and must be the only call after 10 s,
    // so failed tries report nothing else.
    app.getSharedPreferences("Settings", 0).edit().putInt("Reconnect", 3).commit();
    service = Host.startService();
    Recorder screen = Recorder.on(service);
    Host.send(service, 31);
    Host.advance(service, Duration.ofSeconds(5));
    assertFalse(screen.got("give up"));
    // the third try gives up
    Host.advance(service, Duration.ofSeconds(5));
    assertEquals(Arrays.asList("give up"), screen.calls);

    // a provider seen in a scan starts the tries again, and this time joins
    Host.providerAround();
    // A scan-results broadcast with a provider around restarts the tries, and settle delivers it
    // before the clock moves.
    app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    Host.settle(service);
    Host.advance(service, Duration.ofSeconds(5));
    assertEquals(MonitorRole.CUSTOMER, Host.engine(service).state);
  }

  private void healthyPhone() {
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
  }

  /**
   * The battery level arrives by broadcast with a level extra, and settle makes the service handle
   * it before the next step.
   */
  private void battery(int level) {
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    Host.settle(service);
  }

  @Test
  public void idlePhoneSharesOnlyWhenHealthyAndDue() throws Exception {
    healthyPhone();
    service = Host.startService();
    Host.advance(service, Duration.ofSeconds(1)); // the first check of the caps
    assertTrue(service.isHealthy());
    // just started: the on-interval has not passed
    Host.send(service, 13);
    assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, wifi.getWifiApState());

    // Zeroing last_active and restarting puts the last activity far enough back that the
    // on-interval counts as passed.
    app.getSharedPreferences("Settings", 0).edit().putLong("last_active", 0).commit();
    Host.stop(service);
    service = Host.startService();
    battery(20);
    Host.advance(service, Duration.ofSeconds(1)); // caps fine (41), battery low
    Host.send(service, 13);
    assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, wifi.getWifiApState());
    battery(80);
    // The battery broadcast alone starts the hotspot once the level is high enough; no second
    // message is sent.
    assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, wifi.getWifiApState());
    assertEquals(MonitorRole.PROVIDER, Host.engine(service).state);
  }

  private int creditAfter(long providedTime, long providedBytes, long consumedTime, long consumedBytes) throws Exception {
    // Deleting the database file and starting a new service gives each call a clean slate.
    app.deleteDatabase("rendabex_usage.db");
    service = Host.startService();
    UsageDatabase db = UsageDatabase.getInstance(app);
    // A zero time seeds no record on that side.
    if (providedTime > 0)
      db.insertProvided("op", "0000", "User", "me", "", providedBytes, 1L, providedTime);
    if (consumedTime > 0)
      db.insertConsumed("op", "0000", "me", "02:1a:11:00:00:01", consumedBytes, 1L, consumedTime);
    Host.send(service, 35);
    Host.stop(service);
    service = null;
    // A result of -1 would show that the credit was never written.
    return app.getSharedPreferences("Settings", 0).getInt("CommunityCredit", -1);
  }

  @Test
  public void communityCreditWeighsDurationAndData() throws Exception {
    // duration (300 - 100) / 400 -> 0.75, data (100 - 300) / 400 -> 0.25: 0.3 * 0.75 + 0.7 * 0.25
    assertEquals(40, creditAfter(300, 100, 100, 300));
  }

  /**
   * Each side's score is (1 + (provided - consumed) / total) / 2, matching the weighted example
   * above. So only consumed usage gives 0, only provided usage gives 100, and no records at all
   * gives 20.
   */
  @Test
  public void communityCreditBounds() throws Exception {
    assertEquals(20, creditAfter(0, 0, 0, 0));
    assertEquals(0, creditAfter(0, 0, 60, 5000));
    assertEquals(100, creditAfter(60, 5000, 0, 0));
  }
}
