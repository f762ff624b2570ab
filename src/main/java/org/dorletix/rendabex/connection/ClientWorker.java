/*
 * Server-side handler for one accepted connection. run starts a WorkerWatchdog, reads the AUTH-REQ
 * that AuthClient writes, checks its token through the AuthServer and replies AUTH-RLY with the
 * result. It then answers each KICK with ACK until the socket fails or halt closes it. The alive
 * flag is shared with the watchdog: the worker sets it on success and on every KICK, and the
 * watchdog clears it every 6 s and halts the worker when it finds it still clear. The service gets
 * Message 50 at construction and 51 or 52 after authentication; the live monitor gets 'add' on
 * success and 'remove' on exit.
 */
package org.dorletix.rendabex.connection;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.rendabex.monitor.MonitorService;

public final class ClientWorker extends org.dorletix.util.StoppableTask {

	protected Socket socket;
	protected MonitorService service;
	protected LiveMonitorLink monitor;
	protected String carrierName;
	protected String carrierCode;
	protected String nickname;
	protected String providerName;
	protected String customerNickname;
	protected String customer;
	protected AuthServer server;
	protected DataInputStream input;
	protected DataOutputStream output;
	/**
	 * Holds the last kickId received in a KICK frame.
	 */
	protected Long lastKeepAlive;
	protected InetSocketAddress clientAddress;
	/**
	 * Reached only through the synchronized setAlive and isAlive, because the watchdog thread
	 * reads and clears it.
	 */
	protected boolean alive;

	/**
	 *
	 * @param theService
	 * @param theSocket
	 * @param theMonitor link to the live monitor to send logs of authentications
	 */
	protected ClientWorker(final MonitorService theService, final Socket theSocket, final LiveMonitorLink theMonitor) {

		socket = theSocket;
		service = theService;
		monitor = theMonitor;
		carrierName = service.getCarrierName();
		carrierCode = service.getCarrierCode();
		nickname = service.getNickname();
		providerName = service.getProviderName();
		// If this returns null, run rejects every token.
		server = service.getAuthServer();

		try {
			input = new DataInputStream(socket.getInputStream());
			output = new DataOutputStream(socket.getOutputStream());
		} catch (final IOException e) {
			Log.e("protocol.Worker", "error initilaizing auth worker streams");
			e.printStackTrace();
		}

		final Message msg = service.newMessage();
		msg.what = 50;
		final Bundle bundle = new Bundle();
		bundle.putSerializable("client_ip", socket.getRemoteSocketAddress());
		msg.setData(bundle);
		msg.sendToTarget();
		setAlive( true );
	}

	/**
	 * Seven fields: action, carrier name, carrier code, nickname, provider name, then the client's
	 * nickname and the client's device name. Until the request is read, the last two are null and
	 * appear as the text "null".
	 */
	private String buildMessage( final String action ) {
		final StringBuilder sb = new StringBuilder();
		sb.append( action );
		sb.append( ";" );
		sb.append( carrierName );
		sb.append( ";" );
		sb.append( carrierCode );
		sb.append( ";" );
		sb.append( nickname );
		sb.append( ";" );
		sb.append( providerName );
		sb.append( ";" );
		sb.append( customerNickname );
		sb.append( ";" );
		sb.append( customer );
		
		return sb.toString();
	}
	
	synchronized void setAlive( final boolean val ) {
		alive = val;
	}

	/**
	 * Uses the socket's address rather than clientAddress, because a failure can be reported
	 * before clientAddress is assigned.
	 */
	private void sendAuthFailure() {
		final Message msg = service.newMessage();
		msg.what = 52;
		final Bundle bundle = new Bundle();
		bundle.putSerializable("client_ip", socket.getRemoteSocketAddress());
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private void sendAuthSuccess() {
		final Message msg = service.newMessage();
		msg.what = 51;
		final Bundle bundle = new Bundle();
		bundle.putSerializable("client_ip", clientAddress);
		bundle.putString("customer", customer);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	final synchronized boolean isAlive() {
		return alive;
	}
	
	@Override
	public final void halt() throws InterruptedException {

		running = false;
		try {
			socket.close();
		} catch (final IOException e) {
			Log.e("protocol.Worker", "error closing worker socket on stop");
			e.printStackTrace();
		}
		super.halt(); // thread
	}

	@Override
	public final void run() {
		boolean authenticated;
		setAlive( true );
		// The watchdog starts before the blocking reads. A client whose request has not been
		// handled about 6 s later is halted, and closing the socket ends the pending read.
		new WorkerWatchdog( this ).launch();
		try {
			final String magic = input.readUTF();
			final String type = input.readUTF();
			// Read in AuthClient's write order: nickname, then device name, then token.
			customerNickname = input.readUTF();
			customer = input.readUTF();
			clientAddress = (InetSocketAddress) socket.getRemoteSocketAddress();

			final String tokenFromClient = input.readUTF();
			authenticated = false;
			if (magic.equals("RENDABEX") && type.equals("AUTH-REQ") && server != null) {
				authenticated = server.checkToken(tokenFromClient);
			}
		} catch (final IOException e) {
			// Clearing running here means no reply is written to the failed stream.
			running = false;
			Log.e("protocol.Worker", "client authentication failed");
			e.printStackTrace();
			authenticated = false;
		} catch (final Throwable t) {
			// report the failed authentication before propagating unexpected errors
			sendAuthFailure();
			throw t;
		}

		if ( authenticated ) {
			setAlive( true );
			sendAuthSuccess();
			// live monitor send
			String msg = buildMessage( "add" );
			monitor.send( msg );
		} else {
			sendAuthFailure();
		}
		
		// Skipped when the request could not be read or halt has already run.
		if ( running ) {
			try {
				// reply to auth request
				output.writeUTF("RENDABEX"); // magic
				output.writeUTF("AUTH-RLY");
				output.writeBoolean(authenticated);
				output.flush();
			} catch (final IOException e) {
				Log.e("protocol.Worker", "error writing authentication reply auth=" + authenticated);
				e.printStackTrace();
			}
		}

		// A rejected client still gets its AUTH-RLY false, and is then dropped without entering
		// the keep-alive loop.
		if ( !authenticated ) {
			running = false;
		}

		// worker is authenticated
		while ( running ) {
			try {
				final String magic = input.readUTF();
				final String type = input.readUTF();
				lastKeepAlive = input.readLong();
				// A frame with any other header is read and discarded without refreshing alive, so
				// only KICKs keep the watchdog from halting the worker.
				if (magic.equals("RENDABEX") && type.equals("KICK")) {
					setAlive( true );

					// reply to last alive
					output.writeUTF("RENDABEX"); // magic
					output.writeUTF("ACK");
					output.flush();
				}
			} catch (final IOException e) {
				Log.e("protocol.Worker", "error reading keep-alive and returning ack exit ? running=" + running);
				running = false;
				e.printStackTrace();
			} catch ( final Exception e ) {
				if ( e instanceof InterruptedException ) {
					Log.e("protocol.Worker", "error worker thread interrupted exiting? running = " + running);
				}
			}
		}
		// Sent on every exit, including clients that never authenticated and so never had an
		// 'add'.
		String msg = buildMessage("remove");
		monitor.send( msg );
		
		// Leaves the server's list; AuthServer.halt walks a snapshot of the list, so this may run
		// during that walk.
		server.removeWorker(this);
	}
	
	
}
