// Stand-in for the device's Wi-Fi (not the app's code): Robolectric's WifiManager has no hotspot
// and never connects. This shadow, registered for every run in robolectric.properties, keeps the
// soft AP's state and configuration and sends WIFI_AP_STATE_CHANGED; enabling a network that the
// scan results show connects to it (gateway and address are this machine, 127.0.0.1) and sends
// NETWORK_STATE_CHANGED; removing it disconnects. With no scan done, the scan results are an
// empty list. Nothing more.
package device;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiDevice extends ShadowWifiManager {
  static final int LOCALHOST = 0x0100007f; // 127.0.0.1, lowest byte first as DhcpInfo holds it

  private int apState = WifiManager.WIFI_AP_STATE_DISABLED;
  private int connectedId = -1;

  @Implementation
  protected boolean startSoftAp(WifiConfiguration config) {
    setWifiApConfiguration(config);
    // This goes straight to ENABLED, while Android first broadcasts WIFI_AP_STATE_ENABLING.
    setApState(WifiManager.WIFI_AP_STATE_ENABLED);
    return true;
  }

  @Implementation
  protected boolean stopSoftAp() {
    setApState(WifiManager.WIFI_AP_STATE_DISABLED);
    return true;
  }

  @Implementation
  protected int getWifiApState() {
    return apState;
  }

  private void setApState(int state) {
    apState = state;
    // Unlike Android's, this broadcast carries no EXTRA_PREVIOUS_WIFI_AP_STATE.
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state));
  }

  @Override
  @Implementation
  protected List<ScanResult> getScanResults() {
    List<ScanResult> results = super.getScanResults();
    return results == null ? new ArrayList<>() : results;
  }

  @Override
  @Implementation
  protected boolean enableNetwork(int netId, boolean attemptConnect) {
    boolean enabled = super.enableNetwork(netId, attemptConnect);
    WifiConfiguration config = getWifiConfiguration(netId);
    for (ScanResult result : getScanResults()) {
      // Only a config whose SSID is in quotes matches, so a config with a hex SSID never connects
      // here, though Android accepts both forms.
      if (enabled && config != null && config.SSID.equals("\"" + result.SSID + "\"")) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setSSID(result.SSID);
        shadow.setBSSID(result.BSSID);
        shadow.setNetworkId(netId);
        setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOCALHOST;
        dhcp.ipAddress = LOCALHOST;
        setDhcpInfo(dhcp);
        connectedId = netId;
        // Android first broadcasts CONNECTING and OBTAINING_IPADDR, while only CONNECTED is sent
        // here.
        sendNetworkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED, result.BSSID);
        break;
      }
    }
    return enabled;
  }

  @Override
  @Implementation
  protected boolean removeNetwork(int netId) {
    boolean removed = super.removeNetwork(netId);
    if (removed && netId == connectedId) {
      connectedId = -1;
      setConnectionInfo(ShadowWifiInfo.newInstance());
      setDhcpInfo(new DhcpInfo());
      sendNetworkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, null);
    }
    return removed;
  }

  private void sendNetworkState(NetworkInfo.DetailedState detail, NetworkInfo.State state, String bssid) {
    NetworkInfo info = ShadowNetworkInfo.newInstance(detail, android.net.ConnectivityManager.TYPE_WIFI, 0, true, state);
    Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    if (bssid != null)
      intent.putExtra(WifiManager.EXTRA_BSSID, bssid);
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
  }
}
