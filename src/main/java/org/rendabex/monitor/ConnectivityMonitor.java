/*
 * Tracks mobile data availability, the mobile network connection, signal quality and Wi-Fi state,
 * and turns broadcasts and telephony callbacks into messages for the service handler. The
 * constructor sets the flags from the current system state and posts a first state message. After
 * that, PhoneSignalListener writes networkConnected and signalOk directly and calls
 * notifyStateChanged, while onReceive updates dataAvailable and wifiEnabled. isConnectionUsable
 * combines the three connection flags with the mobile_data system setting. stop unregisters the
 * receiver and silences the telephony listener, so it expects start to have run first.
 */
package org.rendabex.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ConnectivityMonitor extends BroadcastReceiver {
	protected MonitorService service;
	
	protected ConnectivityManager connectivityManager;
	protected WifiManager wifiManager;
	protected TelephonyManager telephonyManager;
	/**
	 * The listener gets this monitor during field initialization, before the constructor body
	 * runs, but it receives callbacks only after start subscribes it.
	 */
	protected PhoneStateListener phoneListener = new PhoneSignalListener(this);
	
	protected boolean networkConnected;
	protected boolean dataAvailable;
	protected boolean signalOk;
	protected boolean wifiEnabled;

	public ConnectivityMonitor(MonitorService service) {
		this.service = service;
		this.wifiManager = (WifiManager) this.service.getSystemService(
				Context.WIFI_SERVICE);
		this.connectivityManager = (ConnectivityManager) this.service.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) this.service.getSystemService(
				Context.TELEPHONY_SERVICE);
		
		// All three flags start true and the checks below may clear them; signalOk stays true
		// until the listener reports a weak signal.
		networkConnected = true;
		dataAvailable = true;
		signalOk = true;
		
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) wifiEnabled = true;
		else wifiEnabled = false;

		// Data counts as unavailable if telephony reports disconnected or the mobile network info
		// is not available. A device without a mobile network (no info) has neither.
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (telephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
			dataAvailable = false;
		}
		else if (mobile == null || mobile.isAvailable() == false) {
			dataAvailable = false;			
		}
		
		// networkConnected depends only on whether the mobile network info reports connected; with
		// no mobile info it is false.
		if (mobile == null || mobile.isConnected() == false) {
			networkConnected = false;
		}
		else networkConnected = true;
		
		// Posts the first state message through service.newMessage, so the service handler must
		// already exist when this monitor is built.
		notifyStateChanged();
	}
	
	/**
	 * The result fills arg1 of every state message, as 1 when the Wi-Fi network info reports
	 * connected and 0 otherwise.
	 */
	private boolean isWifiConnected() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();
	}
	
	final void notifyStateChanged() {
		// Post the current connection state to the service handler.
		Message notification = service.newMessage();
		
		// Chooses what: 13 when all three flags hold, 12 when data and network hold but the signal
		// is weak, and 15 when data or network is missing. These three cases cover every
		// combination, so what is always set. Example: data true, network true, signal false gives
		// 12.
		if (dataAvailable && signalOk && networkConnected) {
			notification.what = 13;
			notification.arg1 = isWifiConnected() ? 1 : 0;
		}
		else if (dataAvailable && networkConnected && !signalOk) {
			notification.what = 12;
			notification.arg1 = isWifiConnected() ? 1 : 0;
		}
		else if ((!dataAvailable || !networkConnected)) {
			notification.what = 15;
			notification.arg1 = isWifiConnected() ? 1 : 0;
		}
		notification.sendToTarget();
	}
	
	
	/**
	 * One receiver is registered under four separate filters, and the single unregisterReceiver
	 * call in stop removes all of these registrations.
	 */
	public final void start() {
		service.registerReceiver(this, 
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		service.registerReceiver(this, 
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		service.registerReceiver(this, 
				new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		service.registerReceiver(this, 
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		// Subscribes to service-state and signal-strength changes, which drive networkConnected
		// and signalOk through PhoneSignalListener.
		telephonyManager.listen(
				phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public final void stop() {
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		service.unregisterReceiver(this);
	}
	
	/**
	 * The mobile_data setting defaults to 1, so a device without that setting counts as on. Any
	 * other value makes the connection unusable even when all three flags hold.
	 */
	public final boolean isConnectionUsable() {
		int mobileData = Settings.Secure.getInt(service.getContentResolver(), 
				"mobile_data", 1);
		boolean mobileDataOn = false;
		if (mobileData == 1) mobileDataOn = true;
		
		return (dataAvailable && signalOk && networkConnected && mobileDataOn);
	}
	
	public final String getOperatorName() {
		return telephonyManager.getNetworkOperatorName();
	}
	
	public final String getOperatorCode() {
		return telephonyManager.getNetworkOperator();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra reads as disabled. Only the enabled and disabled states post (19 and
			// 18) and update wifiEnabled; intermediate states change nothing.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			switch(state) {
				case WifiManager.WIFI_STATE_ENABLED:
					Message on = service.newMessage();
					on.what = 19;
					wifiEnabled = true;
					on.sendToTarget();
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					Message off = service.newMessage();
					off.what = 18;
					wifiEnabled = false;
					off.sendToTarget();
					break;
			}
		}
		
		// A connected network whose BSSID equals "Rendabex" posts 24, and any other connected
		// network posts 20.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info.isConnected()) {
				String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

				if ("Rendabex".equals(bssid)) {
					Message connect = service.newMessage();
					connect.what = 24;
					connect.sendToTarget();
				}
				else {
					Message connect = service.newMessage();
					connect.what = 20;
					connect.sendToTarget();					
				}
			}
			else if (!info.isConnectedOrConnecting()) {
				// disconnected
				
				String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
				// On disconnect, a null BSSID posts 21. A non-null BSSID posts 25 only when it
				// equals "Rendabex", and other BSSIDs post nothing.
				if (bssid != null) {
					if (bssid.equals("Rendabex") == true) {
						Message disconnect = service.newMessage();
						disconnect.what = 25;
						disconnect.sendToTarget();
					}
				}
				else {
					Message connection = service.newMessage();
					connection.what = 21;
					connection.sendToTarget();
				}
			}
		}
		
		// A no-connectivity broadcast posts 29 and leaves every flag unchanged. Otherwise each
		// network info the connectivity manager returns is examined in turn.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) == true) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
			
			if (noConnectivity) {
				Message connection = service.newMessage();
				connection.what = 29;
				connection.sendToTarget();				
			}
			else {
				NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
				
				for (NetworkInfo info : netInfo) {
					// Each mobile entry sets dataAvailable from isAvailable and posts a full state
					// message, so a single broadcast can post one state message per mobile entry.
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						if (info.isAvailable() == false) {
							dataAvailable = false;
							
							notifyStateChanged();
						}
						else {
							dataAvailable = true;
							notifyStateChanged();
						}
					}
					else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi entries are reported only while wifiEnabled is set. Connected
						// posts 20, unavailable posts 21, and an available but unconnected network
						// posts nothing. These are the same codes the network-state branch above
						// uses.
						if (wifiEnabled) {
							if (info.isConnected()) {
								// connected
								Message connected = service.newMessage();
								connected.what = 20;
								connected.sendToTarget();
							}
							else if (!info.isAvailable()) {
								// disconnected
								Message disconnected = service.newMessage();
								disconnected.what = 21;
								disconnected.sendToTarget();
							}
						}
					}
				}
			}
		}
	}
}
