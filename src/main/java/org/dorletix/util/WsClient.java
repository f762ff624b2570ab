/*
 * A WebSocket client that tracks only whether it is connected. It sets the flag true when the
 * handshake completes and false on any close or error, logging both. Incoming messages are
 * ignored, and send passes text straight to the library. The no-argument constructor connects to
 * the fixed SERVER_URI.
 */
package org.dorletix.util;

import android.util.Log;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

public final class WsClient extends org.java_websocket.client.WebSocketClient{
	static final URI SERVER_URI = URI.create("ws://relay.example:8888/ws");
	protected StopListener stopListener;
	protected ErrorListener errorListener;
	protected boolean connected = false;
	
	public WsClient() {
		this(SERVER_URI);
	}
	
	public WsClient(URI server) {
		super(server);
	}
	
	@Override
	public final void onMessage(String message) {
	}
	
	@Override
	public final void onOpen(ServerHandshake handshake) {
		connected = true;
	}

	@Override
	public final void onClose(int code, String reason, boolean remote) {
		connected = false;
		Log.e("WSClient", "closed code= " + code + " reason= " + reason + " remote= " + remote);
	}

	@Override
	public final void onError(Exception ex) {
		connected = false;
		Log.e("WSClient", "error " + ex.getMessage());
	}
	
	@Override
	public final void send(String text){
		super.send(text);
	}
}
