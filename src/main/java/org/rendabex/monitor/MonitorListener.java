/*
 * Declares the callbacks the monitor service makes to registered clients, covering traffic counts,
 * mode changes, device changes and hotspot clients.
 */
package org.rendabex.monitor;

import android.os.IInterface;
import android.os.RemoteException;

public interface MonitorListener extends IInterface {
	/**
	 * Both counts are longs, so totals above Integer.MAX_VALUE fit.
	 */
	void onRendabexUsage(long bytesProvided, long bytesConsumed) throws RemoteException;
	void onWifiUsage(long bytesProvided, long bytesConsumed) throws RemoteException;

	void onProviderMode() throws RemoteException;
	void onCustomerMode() throws RemoteException;
	void onIdleMode() throws RemoteException;

	void onCustomerGiveUp() throws RemoteException;
	void onDeviceAdded(String mac, String ip) throws RemoteException;
	void onDeviceRemoved(String mac, String ip) throws RemoteException;
	void onHotspotClients(String clients) throws RemoteException;
}
