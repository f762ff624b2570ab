package org.rendabex.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A screen's side of the monitor listener that writes down each call it gets. */
public class Recorder extends MonitorListenerStub {
  public final List<String> calls = new CopyOnWriteArrayList<>();

  public static Recorder on(MonitorService service) throws Exception {
    Recorder recorder = new Recorder();
    MonitorApiStub.asInterface(service.onBind(null)).registerListener(recorder);
    return recorder;
  }

  public boolean got(String call) {
    return calls.contains(call);
  }

  @Override public void onTrafficUpdated(long tx, long rx) { calls.add("traffic " + tx + " " + rx); }
  @Override public void onQuotaUpdated(long used, long quota) { calls.add("quota " + used + " " + quota); }
  @Override public void onStarted() { calls.add("started"); }
  @Override public void onStopped() { calls.add("stopped"); }
  @Override public void onReset() { calls.add("reset"); }
  @Override public void onDisconnected() { calls.add("disconnected"); }
  @Override public void onPropertyChanged(String name, String value) { calls.add("added " + name + " " + value); }
  @Override public void onEventReported(String event, String report) { calls.add("removed " + event + " " + report); }
  @Override public void onMessage(String message) { calls.add("message " + message); }
}
