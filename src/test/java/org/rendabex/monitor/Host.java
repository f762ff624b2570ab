/*
 * Supplies what the tests need around MonitorService. startService clears the database singletons,
 * creates the service and registers its binder so that activities' bindService calls reach it,
 * then settles. Tests then move work along with settle, advance and await, post codes with send,
 * reach the service's engine and connection manager, and run started BillingService intents with
 * runBilling. stop ends the service through onDestroy.
 */
package org.rendabex.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.rendabex.BillingService;
import org.rendabex.ConnectionManager;
import org.rendabex.Engine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The part of the host that Robolectric lacks, for the tests: creates MonitorService as Android
 * would and hands its binder to bindService, runs the loopers, and hands started BillingService
 * intents to the service.
 */
public final class Host {
  /** The usage databases are singletons that would keep an earlier test's context. */
  public static void resetDatabases() throws Exception {
    // Sets the private static field named instance to null on each class. If a class lacks a field
    // of that name, getDeclaredField throws NoSuchFieldException.
    for (Class<?> type : new Class<?>[] {UsageDatabase.class, org.rendabex.UsageDatabase.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }

  /** A scan that shows the provider's network "Rendabex". */
  public static void providerAround() {
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    // One scan result with SSID Rendabex at -50 dBm on 2437 MHz.
    shadowOf(wifi).setScanResults(Arrays.asList(
        ShadowScanResult.newInstance("Rendabex", "02:1a:11:00:00:01", "[WPA2-PSK]", -50, 2437)));
  }

  public static MonitorService startService() throws Exception {
    // Clears the singletons before the service is created, so that the databases it opens are
    // built on this test's application.
    resetDatabases();
    Application app = RuntimeEnvironment.getApplication();
    MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
    // Any later bindService for this component gets the binder of this very service instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MonitorService.class), service.onBind(null));
    settle(service);
    return service;
  }

  /** Runs the main and the service's worker looper until both are idle. */
  public static void settle(MonitorService service) {
    // Each idle() runs only what is due now. Work on one looper can post to the other, so eight
    // rounds let such chains finish, and a chain of more than eight hops would stay queued.
    for (int i = 0; i < 8; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(service.workerThread.getLooper()).idle();
    }
  }

  /** Lets the clock run on by the given time, then settles. */
  public static void advance(MonitorService service, Duration time) {
    // idleFor moves the main looper's clock forward and runs the delayed messages that fall due
    // within that time.
    shadowOf(Looper.getMainLooper()).idleFor(time);
    settle(service);
  }

  /** Settles until the condition holds, for work on threads of their own. */
  public static boolean await(MonitorService service, java.util.function.BooleanSupplier condition) throws InterruptedException {
    // Waits at most 200 × 100 ms = 20 s. It then returns the last reading instead of throwing, so
    // the caller must assert on the result.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
      settle(service);
    }
    return condition.getAsBoolean();
  }

  public static void send(MonitorService service, int what) {
    // newMessage gives a message aimed at the service's handler, so the code is handled there
    // before settle returns.
    Message msg = service.newMessage();
    msg.what = what;
    msg.sendToTarget();
    settle(service);
  }

  public static Engine engine(MonitorService service) {
    return service.engine;
  }

  public static ConnectionManager connections(MonitorService service) {
    return service.connectionManager;
  }

  /** Hands each BillingService intent that was started to the service, as Android would. */
  public static void runBilling() {
    Application app = RuntimeEnvironment.getApplication();
    // Drains the queue of started services. Intents for other services are taken off the queue and
    // dropped.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      if (BillingService.class.getName().equals(intent.getAction()))
        Robolectric.buildIntentService(BillingService.class, intent).create().handleIntent();
    }
  }

  /** Ends the service, and with it the session, as Android would on destroy. */
  public static void stop(MonitorService service) {
    service.onDestroy();
  }
}
