package org.rendabex.monitor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the monitor service. MonitorApiStub and MonitorApiProxy must agree on each
 * method's transaction code and argument order.
 */
public interface IMonitorApi extends IInterface {
	void startMonitoring() throws RemoteException;
	void stopMonitoring() throws RemoteException;
	void resetMonitoring() throws RemoteException;

	String getInfo() throws RemoteException;
	String getStatus() throws RemoteException;

	int getRole() throws RemoteException;
	int getState() throws RemoteException;
	void setState(int state) throws RemoteException;

	boolean refresh() throws RemoteException;

	void registerListener(MonitorListener listener) throws RemoteException;
	void unregisterListener(MonitorListener listener) throws RemoteException;
}
