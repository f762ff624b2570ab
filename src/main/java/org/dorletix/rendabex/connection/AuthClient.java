/*
 * Client side of the RENDABEX handshake. run connects to the server port and sends an AUTH-REQ
 * carrying the nickname, the device name and a token derived in the constructor. After that it
 * sends a KICK keep-alive every two seconds until halt is called or the connection drops. Progress
 * goes to the service as Messages: 50 when connecting gives up, 51 after acceptance and 52 after
 * rejection. halt may be called from another thread: it clears running and closes the socket, so
 * the read blocked in the keep-alive loop fails and run returns.
 */
package org.dorletix.rendabex.connection;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.rendabex.monitor.MonitorService;

public final class AuthClient extends org.dorletix.util.StoppableTask {

	protected MonitorService service;
	protected InetAddress address;
	protected Socket socket;
	/**
	 * Must match the port AuthServer listens on; both use 25502.
	 */
	protected int port = 25502;
	protected DataInputStream input;
	protected DataOutputStream output;
	protected org.dorletix.util.crypto.CryptoHelper cipher;
	protected String authToken;
	/**
	 * Sent in every KICK frame; ClientWorker stores it as lastKeepAlive and does nothing else with
	 * the value.
	 */
	protected long kickId;

	public AuthClient(final MonitorService theService, final InetAddress serverIp) {
		this.address = serverIp;
		this.service = theService;

		cipher = new org.dorletix.util.crypto.CryptoHelper();
		cipher.setKey("3uRu1PRkHg5khmo5yKebjw==");
		final byte androidId[] = org.dorletix.util.crypto.CryptoHelper.getAndroidId( theService );
		final String androidMd5 = cipher.digest(androidId);
		// AuthServer derives its own token with the same three steps from its own device id and
		// accepts a client only when the two strings are equal.
		authToken = org.dorletix.util.crypto.CryptoHelper.hmacSha1("please dont feed the fish and authenticate me", androidMd5);
	}

	/**
	 * Tries up to 10 times and sleeps 500 ms after each failed attempt, the last one included, so
	 * an absent server costs at least 5 s before false is returned. An interrupt during a sleep
	 * propagates to run, which ends the thread.
	 */
	private boolean connect() throws InterruptedException {
		final int maxAttempts = 10;
		int attempts = 0;

		boolean connected = false;
		while (attempts < maxAttempts && !connected) {
			try {
				socket = new Socket(address, port);
				connected = true;
			} catch (final IOException e) {
				Thread.sleep(500);
				e.printStackTrace();
				connected = false;
			}
			attempts++;
		}
		return connected;
	}

	/**
	 * Request fields go out in the order ClientWorker reads them: magic, type, nickname, device
	 * name, token. The reply decides the result: a wrong magic or type, or any read failure, gives
	 * false; otherwise the server's boolean is returned.
	 */
	private boolean authenticate() {
		boolean authenticated = true;
		try {
			/* request */
			output.writeUTF("RENDABEX"); // magic
			output.writeUTF("AUTH-REQ");
			output.writeUTF(service.getNickname());
			output.writeUTF(service.getDeviceName());
			output.writeUTF(authToken);
			output.flush();
		} catch (final IOException e) {
			Log.e("Client", "error sendind auth request");
			e.printStackTrace();
			authenticated = false;
		}

		try {
			final String magic = input.readUTF();
			final String responseType = input.readUTF();
			if (magic.equals("RENDABEX") && responseType.equals("AUTH-RLY")) {
				authenticated = input.readBoolean();
			} else {
				authenticated = false;
			}

		} catch (final IOException e) {
			e.printStackTrace();
			authenticated = false;
		}
		return authenticated;
	}

	@Override
	public final void halt() throws InterruptedException {
		running = false;
		try {
			if (socket != null) {
				// Closing unblocks a readUTF waiting in run's keep-alive loop; that read then
				// fails and the loop is left.
				socket.close();
			}
		} catch (final IOException e) {
			Log.e("Client", "error closing client socket on stop");
			e.printStackTrace();
		}
		super.halt();
	}

	/**
	 * The next KICK frame carries the new id.
	 */
	public final void setKickId(long id ) {
		kickId = id;
	}
	
	@Override
	public final void run() {
		try {
			final boolean connected = connect();
			if (!connected) {
				Log.e("Client", "give up after connection attempts - exiting client thread");
				running = false;
				final Message msg = service.newMessage();
				msg.what = 50;
				msg.sendToTarget();
			} else {
				try {
					input = new DataInputStream(socket.getInputStream());
					output = new DataOutputStream(socket.getOutputStream());
				} catch (final IOException e) {
					Log.e("Client", "error creating Rendabex client socket");
					e.printStackTrace();
				}
		
				// output stays null if creating the streams failed; the short-circuit then skips
				// authenticate and failure is reported.
				final boolean authenticated = output != null && authenticate();
				if (!authenticated) {
					Log.e("Client", "error authenticating client or server missing exiting client");
					final Message msg = service.newMessage();
					msg.what = 52;
					final Bundle bundle = new Bundle();
					bundle.putSerializable("client_ip", socket.getRemoteSocketAddress());
					msg.setData(bundle);
					msg.sendToTarget();
					running = false;
				} else {
					final Message msg = service.newMessage();
					msg.what = 51;
					final Bundle bundle = new Bundle();
					bundle.putSerializable("client_ip", socket.getRemoteSocketAddress());
					msg.setData(bundle);
					msg.sendToTarget();
				}
				// as long as conn ok active kick
				while (running) {
					try {
						// header
						try {
							output.writeUTF("RENDABEX"); // magic
							output.writeUTF("KICK");
							output.writeLong( kickId );
							output.flush();
						} catch (final IOException e) {
							Log.e("Client", "error sending keep-alive to server");
							e.printStackTrace();
						}
		
						// reply from server
						try {
							final String magic = input.readUTF();
							final String responseType = input.readUTF();
							if (magic.equals("RENDABEX")) {
								if (responseType.equals("ACK")) {
								}
							}
		
						} catch (final IOException e) {
							Log.e("Client", "error reading keep-alive ack");
							e.printStackTrace();
							running = false; // the connection is gone
						}
						Thread.sleep(2000);
					} catch (final InterruptedException e) {
						Log.e("Client", "interrupted while keep alive - exiting? " + running);
						e.printStackTrace();
					}
				}
			}
		} catch (final InterruptedException e) {
			Log.e("Client", "error client thread interrupted will exit if still running: running? = " + running);
			running = false;
			e.printStackTrace();
		}
	}
}
