/*
 * Sends each IMonitorApi call across a Binder to the service and returns its reply. Every method
 * follows the same sequence: obtain two parcels, write the interface token and any argument,
 * transact with a fixed code, check the reply for a remote exception, read the result, and recycle
 * both parcels. The codes and argument order must match MonitorApiStub.onTransact case by case.
 */
package org.rendabex.monitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MonitorApiProxy implements IMonitorApi {
	/**
	 * Binder of the service side; every transact goes through it, and asBinder hands it back
	 * unchanged.
	 */
	private IBinder remote;

	MonitorApiProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final int getHealth() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The finally block returns both parcels to the pool even when transact or readException
		// throws, so neither leaks on failure.
		try {
			// The stub's enforceInterface compares this token with its own descriptor and throws a
			// SecurityException on mismatch, so the string must equal the one in MonitorApiStub.
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			// Code 1 is getHealth. Each code must equal the stub's case for the same method.
			remote.transact(1, data, reply, 0);
			// Rethrows any exception the stub wrote into the reply; it must come before readInt
			// because that header sits ahead of the result in the parcel.
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getRole() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			remote.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getMacAddress() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			remote.transact(3, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void startProvider() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			// Flag 0 makes the call wait for the stub to reply, but the service only queues a
			// message, so the mode has not changed yet when this returns.
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void startCustomer() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stopSharing() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			remote.transact(7, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getDevices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			// Code 4 is getDevices. The numbers do not follow the order of the methods.
			remote.transact(4, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setBatteryMinimum(int minimum) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			// Written after the token, where case 8 of the stub reads it back with readInt.
			data.writeInt(minimum);
			remote.transact(8, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean stopMonitors() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			remote.transact(9, data, reply, 0);
			reply.readException();
			// The stub writes 1 for true and 0 for false; any nonzero int maps to true.
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void registerListener(MonitorListener listener) throws RemoteException {
		Parcel data_ipc = Parcel.obtain();
		Parcel reply_ipc = Parcel.obtain();
		try {
			data_ipc.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			// A null listener goes out as a null binder; the stub's
			// MonitorListenerStub.asInterface then yields null, and registerListener receives that
			// null.
			data_ipc.writeStrongBinder((null != listener ? listener.asBinder(): null));
			remote.transact(10, data_ipc, reply_ipc, 0);
			reply_ipc.readException();
		} finally {
			reply_ipc.recycle();
			data_ipc.recycle();
		}
	}

	@Override
	public final void unregisterListener(MonitorListener listener) throws RemoteException {
		Parcel data_ipc = Parcel.obtain();
		Parcel reply_ipc = Parcel.obtain();
		try {
			data_ipc.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorApi");
			data_ipc.writeStrongBinder((listener != null) ? listener.asBinder() : null);
			remote.transact(11, data_ipc, reply_ipc, 0);
			reply_ipc.readException();
		} finally {
			reply_ipc.recycle();
			data_ipc.recycle();
		}
	}
}
