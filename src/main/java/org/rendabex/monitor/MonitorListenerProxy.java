/*
 * Sends MonitorListener calls across a binder. Every method obtains two pooled parcels, writes the
 * interface token and then its arguments, and transacts with its own code. It then rethrows any
 * exception the remote side wrote into the reply and recycles both parcels in finally. The
 * receiving side must check the same token and read the arguments in the same order, since parcels
 * carry no field names.
 */
package org.rendabex.monitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of MonitorListenerStub: the same descriptor, codes and argument order as its cases.
 */
final class MonitorListenerProxy implements MonitorListener {
	private IBinder remote;

	MonitorListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void onProviderMode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token goes first so the receiver can reject a parcel meant for another interface
			// before reading anything.
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			// Code 1. Flags 0 make a two-way call that waits for the reply.
			remote.transact(1, data, reply, 0);
			// Rethrows an exception written by the remote method; a normal return leaves nothing
			// else to read.
			reply.readException();
		} finally {
			// This also runs when transact throws RemoteException, so both parcels go back to the
			// pool.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onCustomerMode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onIdleMode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onCustomerGiveUp() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onRendabexUsage(long bytesProvided, long bytesConsumed) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			// The two values are written as longs, provided then consumed, under code 5; code 6
			// below uses the same layout.
			data.writeLong(bytesProvided);
			data.writeLong(bytesConsumed);
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onWifiUsage(long bytesProvided, long bytesConsumed) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			data.writeLong(bytesProvided);
			data.writeLong(bytesConsumed);
			remote.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onDeviceAdded(String mac, String ip) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			// MAC then IP, as strings; a null string is carried as null. Code 7 adds a device and
			// code 8 removes one.
			data.writeString(mac);
			data.writeString(ip);
			remote.transact(7, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onDeviceRemoved(String mac, String ip) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			data.writeString(mac);
			data.writeString(ip);
			remote.transact(8, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onHotspotClients(String clients) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("org.dorletix.rendabex.monitor.MonitorListener");
			// A single string holding all the clients, sent under code 9.
			data.writeString(clients);
			remote.transact(9, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
