/*
 * Base for the app's long-running services: it runs them in the foreground behind a notification
 * that opens WelcomeScreen, and it passes lifecycle events to subclasses. onCreate shows the idle
 * notification before calling onServiceStart, and onDestroy removes it before calling
 * onServiceStop. Binding is handed to the subclass through createBinder.
 */
package org.rendabex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ServiceAdapter
  extends Service
{
  public abstract IBinder createBinder();
  
  protected final void showNotification(int icon, String msg)
  {
    Notification notif = new Notification(icon, msg, System.currentTimeMillis());
    
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, WelcomeScreen.class), 0);
    
    notif.setLatestEventInfo(this, getText(R.string.notif_title), msg, contentIntent);
    
    // The user cannot swipe the notification away.
    notif.flags |= Notification.FLAG_NO_CLEAR;
    
    // R.string.notif_title also serves as the notification id, and onDestroy cancels that same id.
    // A later call with a new icon or message therefore replaces the shown notification instead of
    // adding a second one.
    startForeground(R.string.notif_title, notif);
  }
  
  public abstract void onServiceStart();
  
  public abstract void onServiceStop();
  
  public IBinder onBind(Intent intent)
  {
    return createBinder();
  }
  
  public void onCreate()
  {
    // The notification is shown first, so the service is already in the foreground when the
    // subclass starts its work.
    showNotification(R.drawable.icon_idle, getString(R.string.notif_idle));
    
    onServiceStart();
  }
  
  public void onDestroy()
  {
    ((NotificationManager)getSystemService("notification")).cancel(R.string.notif_title);
    stopForeground(true);
    
    // The subclass stop hook runs only after the notification is gone.
    onServiceStop();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The system recreates the service after killing it.
    return START_STICKY;
  }
}
