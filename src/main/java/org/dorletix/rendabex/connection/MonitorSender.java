/*
 * Delivers one text line to the live monitor in the background, over a fresh WebSocket connection
 * per attempt, with up to three attempts.
 */
package org.dorletix.rendabex.connection;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

final class MonitorSender extends org.dorletix.util.StoppableTask {

	private final String message;
	final LiveMonitorLink monitor;
	
	MonitorSender(final LiveMonitorLink theMonitor, final String arg ) {
		monitor = theMonitor;
		message = arg;
	}

	@Override
	public final void run() {
		int attemptCount = 0;
		final int maxAttempts = 3;
		boolean sent = false;
		long sleepTimeBetweenAttempts = 3000;
		long sleepTimeIfNotReachable = 9000;
		boolean monitorExists = true;
		// If the host is never found reachable, the worst case is 3 × (up to 3 s check + 3 s
		// wait), about 18 s. With an unknown host the waits become 9 s each, about 27 s. A wait
		// also follows the last failed attempt.
		while ( !sent && attemptCount < maxAttempts) {
			try {

				// Resolved again on every attempt and stored in the shared link's address field.
				monitor.address = InetAddress.getByName( monitor.uri.getHost() );
				monitorExists = true;
				// An unreachable host throws nothing; the attempt simply counts as failed and is
				// followed by the normal wait.
				if ( monitor.address.isReachable( 3000 ) ) {
					
					// each sender has its own connection, closed whether the send works or not
					final org.dorletix.util.WsClient connection = new org.dorletix.util.WsClient( monitor.uri );
					try {
						connection.connectBlocking();
						connection.send( message );
					} finally {
						connection.close();
					}
					
					sent = true;
				}
			} catch ( final UnknownHostException e ) {
				final String m = "live monitor does not exist - will not send messages attempt = " + attemptCount;
				Log.e("LiveConnectionMonitor", m );
				// Once the host has failed to resolve, every later wait in this sender lasts 9 s.
				sleepTimeBetweenAttempts = sleepTimeIfNotReachable;
				monitorExists = false;
			} catch (final IOException e) {
				final String m = "error live monintor not reachable attempt=" + attemptCount + " error=" + e.getMessage();
				Log.e("LiveConnectionMonitor", m);
			} catch (final InterruptedException e) {
				final String m = "error connecting WSClient to live monintor server " + e.getMessage();
				Log.e("LiveConnectionMonitor", m);
			} catch ( final WebsocketNotConnectedException e ) {
				final String m = "error sending msg WSClient not connected " + e.getMessage();
				Log.e("LiveConnectionMonitor", m );
			}
			
			if ( !sent ) {
				attemptCount++;
				try {
					Thread.sleep( sleepTimeBetweenAttempts );
				} catch ( final InterruptedException e ) {
					Log.e( "LiveConnectionMonitor", "send live monitor message error sleeping between attempts" );
				}
			}
		}
		if ( !sent ) {
			final String m = "msg was not sent to live monitor msg =" + message;
			Log.e( "LiveConnectionMonitor", m );
			// Reflects only the last attempt, since each successful resolve sets it back to true.
			if ( !monitorExists ) {
				final String m2 = "server does not exist consider stopping live monitoring ";
				Log.e( "LiveConnectionMonitor", m2 );
			}
		} else {
			final String m = "msg was sent successfully to monitor msg =" + message;
			Log.e( "LiveConnectionMonitor", m );
		}
	}
	
	
	

}
