/*
 * Runs the monitoring service. It builds the worker looper and the Engine-backed handler, then the
 * battery, connectivity, upload and usage monitors, and tears them down again on stop. It holds
 * the current role: setMode swaps the auth server or client and tells listeners about the change.
 * It also keeps a device list keyed by MAC and forwards usage, device and hotspot events to the
 * registered MonitorListener objects. isHealthy combines battery, connection and usage-cap state.
 */
package org.rendabex.monitor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.rendabex.Engine;
import org.rendabex.ConnectionManager;
import org.rendabex.R;
import org.rendabex.ServiceAdapter;
import org.rendabex.UploadScheduler;
import org.dorletix.rendabex.connection.AuthClient;
import org.dorletix.rendabex.connection.AuthServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the monitors and a worker-thread handler. Monitors get Messages from newMessage and send
 * them to the Engine on that thread.
 */
public class MonitorService extends ServiceAdapter {
	protected MonitorRole mode;
	
	protected BatteryMonitor batteryMonitor;
	protected ConnectivityMonitor connectivityMonitor;
	protected UsageCapMonitor usageMonitor;
	protected UploadScheduler uploadScheduler;
	
	protected Engine engine;
	protected HandlerThread workerThread;
	protected Handler handler;
	
	protected AuthClient authClient;				// if customer, stores client info
	protected AuthServer authServer;				// if provider, stores server info
	
	/**
	 * Holds DeviceInfo entries; it is created in onServiceStart, and addDevice keeps at most one
	 * entry per MAC.
	 */
	protected ArrayList devices;
	protected ConnectionManager connectionManager;
	/**
	 * Created in onServiceStart; every notify method casts it to a list of MonitorListener before
	 * iterating.
	 */
	ArrayList listeners;
	
	/**
	 * Returned from createBinder; it is built during field initialization with this service.
	 */
	private final MonitorApiStub binder = 
		new MonitorApiBinder(this);

	/**
	 * The Message targets the worker handler, so sendToTarget makes the Engine handle it on the
	 * worker thread. handler is null until onServiceStart runs, so calling this earlier throws
	 * NullPointerException.
	 */
	public final Message newMessage() {
		return handler.obtainMessage();
	}
	
	/**
	 * Returns the result of Handler.postDelayed, which is false when the runnable could not be
	 * queued, for example after the worker looper has quit.
	 */
	public final boolean postCallback(Runnable runnable, long delayMillis) {
		return handler.postDelayed(runnable, delayMillis);
	}
	
	public final void removeCallback(Runnable runnable) {
		// The null check lets this be called before onServiceStart without failing.
		if (handler != null)
			handler.removeCallbacks(runnable);
	}
	
	/**
	 * Returns false while any monitor is missing. Otherwise it returns true only when the battery
	 * is not low, the connection is usable and both usage caps hold. The cap flags start false, so
	 * the result stays false until the first usage check finds usage within both caps.
	 */
	public final boolean isHealthy() {
		boolean isHealthy = false;
		
		if (batteryMonitor == null || connectivityMonitor == null || usageMonitor == null) {
			return isHealthy;
		}
		else {		
			if (batteryMonitor.isBatteryOk() && connectivityMonitor.isConnectionUsable() && usageMonitor.isWithinCaps()) {
				isHealthy = true;
			}
				
		}
		return isHealthy;
	}

	public final void notifyCustomerGiveUp() {
		for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
        	// Each listener has its own try, so one RemoteException is logged and the remaining
        	// listeners are still notified.
        	try {
        		listener.onCustomerGiveUp();
        	}
        	catch (RemoteException e) {
        		Log.e("Rendabex:MonitorService", "error changing to customer - giving up connection attempts");
        	}
        }
	}
	
	public final void notifyRendabexUsage(long bytesProvided, long bytesConsumed) {
		// Here one try wraps the whole loop, so the first RemoteException skips every listener
		// after it.
		try {
			for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
				listener.onRendabexUsage(bytesProvided, bytesConsumed);
			}
		}
		catch (RemoteException e) {
			Log.e("Rendabex:MonitorService", "error error sending data used by rendabex clients to monitor listeners");
		}
	}
	
	public final void notifyWifiUsage(long bytesProvided, long bytesConsumed) {
		try {
			// The auth client gets the combined byte count; for example, 1000 provided and 500
			// consumed pass 1500.
			if (authClient != null)
				authClient.setKickId(bytesProvided + bytesConsumed);
			
        	for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
        		listener.onWifiUsage(bytesProvided, bytesConsumed);
        	}
        }
        catch (RemoteException e) {
        	Log.e("Rendabex:MonitorService", "error sending wifi data used to monitor listeners");
        }        
	}
	
	public final void notifyWifiData(HashMap data) {
		// The map becomes one JSON object whose string form goes to every listener through
		// onHotspotClients.
		JSONObject freeNetworks = new JSONObject(data);
		try {
			for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
				listener.onHotspotClients(freeNetworks.toString());
			}
		}
		catch (RemoteException e) {
			Log.e("Rendabex:MonitorService", "error sending wifi data used to monitor listeners");
		}
	}
	
	/**
	 * Auth objects are stopped in IDLE, and a new one stops the one it replaces.
	 */
	public final void setMode(MonitorRole mode) {
		this.mode = mode;
		
		switch (this.mode) {
			case PROVIDER:
				// provide mode
				this.showNotification(R.drawable.icon_provider, getString(R.string.notif_provider));

				stopAuth(authServer);
				authServer = new AuthServer(this);
				authServer.launch();
				
				break;
			case CUSTOMER:
				// customer mode
				this.showNotification(R.drawable.icon_consumer, getString(R.string.notif_customer));
				
				// Reads the gateway address from the connection manager when customer mode is entered.
				stopAuth(authClient);
				authClient = new AuthClient(this, connectionManager.getGatewayAddress());
				authClient.launch();
				
				break;
			case IDLE:
				// idle mode
				this.showNotification(R.drawable.icon_idle, getString(R.string.notif_idle));
				
				// A field is cleared only when halt returns normally; after an
				// InterruptedException the old reference stays in place.
				if (authClient != null) {
					try {
						authClient.halt();
						authClient = null;
					}
					catch (InterruptedException e) {
						Log.e("Rendabex:MonitorService", "error stopping auth client");
						e.printStackTrace();
					}
				}
				if (authServer != null) {
					try {
						authServer.halt();
						authServer = null;
					} 
					catch (InterruptedException e) {
						Log.e("Rendabex:MonitorService", "error stopping auth server and its worker threads");
						e.printStackTrace();
					}
				}
				break;
		}

        // PROVIDER calls onProviderMode, CUSTOMER onCustomerMode and IDLE onIdleMode. One RemoteException
        // ends the loop for the remaining listeners.
        Iterator it = listeners.iterator();
        try {
        	while (it.hasNext()) {
        		switch (this.mode) {
        			case PROVIDER:
        				((MonitorListener)it.next()).onProviderMode();
        				break;
        			case CUSTOMER:
        				((MonitorListener)it.next()).onCustomerMode();
        				break;
        			case IDLE:
                		((MonitorListener)it.next()).onIdleMode();
                		break;
        		}
        	}
        }
        catch (RemoteException e) {
        	Log.e("Rendabex:MonitorService", "error changing state and notifying monitor listeners");
        }
	}
	
	/**
	 * Searches the list for the MAC. When it is already present, the stored IP is kept and no
	 * listener hears about it. A new entry starts with lastSeen 0, and each listener is notified
	 * in its own try.
	 */
	public final void addDevice(String mac, String ip) {
		boolean found = false;
		for (Iterator iter = devices.iterator(); iter.hasNext();) {
			DeviceInfo device = (DeviceInfo) iter.next();
			if (device.mac.equals(mac)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			DeviceInfo device = new DeviceInfo();
			device.mac = mac;
			device.ip = ip;
			device.lastSeen = 0;
			devices.add(device);
			
			for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
    			try {
    				listener.onDeviceAdded(device.mac, device.ip);
    			}
    			catch (RemoteException e) {
    				Log.e("Rendabex:MonitorService", "error updating ui for new consumer added");
    			}
    		}
		}
	}
	
	/**
	 * Removes the first entry with a matching MAC and reports its stored IP to listeners; an
	 * unknown MAC changes nothing and notifies nobody.
	 */
	public final void removeDevice(String mac) {
		DeviceInfo removed = null;
		boolean found = false;
		for (Iterator iter = devices.iterator(); iter.hasNext();) {
			DeviceInfo device = (DeviceInfo) iter.next();
			if (device.mac.equals(mac)) {
				found = true;
				removed = device;
				break;
			}
		}
		if (found) {
			devices.remove(removed);
			
			for (MonitorListener listener : (ArrayList<MonitorListener>)listeners) {
    			try {
    				listener.onDeviceRemoved(removed.mac, removed.ip);
    			}
    			catch (RemoteException e) {
    				Log.e("Rendabex:MonitorService", "error updating ui for new consumer added");
    			}
    		}
		}
	}
	
	/**
	 * Each device becomes an object with mac and ip only, leaving out lastSeen. A failed put is
	 * logged and the partly filled object is still added, and an empty list gives "[]".
	 */
	final String getDevicesJson() {
		JSONArray dev = new JSONArray();
		for (Iterator iter = devices.iterator(); iter.hasNext();) {
			DeviceInfo device = (DeviceInfo) iter.next();
			JSONObject connected = new JSONObject();
			try {
				connected.put("mac", device.mac);
				connected.put("ip", device.ip);
			}
			catch (JSONException e) {
				Log.e("Rendabex:MonitorService", "error populating devices json");
			}
			dev.put(connected);
		}
		return dev.toString();

	}
	
	public final String getCarrierName() {
		return connectivityMonitor.getOperatorName();
	}
	
	public final String getCarrierCode() {
		return connectivityMonitor.getOperatorCode();
	}
	
	public final AuthServer getAuthServer() {
		return authServer;
	}
	
	public final String getProviderName() {
		return connectionManager.getProviderName();
	}
	
	public final String getDeviceName() {
		return connectionManager.getCustomerName();
	}
	
	public final String getNickname() {
		SharedPreferences prefs = this.getSharedPreferences("Settings", MODE_PRIVATE);
		return prefs.getString("Nickname", "User");
	}
	
	public final boolean isExperimentEnabled() {
		SharedPreferences prefs = this.getSharedPreferences("Settings", MODE_PRIVATE);
		return prefs.getBoolean("Experiment", true);
	}
	
	public final URI getExperimentUri() {
		SharedPreferences prefs = this.getSharedPreferences("Settings", MODE_PRIVATE);
		// URI.create throws IllegalArgumentException if the stored string is not a valid URI.
		return URI.create(prefs.getString("ExperimentUrl", "ws://experiment.example:8888/ws"));
	}
	
	@Override
	public final IBinder createBinder() {
		return binder;
	}

	@Override
	public final void onServiceStart() {
		// listeners and the handler must exist before the monitors are built, because the
		// ConnectivityMonitor constructor posts a message at once.
		mode = MonitorRole.IDLE;
		listeners = new ArrayList<MonitorListener>();

		// Create worker thread.
		workerThread = new HandlerThread("MonitorHandler");
		workerThread.start();
		
		connectionManager = new ConnectionManager(this);
		engine = new Engine(this, connectionManager);
		// The Engine serves as the handler's callback, so every message posted through newMessage
		// reaches the Engine on the worker thread.
		handler = new Handler(workerThread.getLooper(), engine);

		// start the monitors.
        batteryMonitor = new BatteryMonitor(this);
        batteryMonitor.start();
        connectivityMonitor = new ConnectivityMonitor(this);
        connectivityMonitor.start();
        
        uploadScheduler = new UploadScheduler(this);
        uploadScheduler.start();
        
        // UsageCapMonitor creates its own Handler with no looper argument, which binds it to the
        // thread running onServiceStart rather than to the worker thread.
        usageMonitor = new UsageCapMonitor(this, this);
        usageMonitor.start();
		
		devices = new ArrayList();
		
		authClient = null;
		authServer = null;
		
		// The Engine starts only after the handler is bound to it on the worker looper, and after
		// the monitors and the auth fields, since it may start provider mode at once.
		engine.start();
		
		return;
	}

	@Override
	public final void onServiceStop() {
		// The worker looper quits first, so queued messages are dropped and messages the monitors
		// post after this point are not handled.
		workerThread.quit();
        batteryMonitor.stop();
        connectivityMonitor.stop();
        uploadScheduler.stop();
        usageMonitor.stop();
        // The session's auth server or client ends with the service.
        stopAuth(authServer);
        stopAuth(authClient);
        
        return;
	}
	
	/**
	 * Ignores a null task and logs an InterruptedException from halt; it never clears the caller's
	 * field, so onServiceStop leaves both auth references in place.
	 */
	private static void stopAuth(org.dorletix.util.StoppableTask auth) {
		if (auth != null) {
			try {
				auth.halt();
			}
			catch (InterruptedException e) {
				Log.e("Rendabex:MonitorService", "error stopping auth server or client");
				e.printStackTrace();
			}
		}
	}
}
