/*
 * Receives listener callbacks from the monitor service and dispatches each transaction code to the
 * matching MonitorListener method a client subclass implements. asInterface wraps a remote binder
 * in a MonitorListenerProxy, or returns the local object when both sides share a process. Codes 1
 * to 4 carry no data; the others read longs or strings.
 */
package org.rendabex.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MonitorListenerStub extends Binder implements MonitorListener {
	public MonitorListenerStub() {
		// Registering under this descriptor is what lets asInterface recognize a listener in the
		// same process.
		this.attachInterface(this, "org.dorletix.rendabex.monitor.MonitorListener");
	}

	public static MonitorListener asInterface(IBinder obj) {
		// A null binder, such as a null listener sent to registerListener, yields null here.
		if (obj != null){
			IInterface iin = obj.queryLocalInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// The instanceof check covers a local object registered under this descriptor that
			// does not implement MonitorListener; such a binder is wrapped in a proxy instead.
			if (iin != null && iin instanceof MonitorListener) {
				return (MonitorListener)iin;
			} else {
				return new MonitorListenerProxy(obj);
			}
		}
	    return null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("org.dorletix.rendabex.monitor.MonitorListener");
			return true;
		}
		case 1: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onProviderMode();
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onCustomerMode();
			reply.writeNoException();
			return true;
		}
		case 3: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onIdleMode();
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onCustomerGiveUp();
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Java evaluates arguments left to right, so the first long read is bytes provided and
			// the second bytes consumed. The sender must write them in that order.
			this.onRendabexUsage(data.readLong(), data.readLong());
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Read as provided first, then consumed.
			this.onWifiUsage(data.readLong(), data.readLong());
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Read as mac first, then ip. The same order applies in case 8.
			this.onDeviceAdded(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 8: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onDeviceRemoved(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// The client list arrives as one string and is passed to the callback without parsing.
			this.onHotspotClients(data.readString());
			reply.writeNoException();
			return true;
		}
		}
		
		// Codes outside 1 to 9 reach Binder's default handler, which returns false for codes it
		// does not know.
		return super.onTransact(code, data, reply, flags);
	}
}
