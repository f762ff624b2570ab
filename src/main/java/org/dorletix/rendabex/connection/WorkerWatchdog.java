/*
 * Liveness check for one ClientWorker. Every 6 s it clears the worker's alive flag; if the flag is
 * still clear at the next check, it sends Message 53 with the client's address and device name and
 * then halts the worker. It keeps running after the worker ends normally, so it fires within about
 * 12 s of the last refresh.
 */
package org.dorletix.rendabex.connection;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

final class WorkerWatchdog extends org.dorletix.util.StoppableTask {

	final ClientWorker worker;

	WorkerWatchdog( final ClientWorker theWorker ) {
		worker = theWorker;
	}
	@Override
	public final void run() {
		while ( running ) {
			// if worker is not alive remove it
			if ( !worker.isAlive() ) {
				running = false;
				
				final Message msg = worker.service.newMessage();
				msg.what = 53;
				final Bundle bundle = new Bundle();
				bundle.putSerializable("client_ip", worker.clientAddress);
				bundle.putString("customer", worker.customer);
				msg.setData(bundle);
				msg.sendToTarget();
			} else {
				worker.setAlive( false );
				try {
					Thread.sleep( 6000 );	// 6 sec
				} catch ( final InterruptedException e ) {
					Log.e("protocol.Worker", "watchdog interrupted");
					e.printStackTrace();
				}
			}
		}
		try {
			worker.halt();
		} catch (final InterruptedException e) {
			Log.e("protocol.Worker", "watchdog interrupted when calling Worker.stop " + e.getMessage());
		}
	}
}
