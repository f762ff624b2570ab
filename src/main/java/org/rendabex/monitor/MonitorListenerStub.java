package org.rendabex.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side receiver for listener callbacks. Case numbers are the wire codes, so a sender must
 * use the same mapping.
 */
public abstract class MonitorListenerStub extends Binder implements MonitorListener {
	public MonitorListenerStub() {
		this.attachInterface(this, "org.dorletix.rendabex.monitor.MonitorListener");
	}

	/**
	 * Returns null for a null binder, and the local object itself when it lives in this process.
	 */
	public static MonitorListener asInterface(IBinder obj) {
		if (obj != null){
			IInterface iin = obj.queryLocalInterface("org.dorletix.rendabex.monitor.MonitorListener");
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
		// Codes 1 to 4 carry no arguments, only the token.
		case 1: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onStarted();
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onStopped();
			reply.writeNoException();
			return true;
		}
		case 3: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onReset();
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onDisconnected();
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Java evaluates arguments left to right, so the first long read is tx and the second
			// is rx. The sender must write them in that order.
			this.onTrafficUpdated(data.readLong(), data.readLong());
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Read as used first, then quota.
			this.onQuotaUpdated(data.readLong(), data.readLong());
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			// Read as name first, then value. The same order applies to event and report in case
			// 8.
			this.onPropertyChanged(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 8: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onEventReported(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorListener");
			this.onMessage(data.readString());
			reply.writeNoException();
			return true;
		}
		}
		
		return super.onTransact(code, data, reply, flags);
	}
}
