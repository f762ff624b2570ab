/*
 * Connects to one network by SSID and watches it. connect checks the latest scan results, then
 * adds, enables and saves a WPA network. Broadcasts drive the rest. A network state change showing
 * a connection to this SSID starts a main-thread loop that samples the traffic counter and reports
 * its Wi-Fi byte values every INTERVAL milliseconds. Scan results report the network as available
 * while no loop runs. forgetNetwork stops the loop, removes the network and reports a final total;
 * counter doubles as the connected flag.
 */
package org.dorletix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.valnevo.traffic.TrafficCounter;

/**
 * Joins one WPA network by SSID and password, reports the connection and, while connected, the
 * Wi-Fi bytes every few seconds.
 */
public final class WifiConnector extends BroadcastReceiver implements Runnable {
	static final int INTERVAL = 3000;

	private final WifiManager wifiManager;
	private final Handler handler;
	private String ssid;
	private String password;
	private WifiConnectionListener connectionListener;
	private WifiDataListener dataListener;
	private TrafficCounter counter;
	/**
	 * -1 means no network has been added; addNetwork also returns -1 on failure.
	 */
	private int networkId = -1;

	public WifiConnector(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		context.registerReceiver(this, filter);
	}

	// Android puts quotes round an SSID that is valid text
	public static String unquote(String ssid) {
		// For example, "Home" with its quotes becomes Home; a single quote character or an
		// unquoted name comes back unchanged.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	public final void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public final String getSsid() {
		return ssid;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setConnectionListener(WifiConnectionListener listener) {
		connectionListener = listener;
	}

	public final void setDataListener(WifiDataListener listener) {
		dataListener = listener;
	}

	private boolean isInRange() {
		for (ScanResult result : wifiManager.getScanResults()) {
			// Scan results hold the SSID without quotes, so the plain name is compared; ssid must
			// be set before this runs.
			if (ssid.equals(result.SSID))
				return true;
		}
		return false;
	}

	public final void connect() {
		if (!isInRange()) {
			connectionListener.onNetworkUnavailable();
			return;
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration wants a text SSID and a passphrase wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		networkId = wifiManager.addNetwork(config);
		// true asks the system to disable the other saved networks while joining this one.
		wifiManager.enableNetwork(networkId, true);
		wifiManager.saveConfiguration();
	}

	public final void forgetNetwork() {
		// Stopped first so run cannot sample after counter is cleared below.
		handler.removeCallbacks(this);
		boolean success = wifiManager.removeNetwork(networkId);
		wifiManager.saveConfiguration();
		networkId = -1;
		if (counter != null) {
			counter.sample();
			dataListener.onWifiDataTotal(counter.getWifiTxBytes(), counter.getWifiRxBytes());
			counter = null;
		}
		connectionListener.onNetworkForgotten(success);
	}

	public final ConnectionInfo getConnectionInfo() {
		ConnectionInfo info = new ConnectionInfo();
		info.wifiInfo = wifiManager.getConnectionInfo();
		info.dhcpInfo = wifiManager.getDhcpInfo();
		return info;
	}

	// this device's model name
	public final String getDeviceName() {
		return Build.MODEL;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			ConnectionInfo connection = getConnectionInfo();
			// getSSID returns the name quoted, so it is unquoted before comparing. The counter ==
			// null check ignores repeated connected broadcasts.
			if (counter == null && info.isConnected() && ssid.equals(unquote(connection.wifiInfo.getSSID()))) {
				counter = new TrafficCounter();
				connectionListener.onConnectionEstablished(connection);
				handler.postDelayed(this, INTERVAL);
			}
		}
		else if (counter == null && isInRange()) {
			// Only scan results reach here, since the filter holds just two actions.
			connectionListener.onNetworkAvailable(this);
		}
	}

	@Override
	public final void run() {
		counter.sample();
		dataListener.onWifiDataUpdate(counter.getWifiTxBytes(), counter.getWifiRxBytes());
		handler.postDelayed(this, INTERVAL);
	}
}
