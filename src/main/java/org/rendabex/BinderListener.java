/*
 * Callback that ServiceBinder invokes with the binder once a bound service connects.
 */
package org.rendabex;

import android.os.IBinder;

public interface BinderListener {
    void onBinderConnected(IBinder binder);
}
