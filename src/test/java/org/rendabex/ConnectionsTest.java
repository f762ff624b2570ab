/*
 * Checks WifiConnector.unquote, the gateway address taken from DhcpInfo, and the client list a
 * hotspot builds from the ARP table that Arp writes. Each started service is stopped in @After.
 */
package org.rendabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.DhcpInfo;

import java.time.Duration;
import java.util.Arrays;

import org.dorletix.tether.Arp;
import org.dorletix.wifi.ConnectionInfo;
import org.dorletix.wifi.WifiConnector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.rendabex.monitor.Recorder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The rules the Wi-Fi sessions rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
  private MonitorService service;

  @After
  public void stop() throws Exception {
    if (service != null)
      Host.stop(service);
  }

  @Test
  public void unquoteStripsOnlyEnclosingQuotes() {
    assertEquals("Rendabex", WifiConnector.unquote("\"Rendabex\""));
    assertEquals("Rendabex", WifiConnector.unquote("Rendabex"));
    // A lone quote is returned as is, so stripping needs a quote at both ends of a value at least
    // two characters long; a quote in the middle is never touched.
    assertEquals("\"", WifiConnector.unquote("\""));
    assertEquals("a\"b", WifiConnector.unquote("a\"b"));
    assertNull(WifiConnector.unquote(null));
  }

  @Test
  public void gatewayTakesTheLowByteFirst() throws Exception {
    service = Host.startService();
    ConnectionInfo info = new ConnectionInfo();
    info.wifiInfo = ShadowWifiInfo.newInstance();
    info.dhcpInfo = new DhcpInfo();
    // 0x012ba8c0 read low byte first gives c0, a8, 2b, 01, which is 192.168.43.1.
    info.dhcpInfo.gateway = 0x012ba8c0;
    Host.connections(service).onConnectionEstablished(info);
    assertEquals("192.168.43.1", Host.connections(service).getGatewayAddress().getHostAddress());
  }

  @Test
  public void hotspotReportsOnlyChangesOfCompleteClients() throws Exception {
    // A row with flags 0x0 and an all-zero address is never reported as a client.
    Arp.write("192.168.43.7     0x1         0x0         00:00:00:00:00:00     *        wlan0");
    service = Host.startService();
    Recorder screen = Recorder.on(service);
    Host.send(service, 30);
    Host.advance(service, Duration.ofSeconds(3));
    Arp.write("192.168.43.5     0x1         0x2         aa:bb:cc:00:00:05     *        wlan0",
        "192.168.43.7     0x1         0x0         00:00:00:00:00:00     *        wlan0");
    // For the first 3 s only the incomplete row exists. The complete client added next is reported
    // once within 6 s, and emptying the table reports an empty map. Because the exact list is
    // compared, repeated reports of an unchanged set would also fail.
    Host.advance(service, Duration.ofSeconds(6));
    Arp.write();
    Host.advance(service, Duration.ofSeconds(3));
    assertEquals(Arrays.asList("clients {\"aa:bb:cc:00:00:05\":\"192.168.43.5\"}", "clients {}"),
        screen.calls.stream().filter(call -> call.startsWith("clients")).toList());
  }
}
