/*
 * Holds the two cap flags that isWithinCaps reads and runs UsageCheckTask on its own Handler:
 * first 100 ms after start, then every interval milliseconds (5000), because the task posts itself
 * again. Both flags start false, so isWithinCaps is false until a check finds usage within both
 * caps.
 */
package org.rendabex.monitor;

import android.content.Context;
import android.os.Handler;

public final class UsageCapMonitor {
	MonitorService service;
	Context context;
	Handler handler;
	private Runnable task;
	
	boolean rendabexCapOk;
	boolean cellCapOk;
	
	int interval;

	protected UsageCapMonitor(Context context, MonitorService service) {
		this.context = context;
		this.service = service;
		interval = 5000;
		handler = new Handler();
		task = null;
		rendabexCapOk = false;
		cellCapOk = false;
	}

	public final void start() {
		// A second start while a task is pending does nothing. After stop, start builds a new task
		// whose last-seen totals begin at zero.
		if (task == null) {
			task = new UsageCheckTask(this);
			handler.postDelayed(task, 100);
		}
	}

	public final void stop() {
		if (task != null) {
			handler.removeCallbacks(task);
			task = null;
		}
	}

	public final boolean isWithinCaps() {
		return rendabexCapOk && cellCapOk;
	}
}
