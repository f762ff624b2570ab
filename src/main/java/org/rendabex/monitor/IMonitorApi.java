/*
 * Declares the remote calls a client can make on the monitor service over Binder: mode switching,
 * status queries, a battery threshold and listener registration.
 */
package org.rendabex.monitor;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMonitorApi extends IInterface {
	void startProvider() throws RemoteException;
	void startCustomer() throws RemoteException;
	void stopSharing() throws RemoteException;

	String getMacAddress() throws RemoteException;
	String getDevices() throws RemoteException;

	/**
	 * In the binder in this package, getRole returns a MonitorRole ordinal and getHealth returns 1
	 * when healthy, else 2.
	 */
	int getRole() throws RemoteException;
	int getHealth() throws RemoteException;
	void setBatteryMinimum(int minimum) throws RemoteException;

	boolean stopMonitors() throws RemoteException;

	void registerListener(MonitorListener listener) throws RemoteException;
	void unregisterListener(MonitorListener listener) throws RemoteException;
}
