package org.rendabex.monitor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the service delivers to registered clients. MonitorListenerStub numbers them in an
 * order that differs from this declaration order.
 */
public interface MonitorListener extends IInterface {
	void onTrafficUpdated(long tx_bytes, long rx_bytes) throws RemoteException;
	void onQuotaUpdated(long used_bytes, long quota_bytes) throws RemoteException;

	void onStarted() throws RemoteException;
	void onStopped() throws RemoteException;
	void onReset() throws RemoteException;

	void onDisconnected() throws RemoteException;
	void onPropertyChanged(String name, String value) throws RemoteException;
	void onEventReported(String event, String report) throws RemoteException;
	void onMessage(String message) throws RemoteException;
}
