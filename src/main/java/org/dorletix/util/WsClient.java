package org.dorletix.util;

import android.util.Log;

import java.net.URI;

public final class WsClient extends org.a.a.a_2{
	static final URI SERVER_URI = URI.create("ws://relay.example:8888/ws");
	protected StopListener stopListener;
	protected ErrorListener errorListener;
	protected boolean connected = false;
	
	public WsClient() {
		this(SERVER_URI);
	}
	
	private WsClient(URI server) {
		super(server);
	}
	
	@Override
	public final void b(String arg0) {
		String msg = "message received " + arg0;
	}
	
	@Override
	public final void a() {
		connected = true;
		if(stopListener != null){
			StopListener listener = stopListener;
		}
	}

	@Override
	public final void a(int arg0, String arg1, boolean arg2) {
		connected = false;
		if(errorListener != null){
			ErrorListener listener = errorListener;
		}
		Log.e("WSClient", "closed arg0= " + arg0 + " arg1= " + arg1 + " arg2= " + arg2);
	}

	@Override
	public final void a(Exception arg0) {
		connected = false;
		if(errorListener != null){
			ErrorListener listener = errorListener;
		}
		Log.e("WSClient", "error " + arg0.getMessage());
	}
	
	@Override
	public final void a(String arg0){
		String msg = "send message: " + arg0;
		super.a(arg0);
	}
}
