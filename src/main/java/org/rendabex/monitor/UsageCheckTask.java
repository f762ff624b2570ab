/*
 * One usage check, repeated on the UsageCapMonitor handler. It adds mobile traffic since the last
 * pass to UsageDatabase, works out the month in which the current billing cycle began, and
 * compares provided and cell usage with the caps from Settings. It posts a message when either cap
 * state flips or a usage total changes, then schedules itself again. The traffic counters are
 * saved in the RendabexDataMonitor preferences, while the last reported totals live in fields.
 */
package org.rendabex.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Message;

import java.util.Calendar;

final class UsageCheckTask implements Runnable {

	final UsageCapMonitor monitor;
	private long lastRendabexTotal;
	private long lastCellTotal;

	UsageCheckTask(UsageCapMonitor owner) {
		this.monitor = owner;
		lastRendabexTotal = 0;
		lastCellTotal = 0;
	}
	
	@Override
	public void run() {
		SharedPreferences prefs = monitor.context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Defaults: billing day 20, a 3 GiB provided cap (3221225472 bytes) and a 5 GiB cell cap
		// (5368709120 bytes).
		int day = prefs.getInt("SettingsBillingCycle", 20);
		long rendabexCap = prefs.getLong("SettingsRendabexCap", 3L * 1024 * 1024 * 1024);
		long cellCap = prefs.getLong("SettingsDataCap", 5L * 1024 * 1024 * 1024);
		
		Calendar current = Calendar.getInstance();
		int currentYear = current.get(Calendar.YEAR);
		int currentMonth = current.get(Calendar.MONTH) + 1;
		
		// before the billing day the cycle started in the previous month
		if (current.get(Calendar.DAY_OF_MONTH) < day) {
			currentMonth--;
			if (currentMonth == 0) {
				currentMonth = 12;
				currentYear--;
			}
		}
		
		UsageDatabase usageDb = 
			UsageDatabase.getInstance(monitor.context);
		org.rendabex.UsageDatabase rendabexDb = org.rendabex.UsageDatabase.getInstance(monitor.context);
		
		SharedPreferences data = monitor.context.getSharedPreferences("RendabexDataMonitor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		long lastTx = data.getLong("PreviousTxRecord", 0);
		long lastRx = data.getLong("PreviousRxRecord", 0);
		
		long currentTx = TrafficStats.getMobileTxBytes();
		long currentRx = TrafficStats.getMobileRxBytes();

		// If either counter is below its saved value, as happens when the counters restart from
		// zero, this pass adds nothing. Example: saved tx 1000 and rx 5000, current 1500 and 7000,
		// adds 500 + 2000 = 2500.
		if (currentRx < lastRx || currentTx < lastTx) {
		}
		else {
			usageDb.addUsage((currentTx - lastTx) + (currentRx - lastRx));
		}
		// remember the counters for the next run
		editor.putLong("PreviousTxRecord", currentTx);
		editor.putLong("PreviousRxRecord", currentRx);
		editor.commit();
		
		// Both totals come from rendabexDb starting at the cycle's year, month and day.
		// currentCellUsage feeds only the change message below, while the cell cap uses usageDb.
		long currentRendabexUsage = rendabexDb.providedBytesOnDay(currentYear, currentMonth, day);
		long currentCellUsage = rendabexDb.consumedBytesOnDay(currentYear, currentMonth, day);
		
		// Posts 40 when provided usage goes over the cap and 41 when it is back at or under it,
		// with the usage under rendabex_cap. Because the flag starts false, the first pass within
		// the cap posts 41.
		if (currentRendabexUsage > rendabexCap && monitor.rendabexCapOk) {
			monitor.rendabexCapOk = false;
			
			Message quota = monitor.service.newMessage();
			quota.what = 40;
			Bundle capData = new Bundle();
			capData.putLong("rendabex_cap", currentRendabexUsage);
			quota.setData(capData);
			quota.sendToTarget();
		}
		else if (currentRendabexUsage <= rendabexCap && !monitor.rendabexCapOk) {
			monitor.rendabexCapOk = true;
			
			Message quota = monitor.service.newMessage();
			quota.what = 41;
			Bundle capData = new Bundle();
			capData.putLong("rendabex_cap", currentRendabexUsage);
			quota.setData(capData);
			quota.sendToTarget();
		}
		
		long cellUsage = usageDb.getUsageSinceDay(day);
		
		// The cell cap flips post 12 and 13 with the usage under cell_cap. These are the same what
		// values ConnectivityMonitor uses for its state messages.
		if (cellUsage > cellCap && monitor.cellCapOk) {
			monitor.cellCapOk = false;
			Message quota = monitor.service.newMessage();
			Bundle capData = new Bundle();
			quota.what = 12;
			capData.putLong("cell_cap", cellUsage);
			quota.setData(capData);
			quota.sendToTarget();
		}
		else if (cellUsage <= cellCap && !monitor.cellCapOk) {
			monitor.cellCapOk = true;
			Message quota = monitor.service.newMessage();
			Bundle capData = new Bundle();
			quota.what = 13;
			capData.putLong("cell_cap", cellUsage);
			quota.setData(capData);
			quota.sendToTarget();
		}

		// Both last totals start at 0, so the first pass posts 35 for any non-zero usage. Both
		// changes post 35 with no data, so a single pass can post it twice.
		if (currentRendabexUsage != lastRendabexTotal) {
			lastRendabexTotal = currentRendabexUsage;
			Message rendabexUsage = monitor.service.newMessage();
			rendabexUsage.what = 35;
			rendabexUsage.sendToTarget();
		}
		
		if (currentCellUsage != lastCellTotal) {
			lastCellTotal = currentCellUsage;
			Message cellUsageMessage = monitor.service.newMessage();
			cellUsageMessage.what = 35;
			cellUsageMessage.sendToTarget();
		}
		
		// reschedule
		monitor.handler.postDelayed(this, monitor.interval);
	}
}
