/*
 * Drives the hotspot and watches it while it runs. The constructor registers this object for
 * hotspot state broadcasts. onReceive starts a monitoring loop on the main thread when the hotspot
 * becomes enabled and stops it when it is disabled, using counter as the is-monitoring flag. Each
 * pass in run samples the traffic counter, reports its Wi-Fi byte values, rereads the client list
 * from the ARP table and reports that list only when it differs, then reschedules itself.
 * stateListener and dataListener must be set before the hotspot changes state, as they are called
 * directly.
 */
package org.dorletix.tether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.valnevo.traffic.TrafficCounter;

/**
 * Switches the device's Wi-Fi hotspot and learns its state from WIFI_AP_STATE_CHANGED. While the
 * hotspot runs, its Wi-Fi bytes and its clients (from the ARP table) are watched every few seconds.
 */
public final class WifiApManager extends BroadcastReceiver implements Runnable {
	/**
	 * Delay between loop passes in milliseconds, the unit postDelayed takes.
	 */
	static final int INTERVAL = 3000;
	static File arpTable = new File("/proc/net/arp");

	private final WifiManager wifiManager;
	private final Handler handler;
	private TetherStateListener stateListener;
	private TetherDataListener dataListener;
	private TrafficCounter counter;
	/**
	 * The last reported MAC-to-IP map. Because a fresh empty map is made at each enable, a first
	 * pass with no clients reports nothing.
	 */
	private HashMap clients;

	public WifiApManager(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
	}

	public final void setStateListener(TetherStateListener listener) {
		stateListener = listener;
	}

	public final void setDataListener(TetherDataListener listener) {
		dataListener = listener;
	}

	public final void enableAp(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiManager.startSoftAp(config);
	}

	public final void disableAp() {
		wifiManager.stopSoftAp();
	}

	public final int getWifiApState() {
		return wifiManager.getWifiApState();
	}

	public final String getApSsid() {
		return wifiManager.getWifiApConfiguration().SSID;
	}

	public final String getApBssid() {
		return wifiManager.getWifiApConfiguration().BSSID;
	}

	public final String getApMacAddress() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as WIFI_AP_STATE_FAILED, which matches neither branch; the
		// enabling and disabling states are ignored too.
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_FAILED);
		// The counter == null check keeps a repeated ENABLED broadcast from starting a second
		// loop.
		if (state == WifiManager.WIFI_AP_STATE_ENABLED && counter == null) {
			WifiConfiguration config = wifiManager.getWifiApConfiguration();
			counter = new TrafficCounter();
			clients = new HashMap();
			stateListener.onTetherEnabled(config.SSID, config.preSharedKey);
			handler.postDelayed(this, INTERVAL);
		}
		else if (state == WifiManager.WIFI_AP_STATE_DISABLED && counter != null) {
			// The loop is removed before the last sample, so no pass runs after counter is
			// cleared.
			handler.removeCallbacks(this);
			counter.sample();
			dataListener.onTetherDataTotal(counter.getWifiTxBytes(), counter.getWifiRxBytes());
			counter = null;
			stateListener.onTetherDisabled();
		}
	}

	// one watch: bytes since the start, and the clients when they changed
	@Override
	public final void run() {
		counter.sample();
		dataListener.onTetherDataUpdate(counter.getWifiTxBytes(), counter.getWifiRxBytes());
		HashMap now = readClients();
		if (!now.equals(clients)) {
			clients = now;
			stateListener.onClientsChanged(now);
		}
		handler.postDelayed(this, INTERVAL);
	}

	// MAC to IP of each complete entry of the ARP table
	private static HashMap readClients() {
		HashMap found = new HashMap();
		try {
			BufferedReader in = new BufferedReader(new FileReader(arpTable));
			in.readLine(); // header
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] fields = line.trim().split("\\s+");
				// The columns of /proc/net/arp are IP address, HW type, flags, HW address, mask
				// and device. Flags 0x0 or an all-zero MAC mark an entry with no resolved hardware
				// address, which is skipped.
				if (fields.length >= 4 && !fields[2].equals("0x0") && !fields[3].equals("00:00:00:00:00:00"))
					found.put(fields[3], fields[0]);
			}
			in.close();
		}
		catch (IOException e) {
			Log.e("WifiApManager", "error reading the arp table " + e);
		}
		// On an I/O error, the entries read so far are returned.
		return found;
	}
}
