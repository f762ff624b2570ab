/*
 * Watches battery-changed broadcasts and posts a message to the service handler only when the
 * level crosses the stored threshold: what 10 when it drops below and 11 when it comes back up,
 * each with the level in arg1 and the threshold in arg2. The lowBattery flag remembers which side
 * was last reported, so repeated broadcasts on the same side post nothing. start registers the
 * receiver on the service and stop unregisters it.
 */
package org.rendabex.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;

public class BatteryMonitor extends BroadcastReceiver {
	private int threshold;
	private Boolean lowBattery = false;
	
	private MonitorService service;
	
	public BatteryMonitor(MonitorService service) {
		this.service = service;		
		
		SharedPreferences prefs = this.service.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		threshold = prefs.getInt("SettingsBattery", 50);
	}

	public final void start() {
		service.registerReceiver(this, 
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public final void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
	public final void stop() {
		service.unregisterReceiver(this);
	}

	public final boolean isBatteryOk() {
		return !lowBattery;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = service.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// The threshold is read again from preferences on every broadcast, so a value passed to
		// setThreshold lasts only until the next broadcast.
		threshold = prefs.getInt("SettingsBattery", 50);
		
		int currentLevel = intent.getIntExtra("level", 0);
		
		// Example with threshold 50: level 49 posts 10 once, later levels below 50 post nothing,
		// and level 50 posts 11.
		if (currentLevel < threshold && !lowBattery) {
			lowBattery = true;
			Message notification = service.newMessage();
			// battery dropped below the threshold
			notification.what = 10;
			notification.arg1 = currentLevel;
			notification.arg2 = threshold;
			notification.sendToTarget();
		}
		else if (currentLevel >= threshold && lowBattery) {
			lowBattery = false;
			Message notification = service.newMessage();
			// battery back above the threshold
			notification.what = 11;
			notification.arg1 = currentLevel;
			notification.arg2 = threshold;
			notification.sendToTarget();
		}
	}
}
