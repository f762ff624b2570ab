package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.dorletix.rendabex.connection.AuthClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorApiStub;
import org.rendabex.monitor.MonitorService;
import org.rendabex.monitor.Recorder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servers.LiveMonitorServer;

@RunWith(RobolectricTestRunner.class)
public class AuthProtocolTest {
  private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
  private MonitorService provider;
  private MonitorService customer;

  @After
  public void stop() throws Exception {
    Host.stop(provider);
    if (customer != null)
      Host.stop(customer);
  }

  @Test
  public void customerWithTheTokenIsListedAndDroppedWhenSilent() throws Exception {
    settings.edit().putBoolean("Experiment", false).commit();
    provider = Host.startService();
    Recorder screen = Recorder.on(provider);
    Host.send(provider, 30);
    String device = android.os.Build.MODEL;

    customer = Host.startService(); // the other phone, on the same host
    AuthClient client = new AuthClient(customer, InetAddress.getLoopbackAddress());
    client.launch();
    assertTrue(Host.await(provider, () -> screen.got("added " + device + " 127.0.0.1")));
    assertTrue(MonitorApiStub.asInterface(provider.onBind(null)).getStatus().contains(device));
    assertEquals(1, provider.getAuthServer().workerCount());

    // the customer stops its keep-alives: the watchdog drops it within two rounds of 6 s
    client.halt();
    assertTrue(Host.await(provider, () -> screen.got("removed " + device + " 127.0.0.1")));
    assertEquals(0, provider.getAuthServer().workerCount());
  }

  @Test
  public void providerIsReportedToTheLiveMonitor() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    LiveMonitorServer monitor = new LiveMonitorServer(port);
    try {
      settings.edit().putString("ExperimentUrl", "ws://127.0.0.1:" + port + "/ws").commit();
      provider = Host.startService();
      Host.send(provider, 30);
      // the monitor comes up after the first try: the next try reaches it
      Thread.sleep(1000);
      monitor.start();
      assertTrue(Host.await(provider, () -> monitor.messages.stream()
          .anyMatch(m -> m.startsWith("add;") && m.endsWith(";User;" + android.os.Build.MODEL))));
    } finally {
      monitor.stop();
    }
  }
}
