/*
 * Records each listener callback as a short string, so tests can compare the order and arguments a
 * screen would receive. As a MonitorListenerStub it is a binder object that can be passed to
 * registerListener, and on() registers a new one through the service's binder.
 */
package org.rendabex.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A screen's side of the monitor listener that writes down each call it gets. */
public class Recorder extends MonitorListenerStub {
  /**
   * Callbacks may be added while a test reads the list. A copy-on-write list lets reads and
   * iteration proceed without ConcurrentModificationException.
   */
  public final List<String> calls = new CopyOnWriteArrayList<>();

  public static Recorder on(MonitorService service) throws Exception {
    Recorder recorder = new Recorder();
    MonitorApiStub.asInterface(service.onBind(null)).registerListener(recorder);
    return recorder;
  }

  /**
   * Checks only that the call was received at all, not where it falls in the order.
   */
  public boolean got(String call) {
    return calls.contains(call);
  }

  @Override public void onRendabexUsage(long bytesProvided, long bytesConsumed) { calls.add("shared " + bytesProvided + " " + bytesConsumed); }
  @Override public void onWifiUsage(long bytesProvided, long bytesConsumed) { calls.add("used " + bytesProvided + " " + bytesConsumed); }
  @Override public void onProviderMode() { calls.add("provider"); }
  @Override public void onCustomerMode() { calls.add("customer"); }
  @Override public void onIdleMode() { calls.add("idle"); }
  @Override public void onCustomerGiveUp() { calls.add("give up"); }
  @Override public void onDeviceAdded(String mac, String ip) { calls.add("added " + mac + " " + ip); }
  @Override public void onDeviceRemoved(String mac, String ip) { calls.add("removed " + mac + " " + ip); }
  @Override public void onHotspotClients(String clients) { calls.add("clients " + clients); }
}
