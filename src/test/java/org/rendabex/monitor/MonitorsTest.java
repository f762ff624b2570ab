/*
 * Checks what the service's monitors report as message codes when battery, Wi-Fi, connectivity and
 * traffic change. start() runs the service and then puts a recording handler in place of the
 * service's own handler, so codes sent during startup are not recorded. Each test feeds broadcasts
 * or direct callbacks, settles, and compares the codes it cares about in the order they came.
 */
package org.rendabex.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<Integer> sent = new ArrayList<>();
  private MonitorService service;

  @After
  public void stop() throws Exception {
    Host.stop(service);
  }

  /** Starts the service with a handler that writes down the codes the monitors send. */
  private void start() throws Exception {
    service = Host.startService();
    // The handler is replaced after startService has already settled, so only codes sent from here
    // on are recorded.
    service.handler = new Handler(Looper.getMainLooper(), msg -> sent.add(msg.what));
  }

  private List<Integer> sent(Integer... codes) {
    // Keeps the recorded codes that are in the given set, in order and with repeats, and ignores
    // all others.
    return sent.stream().filter(Arrays.asList(codes)::contains).collect(Collectors.toList());
  }

  private void broadcast(Intent intent) {
    app.sendBroadcast(intent);
    Host.settle(service);
  }

  private void battery(int level) {
    broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
  }

  @Test
  public void batteryCrossingTheThresholdSendsOnce() throws Exception {
    start();
    // The default minimum stored on first run is 50, so 40 sends 10 once. 30 sends nothing more,
    // and 50 counts as back above and sends 11. Raising the minimum to 70 makes 60 low again and
    // sends 10, without restarting the service.
    battery(40);
    assertEquals(Arrays.asList(10), sent(10, 11));
    battery(30);
    battery(50); // equal to the threshold is ok
    battery(60);
    assertEquals(Arrays.asList(10, 11), sent(10, 11));
    app.getSharedPreferences("Settings", 0).edit().putInt("SettingsBattery", 70).commit();
    battery(60);
    assertEquals(Arrays.asList(10, 11, 10), sent(10, 11));
  }

  private void network(DetailedState state, NetworkInfo.State simple, String bssid) {
    NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, simple);
    broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, bssid));
  }

  @Test
  public void wifiBroadcastsAreReported() throws Exception {
    start();
    Intent wifiState = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
    // The same Intent is reused, and the second putExtra overwrites the state, so the two
    // broadcasts give 19 for enabled and then 18 for disabled.
    broadcast(wifiState.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
    broadcast(wifiState.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
    network(DetailedState.CONNECTED, NetworkInfo.State.CONNECTED, "Rendabex");
    network(DetailedState.CONNECTED, NetworkInfo.State.CONNECTED, "other");
    network(DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, null);
    network(DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, "Rendabex");
    network(DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, "other");
    // A connection with BSSID Rendabex gives 24 and one with any other BSSID gives 20. The three
    // disconnects give only the two codes 21 and 25.
    assertEquals(Arrays.asList(19, 18, 24, 20, 21, 25), sent(18, 19, 20, 21, 24, 25));
  }

  @Test
  public void connectionStateReportsDataSignalAndRoaming() throws Exception {
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
    start();
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    broadcast(new Intent(change).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    broadcast(change);
    // signalOk is set by hand, so the next change reads this field rather than a real signal
    // report. With data still connected, 13 becomes 12.
    service.connectivityMonitor.signalOk = false;
    broadcast(change);
    ServiceState roaming = new ServiceState();
    roaming.setState(ServiceState.STATE_IN_SERVICE);
    roaming.setRoaming(true);
    // The phone listener is called directly, and its report is posted, so settling is needed
    // before the 15 shows up.
    service.connectivityMonitor.phoneListener.onServiceStateChanged(roaming);
    Host.settle(service);
    assertEquals(Arrays.asList(29, 13, 12, 15), sent(12, 13, 15, 29));

    // a Wi-Fi-only tablet has no mobile network: no data, not connected
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no mobile network info, a freshly built ConnectivityMonitor reports during
    // construction, and the only code sent is 15.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    sent.clear();
    new ConnectivityMonitor(service);
    Host.settle(service);
    assertEquals(Arrays.asList(15), sent);
  }

  @Test
  public void usageChecksRecordMobileBytesAndReportCaps() throws Exception {
    ShadowTrafficStats.setMobileTxBytes(1000);
    ShadowTrafficStats.setMobileRxBytes(500);
    start();
    // 1000 sent plus 500 received gives 1500 mobile bytes. Within 100 ms the first check sends 41
    // and then 13 and stores 1500 in the monitor database.
    Host.advance(service, Duration.ofMillis(100));
    assertEquals(Arrays.asList(41, 13), sent(12, 13, 35, 40, 41));
    assertEquals(1500, UsageDatabase.getInstance(app).getUsageSinceDay(1));

    // With 1500 bytes already used against a 1000-byte data cap and 200 bytes provided against a
    // 100-byte Rendabex cap, the next check, which falls within five seconds, adds 40, 12 and 35.
    app.getSharedPreferences("Settings", 0).edit()
        .putLong("SettingsDataCap", 1000).putLong("SettingsRendabexCap", 100).commit();
    org.rendabex.UsageDatabase.getInstance(app)
        .insertProvided("op", "0000", "User", "me", "", 200, System.currentTimeMillis(), 1000);
    Host.advance(service, Duration.ofSeconds(5));
    assertEquals(Arrays.asList(41, 13, 40, 12, 35), sent(12, 13, 35, 40, 41));
  }
}
