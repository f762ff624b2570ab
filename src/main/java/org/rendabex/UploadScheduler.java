/*
 * Arms and cancels a repeating alarm that broadcasts to UploadAlarmBroadcastReceiver, first 3
 * seconds after start and then every 10 minutes.
 */
package org.rendabex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class UploadScheduler {
    
    private int intervalMillis;
    private Context context;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public UploadScheduler(Context appContext) {
        context = appContext;
        intervalMillis = 10 * 60 * 1000;
        alarmManager = null;
        pendingIntent = null;
    }

    public final void start() {
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UploadAlarmBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so a
        // second start replaces the alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstIn = System.currentTimeMillis() + (3 * 1000);
        // RTC alarms do not wake a sleeping device; they fire once it wakes.
        alarmManager.setRepeating(AlarmManager.RTC, firstIn, intervalMillis, pendingIntent);
    }

    public final void stop() {
        // Valid only after start, since both fields are null before it.
        alarmManager.cancel(pendingIntent);
        alarmManager = null;
        pendingIntent = null;
    }
    
}
