/*
 * Runs the handshake between two MonitorService instances, or between one service and a hand-made
 * peer, inside a single Robolectric JVM. The Host helper starts the services, delivers numbered
 * messages and waits for conditions. Services are kept in fields so the @After hook stops whatever
 * a test left running, even after a failed assertion. The auth server is reached on port 25502,
 * and the live monitor on a free port found at run time.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorApiStub;
import org.rendabex.monitor.MonitorRole;
import org.rendabex.monitor.MonitorService;
import org.rendabex.monitor.Recorder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import servers.LiveMonitorServer;

@RunWith(RobolectricTestRunner.class)
public class AuthProtocolTest {
  private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
  private MonitorService provider;
  private MonitorService customer;

  @After
  public void stop() throws Exception {
    if (provider != null)
      Host.stop(provider);
    if (customer != null)
      Host.stop(customer);
  }

  @Test
  public void customerOfAnotherPhoneIsListedAndDroppedWhenSilent() throws Exception {
    settings.edit().putBoolean("Experiment", false).commit();
    // Both services run on the same device, so the provider lists the customer under this model
    // name and the loopback address.
    String device = android.os.Build.MODEL;
    // two phones on one host share its Wi-Fi and hear each other's broadcasts: the customer joins
    // the provider's network before the provider's phone starts, and tries its auth server for 5 s
    androidId("0a1b2c3d4e5f6071");
    Host.providerAround();
    customer = Host.startService();
    Host.send(customer, 31);
    assertEquals(MonitorRole.CUSTOMER, Host.engine(customer).state);

    androidId("5eed0fda1a2b3c4d");
    provider = Host.startService();
    Recorder screen = Recorder.on(provider);
    Host.send(provider, 30);
    assertTrue(Host.await(provider, () -> screen.got("added " + device + " 127.0.0.1")));
    assertEquals(MonitorRole.PROVIDER, Host.engine(provider).state);
    assertTrue(MonitorApiStub.asInterface(provider.onBind(null)).getDevices().contains(device));
    // One customer is connected, so the auth server holds exactly one worker.
    assertEquals(1, provider.getAuthServer().workerCount());

    // the customer's phone goes and its keep-alives stop: the watchdog drops it within two rounds of 6 s
    Host.stop(customer);
    customer = null;
    assertTrue(Host.await(provider, () -> screen.got("removed " + device + " 127.0.0.1")));
    // The dropped customer's worker is gone once the removal is reported.
    assertEquals(0, provider.getAuthServer().workerCount());
  }

  @Test
  public void providerStopsWithItsCustomerConnected() throws Exception {
    settings.edit().putBoolean("Experiment", false).commit();
    Host.providerAround();
    customer = Host.startService();
    Host.send(customer, 31);
    provider = Host.startService();
    Host.send(provider, 30);
    // The customer connects in the background, so the worker count is awaited rather than asserted
    // at once.
    assertTrue(Host.await(provider, () -> provider.getAuthServer().workerCount() == 1));
    // the hotspot goes down: the server halts with its worker, and the customer's keep-alives end
    Host.send(provider, 32);
    assertNull(provider.getAuthServer());
    // authClient and its thread are private, so reflection reaches the keep-alive thread to watch
    // it end.
    Thread keepAlive = ReflectionHelpers.getField(ReflectionHelpers.getField(customer, "authClient"), "thread");
    assertTrue(Host.await(customer, () -> !keepAlive.isAlive()));
  }

  @Test
  public void customerLeavesWhenTheServerDoesNotConfirm() throws Exception {
    // The peer reads five strings from the customer, answers RENDABEX and ACK, then reads one more
    // string and never sends a confirmation, so the customer must fall back to IDLE.
    try (ServerSocket server = new ServerSocket(25502)) {
      // The accepting thread ends quietly on an IOException, such as when the server socket closes
      // at the end of the test.
      new Thread(() -> {
        try (Socket s = server.accept()) {
          DataInputStream in = new DataInputStream(s.getInputStream());
          for (int i = 0; i < 5; i++)
            in.readUTF();
          DataOutputStream out = new DataOutputStream(s.getOutputStream());
          out.writeUTF("RENDABEX");
          out.writeUTF("ACK");
          out.flush();
          in.readUTF();
        } catch (IOException e) {
        }
      }).start();
      Host.providerAround();
      customer = Host.startService();
      Host.send(customer, 31);
      assertTrue(Host.await(customer, () -> Host.engine(customer).state == MonitorRole.IDLE));
    }
  }

  @Test
  public void providerWhosePortIsTakenStillStops() throws Exception {
    // Holding 25502 open keeps the auth server from binding, so no worker ever appears, yet
    // stopping must still reach IDLE.
    try (ServerSocket taken = new ServerSocket(25502)) {
      provider = Host.startService();
      Host.send(provider, 30);
      assertEquals(0, provider.getAuthServer().workerCount());
      Host.send(provider, 32);
      assertEquals(MonitorRole.IDLE, Host.engine(provider).state);
    }
  }

  private void androidId(String id) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
  }

  @Test
  public void providerIsReportedToTheLiveMonitor() throws Exception {
    int port;
    // Binding port 0 and then closing the socket yields a free port for the monitor.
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
      // Reports are matched by their add; prefix and by ending in ;User; followed by the model
      // name.
      assertTrue(Host.await(provider, () -> monitor.messages.stream()
          .anyMatch(m -> m.startsWith("add;") && m.endsWith(";User;" + android.os.Build.MODEL))));
    } finally {
      monitor.stop();
    }
  }
}
