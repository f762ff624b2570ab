/*
 * Runnable that asks the screen's monitor service for its role and devices, then passes them to
 * WelcomeScreen.updateMode and formatDevices.
 */
package org.rendabex;

import android.os.RemoteException;
import android.util.Log;

final class RoleViewUpdater implements Runnable
{
	final WelcomeScreen screen;
    
    RoleViewUpdater( WelcomeScreen screen )
    {
    	this.screen = screen;
    }
    
    @Override
    public final void run()
    {
        try
        {
            WelcomeScreen.updateMode( this.screen, this.screen.monitorService.getRole() );
            this.screen.devicesText.setText( WelcomeScreen.formatDevices( this.screen.monitorService.getDevices() ) );
        }
        catch ( RemoteException e )
        {
            Log.e( "Rendabex:WelcomeScreen", "error getting monitor role and updating ui" );
        }
    }
}
