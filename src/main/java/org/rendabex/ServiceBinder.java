/*
 * Binds to services in this app's own package through one shared ServiceConnection and hands each
 * connected binder to the listeners registered for that service. Listeners are keyed by the
 * service string given to bind, which is also the Intent action. onServiceConnected looks them up
 * by the connected component's class name, so the two must match for any listener to be called.
 * isRunning checks the system's list of running services separately.
 */
package org.rendabex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

public final class ServiceBinder implements ServiceConnection {
    /**
     * Maps a service name to an ArrayList of BinderListener.
     */
    private HashMap listenersByService = new HashMap();
    /**
     * Maps a service name to Boolean true after a successful bind.
     */
    private HashMap boundByService = new HashMap();
    private boolean found = false;
    
    public final void unbind(String service, Context context) {
        // A service that was never bound counts as not bound, so unbind then does nothing.
        boolean bound = boundByService.containsKey(service) ? ((Boolean) boundByService.get(service)).booleanValue() : false;
        if (bound) {
            context.unbindService(this);
            // the one shared connection is unbound from every service at once
            boundByService.clear();
        }
    }

    public final void bind(String service, BinderListener listener, Context context) {
        // Flags 0 omit BIND_AUTO_CREATE, so this bind does not create the service itself.
        boolean bound = context.bindService(new Intent(service).setPackage(context.getPackageName()), this, 0);
        // A failed bind registers no listener. A listener is kept once, however often it binds.
        if (bound) {
            boundByService.put(service, Boolean.valueOf(bound));
            if (listenersByService.containsKey(service)) {
                if (!((ArrayList)listenersByService.get(service)).contains(listener))
                    ((ArrayList)listenersByService.get(service)).add(listener);
                return;
            }
            ArrayList list = new ArrayList();
            list.add(listener);
            listenersByService.put(service, list);
        }
    }
    
    // Each call scans until it finds the service.
    public final boolean isRunning(String className, Context context) {
        boolean result = false;
        Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext() && !result) {
            if (iterator.next().service.getClassName().equals(className)) {
                result = true;
            }
        }
        // Holds the result of the most recent call.
        found = result;
        return found;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        String serviceName = name.getClassName();
        if (listenersByService.containsKey(serviceName)) {
            ListIterator iterator = ((ArrayList)listenersByService.get(serviceName)).listIterator();
            while (iterator.hasNext()) {
                ((BinderListener)iterator.next()).onBinderConnected(service);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        String serviceName = name.getClassName();
        // A disconnect drops all listeners for that service; each must call bind again to be
        // notified after a reconnect.
        if (listenersByService.containsKey(serviceName)) {
            ((ArrayList)listenersByService.get(serviceName)).clear();
        }
    }
}
