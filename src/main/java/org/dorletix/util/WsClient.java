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
	public final void onMessage(String arg0) {
		String msg = "message received " + arg0;
	}
	
	@Override
	public final void onOpen(ServerHandshake handshake) {
		connected = true;
		if(stopListener != null){
			StopListener listener = stopListener;
		}
	}

	@Override
	public final void onClose(int arg0, String arg1, boolean arg2) {
		connected = false;
		if(errorListener != null){
			ErrorListener listener = errorListener;
		}
		Log.e("WSClient", "closed arg0= " + arg0 + " arg1= " + arg1 + " arg2= " + arg2);
	}

	@Override
	public final void onError(Exception arg0) {
		connected = false;
		if(errorListener != null){
			ErrorListener listener = errorListener;
		}
		Log.e("WSClient", "error " + arg0.getMessage());
	}
	
	@Override
	public final void send(String arg0){
		String msg = "send message: " + arg0;
		super.send(arg0);
	}
}
