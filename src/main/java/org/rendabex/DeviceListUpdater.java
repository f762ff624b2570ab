/*
 * Runnable that rebuilds the screen's device text from its devices list: a heading, then one line
 * per device with its MAC, a colon and spaces, and its IP.
 */
package org.rendabex;

import java.util.ArrayList;

import org.rendabex.monitor.DeviceInfo;

final class DeviceListUpdater implements Runnable
{
	final WelcomeScreen screen;
    
    DeviceListUpdater( WelcomeScreen screen )
    {
    	this.screen = screen;
    }
    
    @Override
    public final void run()
    {
        String info = "";
        // An empty list sets the text to empty, which clears any earlier list.
        if ( this.screen.devices.size() > 0 )
        {
            info = info + "Devices Connected:\n";
            for ( DeviceInfo device : (ArrayList<DeviceInfo>)this.screen.devices )
            {
                info = info + device.mac + ":   " + device.ip + "\n";
            }
        }
        this.screen.devicesText.setText( info );
    }
}
