/*
 * Receives IMonitorApi calls on the service side and turns each incoming transaction code into a
 * call on the abstract methods a subclass implements. asInterface gives callers either the local
 * object or a MonitorApiProxy. Codes 1 to 11 map to fixed methods and must match what the proxy
 * sends; any other code falls through to Binder's default handling.
 */
package org.rendabex.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MonitorApiStub extends Binder implements IMonitorApi {
	public MonitorApiStub() {
		// Registering the descriptor lets queryLocalInterface on this binder return the object
		// itself within the same process.
		this.attachInterface(this, "org.dorletix.rendabex.monitor.MonitorApi");
	}

	public static IMonitorApi asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		// In the stub's own process this finds the object registered in the constructor, so calls
		// skip parceling; from another process it returns null and a proxy is built.
		IInterface iin = obj.queryLocalInterface("org.dorletix.rendabex.monitor.MonitorApi");
		if (iin != null && iin instanceof IMonitorApi) {
			return (IMonitorApi) iin;
		}

		return (IMonitorApi) new MonitorApiProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			// Answers the framework's descriptor query with the same name the proxy writes as its
			// token.
			reply.writeString("org.dorletix.rendabex.monitor.MonitorApi");
			return true;
		}
		case 1: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			int result = this.getHealth();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 2: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			int result = this.getRole();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 3: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			String result = this.getMacAddress();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case 5: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			this.startProvider();
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			this.startCustomer();
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			this.stopSharing();
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			String result = this.getDevices();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case 8: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			// The argument is read only after enforceInterface has consumed the token, matching
			// the proxy's write order.
			this.setBatteryMinimum(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			boolean result = this.stopMonitors();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case 10: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			this.registerListener(MonitorListenerStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case 11: {
			data.enforceInterface("org.dorletix.rendabex.monitor.MonitorApi");
			this.unregisterListener(MonitorListenerStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
