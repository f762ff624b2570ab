/*
 * Listening side: run accepts connections on port 25502 and hands each socket to a new
 * ClientWorker. Each worker stays in workers until it removes itself at the end of its run. When
 * the service has the experiment enabled, the live monitor gets an 'add' line as run starts and a
 * 'remove' line from halt. Workers call checkToken to compare a client's token with the one this
 * server derives from its own device id. halt closes the listening socket first and then halts
 * every worker still listed.
 */
package org.dorletix.rendabex.connection;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rendabex.monitor.MonitorService;

public final class AuthServer extends org.dorletix.util.StoppableTask {

	protected MonitorService service;
	protected ServerSocket serverSocket;
	protected int port = 25502;
	protected List workers;
	protected org.dorletix.util.crypto.CryptoHelper cipher;
	protected String authToken;
	protected LiveMonitorLink monitor;
	protected boolean enabled;

	public AuthServer(final MonitorService theService) {
		service = theService;

		// Read once, so later changes in the service do not affect this server.
		enabled = service.isExperimentEnabled();
		monitor = new LiveMonitorLink( service.getExperimentUri(), enabled );

		try {
			// before the port, so a server whose port is taken still has its (empty) list; workers
			// remove themselves from it while halt goes through it
			workers = new CopyOnWriteArrayList();
			// If binding fails, serverSocket, cipher and authToken stay null and the error is only
			// logged.
			serverSocket = new ServerSocket(port);

			cipher = new org.dorletix.util.crypto.CryptoHelper();
			cipher.setKey("3uRu1PRkHg5khmo5yKebjw==");
			final byte androidId[] = org.dorletix.util.crypto.CryptoHelper.getAndroidId( theService );
			final String androidMd5 = cipher.digest(androidId);
			authToken = org.dorletix.util.crypto.CryptoHelper.hmacSha1("please dont feed the fish and authenticate me", androidMd5);

		} catch (final IOException e) {
			Log.e("Server", "error creating Rendabex protocol server socket");
			e.printStackTrace();
		}
	}

	/**
	 * Five fields joined by semicolons, action first, followed by carrier name, carrier code,
	 * nickname and device name.
	 */
	private String buildMessage( final String action ) {
		final StringBuilder sb = new StringBuilder();
		sb.append( action );
		sb.append( ";" );
		sb.append( service.getCarrierName() );
		sb.append( ";" );
		sb.append( service.getCarrierCode() );
		sb.append( ";" );
		sb.append( service.getNickname() );
		sb.append( ";" );
		sb.append( service.getDeviceName() );
		
		return sb.toString();
	}
	
	@Override
	public final void halt() throws InterruptedException {
		
		if ( enabled ) {	// notify live monitor
			final String msg = buildMessage("remove");
			monitor.send( msg );
		}
		
		running = false;
		try {
			// Closing the listening socket makes the blocked accept throw; with running already
			// false, the loop in run then ends.
			if (serverSocket != null)
				serverSocket.close();
		} catch (final IOException e) {
			Log.e("Server", "error closing auth server thread");
			e.printStackTrace();
		}

		super.halt();

		// Runs after the accept loop has been told to stop, so no new worker joins while the list
		// is walked.
		for ( Object workerObj : workers ) {
			final ClientWorker worker = (ClientWorker) workerObj;
			worker.halt();
		}

	}

	public final void removeWorker(final ClientWorker theWorker) {
		workers.remove(theWorker);
	}

	/**
	 * A null token gives false.
	 */
	public final boolean checkToken(final String token) {
		return authToken.equals(token);
	}

	public final int workerCount() {
		return workers.size();
	}

	@Override
	public final void run() {
		if ( enabled ) {	// notify live monitor
			final String msg = buildMessage("add");
			monitor.send( msg );
		}
		
		while (running) {

			try {
				// Each accepted socket gets its own worker thread. The worker is listed before it
				// is launched, so halt can reach it as soon as it runs.
				final Socket s = serverSocket.accept();
				
				final ClientWorker worker = new ClientWorker( service, s, monitor );
				workers.add(worker);
				worker.launch();

			} catch (final IOException e) {
				Log.e("Server", "io exception server accepting thread exiting? running = " + running);
				e.printStackTrace();
			} catch (final Exception e) {
				if (!(e instanceof InterruptedException)) {
					Log.e("Server", "exiting ... unhandled exception " + e);
					e.printStackTrace();
					running = false;
				}
			}
		}
	}
	
	
}
