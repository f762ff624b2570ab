/*
 * Drives WelcomeScreen against a real MonitorService under Robolectric. Setup starts the service
 * through Host, which registers its binder for bindService. It then builds and shows the activity
 * and settles the loopers, so the screen is bound and listening before each test. Tests act on
 * views, menus or service methods and read back view text, toasts, dialogs, started activities and
 * stored settings. Teardown stops the service unless a test has already ended it through the exit
 * menu item and cleared the field.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.BatteryMonitor;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
  private MonitorService service;
  private WelcomeScreen screen;

  @Before
  public void start() throws Exception {
    service = Host.startService();
    screen = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
    // Binding and the first callbacks to the screen arrive as looper messages, so without this
    // settle the screen would still show its unbound state.
    Host.settle(service);
  }

  @After
  public void stop() throws Exception {
    // A test sets service to null after the exit menu item has already stopped everything, and
    // this check then skips a second stop.
    if (service != null)
      Host.stop(service);
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void firstRunStoresDefaultsAndOpensSettings() {
    SharedPreferences settings = app.getSharedPreferences("Settings", 0);
    // The install year and month are expected one month before today, with the month stored
    // 1-based. Calendar.add carries January back to December of the year before.
    Calendar lastMonth = Calendar.getInstance();
    lastMonth.add(Calendar.MONTH, -1);
    assertEquals(wifi.getConnectionInfo().getMacAddress(), settings.getString("SettingsId", null));
    assertEquals(50, settings.getInt("SettingsBattery", 0));
    assertTrue(settings.getBoolean("Experiment", false));
    assertEquals("User", settings.getString("Nickname", null));
    assertEquals(20, settings.getInt("SettingsBillingCycle", 0));
    // 5L << 30 is 5 × 1,073,741,824 bytes for the data cap. The Rendabex cap below is 3 of those
    // units.
    assertEquals(5L << 30, settings.getLong("SettingsDataCap", 0));
    assertEquals(3L << 30, settings.getLong("SettingsRendabexCap", 0));
    assertEquals(lastMonth.get(Calendar.YEAR), settings.getInt("SettingsInstallYear", 0));
    assertEquals(lastMonth.get(Calendar.MONTH) + 1, settings.getInt("SettingsInstallMonth", 0));
    assertEquals(20, settings.getInt("CommunityCredit", 0));
    assertTrue(app.getSharedPreferences("RendabexDataMonitor", 0).contains("PreviousTxRecord"));
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void creditLevelFollowsCommunityCredit() {
    TextView credit = screen.findViewById(R.id.credit_txt);
    ProgressBar bar = screen.findViewById(R.id.credit_lvl);
    // Only committing the preference changes the views, with no call on the screen. The screen is
    // therefore expected to follow the Settings file as it changes: 12 shows low in red with the
    // bar at 12, 45 shows med, and 75 shows high in green with the bar at 75.
    app.getSharedPreferences("Settings", 0).edit().putInt("CommunityCredit", 12).commit();
    assertEquals(screen.getString(R.string.low), credit.getText().toString());
    assertEquals(Color.RED, credit.getCurrentTextColor());
    assertEquals(12, bar.getProgress());
    app.getSharedPreferences("Settings", 0).edit().putInt("CommunityCredit", 45).commit();
    assertEquals(screen.getString(R.string.med), credit.getText().toString());
    app.getSharedPreferences("Settings", 0).edit().putInt("CommunityCredit", 75).commit();
    assertEquals(screen.getString(R.string.high), credit.getText().toString());
    assertEquals(Color.GREEN, credit.getCurrentTextColor());
    assertEquals(75, bar.getProgress());
  }

  @Test
  public void roleButtonsAskTheServiceAndFollowItsRole() throws Exception {
    // The switch first shows a dialog. The status, the button label and the dialog's dismissal are
    // checked only after settling, because they follow the role change that the service reports
    // back.
    screen.findViewById(R.id.switch_provider_idle).performClick();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    Host.settle(service);
    assertEquals(screen.getString(R.string.notif_provider), text(R.id.status_txt));
    assertEquals(screen.getString(R.string.idle), text(R.id.switch_provider_txt));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    screen.findViewById(R.id.rendabexBtn).performClick();
    Host.settle(service);
    assertEquals(screen.getString(R.string.notif_idle), text(R.id.status_txt));

    // With a scan result showing the provider network, customer mode can go ahead. Afterwards the
    // provider button reads share again, not idle.
    Host.providerAround();
    screen.findViewById(R.id.switch_customer_idle).performClick();
    Host.settle(service);
    assertEquals(screen.getString(R.string.notif_customer), text(R.id.status_txt));
    assertEquals(screen.getString(R.string.idle), text(R.id.switch_customer_txt));
    assertEquals(screen.getString(R.string.share), text(R.id.switch_provider_txt));
  }

  @Test
  public void liveStatusShowsDevicesAndData() {
    service.addDevice("aa:bb:cc:00:00:05", "192.168.43.5");
    assertEquals("Devices Connected:\naa:bb:cc:00:00:05:   192.168.43.5\n", text(R.id.devices_txt));
    service.notifyRendabexUsage(1234567, 1000);
    // 1234567 bytes shows as 1.234 MB, so the value is divided by 1000 per unit and cut after
    // three decimals: rounding would give 1.235. The usage line shows only the first argument, as
    // in 2048 giving 2.048 KB below.
    assertEquals("Data Shared:   1.234 MB", text(R.id.usage));
    service.notifyWifiUsage(2048, 0);
    assertEquals("Data Used:   2.048 KB", text(R.id.usage));
    HashMap<String, String> clients = new HashMap<>();
    clients.put("aa:bb:cc:00:00:06", "192.168.43.6");
    service.notifyWifiData(clients);
    assertEquals("Devices Connected:\naa:bb:cc:00:00:06:   192.168.43.6\n", text(R.id.devices_txt));
    // After the hotspot report named another device, removing the one device added through the
    // service still leaves the view empty.
    service.removeDevice("aa:bb:cc:00:00:05");
    assertEquals("", text(R.id.devices_txt));
    service.notifyCustomerGiveUp();
    assertEquals("no Rendabex providing user around", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void formatDevicesListsEachDeviceUnderAHeader() {
    // A null input gives null, and an empty array gives an empty string without the header. Each
    // entry becomes mac, a colon and three spaces, then ip.
    assertEquals(null, WelcomeScreen.formatDevices(null));
    assertEquals("", WelcomeScreen.formatDevices("[]"));
    assertEquals("Devices Connected:\na:   1\nb:   2\n",
        WelcomeScreen.formatDevices("[{\"mac\":\"a\",\"ip\":\"1\"},{\"mac\":\"b\",\"ip\":\"2\"}]"));
    // a device without an ip ends the list there
    assertEquals("Devices Connected:\na:   1\n",
        WelcomeScreen.formatDevices("[{\"mac\":\"a\",\"ip\":\"1\"},{\"mac\":\"b\"},{\"mac\":\"c\",\"ip\":\"3\"}]"));
  }

  /**
   * Each call takes one activity off the started queue, so the screens opened by earlier calls or
   * at startup must already have been taken.
   */
  private String opens(int item) {
    shadowOf(screen).clickMenuItem(item);
    return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void menuOpensScreensAndExitStopsMonitors() throws Exception {
    // Drops the settings screen that the first run opened in setup, so that it is not read as the
    // result of the first menu click.
    shadowOf(screen).clearNextStartedActivities();
    assertEquals(StatisticsScreen.class.getName(), opens(R.id.go_stats));
    assertEquals(SettingsActivity.class.getName(), opens(R.id.go_settings));
    assertEquals(About.class.getName(), opens(R.id.about));
    shadowOf(screen).clickMenuItem(R.id.exit_srv);
    assertFalse(shadowOf(app).getRegisteredReceivers().stream()
        .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BatteryMonitor));
    // Exit has already stopped the service's monitors, so teardown must not stop the service
    // again.
    service = null;
  }

  @Test
  public void mainButtonAndExitBeforeTheServiceIsBoundOnlyWarn() {
    // create() alone never reaches the steps that bind the service. The main button then only
    // shows a toast, and exit must pass without throwing.
    WelcomeScreen early = Robolectric.buildActivity(WelcomeScreen.class).create().get();
    early.findViewById(R.id.rendabexBtn).performClick();
    assertEquals("Rendabex service not available", ShadowToast.getTextOfLatestToast());
    shadowOf(early).clickMenuItem(R.id.exit_srv);
  }

  @Test
  public void runningServiceIsFoundOnEachLook() {
    ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
    running.service = new ComponentName(app, MonitorService.class);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
    ServiceBinder binder = new ServiceBinder();
    // Asked twice, to show that the running service is found on a later look as well as the first.
    assertTrue(binder.isRunning(MonitorService.class.getName(), app));
    assertTrue(binder.isRunning(MonitorService.class.getName(), app));
  }

  @Test
  public void aboutTweetOpensTheShareLink() {
    About about = Robolectric.buildActivity(About.class).setup().get();
    about.findViewById(R.id.tweet).performClick();
    Intent view = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // The share link is opened as a plain view intent whose URL carries the message text.
    assertTrue(view.getDataString().startsWith("https://twitter.com/intent/tweet?text=Rendabex+saved+my+Day"));
  }
}
