/*
 * Runnable that redraws the welcome screen's role controls for one MonitorRole: the main button,
 * the two switch buttons and three labels. run looks up the views by id on each call and picks one
 * of three layouts through a mapped number. For customer and idle it also blanks the screen's
 * usage and device texts. It always ends by calling showMessage(null).
 */
package org.rendabex;

import android.widget.ImageButton;
import android.widget.TextView;

import org.rendabex.monitor.MonitorRole;

final class RoleViewSwitcher implements Runnable
{
	/**
	 * Maps each MonitorRole ordinal to a case number of the switch in run; it is built on first
	 * use and shared by every instance.
	 */
	private static int[] roleOrdinalCache = null;

	final WelcomeScreen screen;
	
	private final MonitorRole role;

    RoleViewSwitcher( WelcomeScreen screen, MonitorRole role )
    {
    	this.screen = screen;
    	this.role = role;
    }

	private static int[] roleOrdinals()
	{
		int[] ordinals = RoleViewSwitcher.roleOrdinalCache;
		
		if ( ordinals == null )
		{
			// Entries start at 0, so a role not assigned below matches no case; run then changes
			// no views but still calls showMessage(null).
			ordinals = new int[ MonitorRole.values().length ];
			
			try
			{
				// Each assignment has its own try, so a NoSuchFieldError for one constant still
				// leaves the others set.
				ordinals[MonitorRole.CUSTOMER.ordinal()] = 2;
			}
			catch ( NoSuchFieldError e ) {}
			
			try
			{
				ordinals[MonitorRole.IDLE.ordinal()] = 3;
			}
			catch ( NoSuchFieldError e ) {}
			
			try
			{
				ordinals[MonitorRole.PROVIDER.ordinal()] = 1;
			}
			catch ( NoSuchFieldError e ) {}
			
			RoleViewSwitcher.roleOrdinalCache = ordinals;
		}
		
		return ordinals;
	}
    
    @Override
    public final void run()
    {
        ImageButton mainButton = (ImageButton)this.screen.findViewById( R.id.rendabexBtn );
        ImageButton customerButton = (ImageButton)this.screen.findViewById( R.id.switch_customer_idle );
        ImageButton providerButton = (ImageButton)this.screen.findViewById( R.id.switch_provider_idle );
        
        TextView statusText = (TextView)this.screen.findViewById( R.id.status_txt );
        TextView customerText = (TextView)this.screen.findViewById( R.id.switch_customer_txt );
        TextView providerText = (TextView)this.screen.findViewById( R.id.switch_provider_txt );
        
        // The switch works on the mapped number, not the raw ordinal, so reordering the
        // MonitorRole constants does not change which layout a role gets.
        switch ( roleOrdinals()[this.role.ordinal()] )
        {
        	case 1:
	            mainButton.setImageResource( R.drawable.rendabex_provider );
	            providerButton.setImageResource( R.drawable.rendabex_idle_small );
	            customerButton.setImageResource( R.drawable.rendabex_customer_small );
	            
	            statusText.setText( R.string.notif_provider );
	            providerText.setText( R.string.idle );
	            customerText.setText( R.string.connect );
	            break;
	        
        	// The customer and idle layouts clear the usage and device texts, while the provider
        	// layout leaves them as they are.
        	case 2:
                mainButton.setImageResource( R.drawable.rendabex_customer );
                providerButton.setImageResource( R.drawable.rendabex_provider_small );
                customerButton.setImageResource( R.drawable.rendabex_idle_small );
                
	            statusText.setText( R.string.notif_customer );
	            providerText.setText( R.string.share );
	            customerText.setText( R.string.idle );
	            
	            this.screen.usageText.setText( "" );
                this.screen.devicesText.setText( "" );
	            break;
        	
        	case 3:
                mainButton.setImageResource( R.drawable.rendabex_idle );
                providerButton.setImageResource( R.drawable.rendabex_provider_small );
                customerButton.setImageResource( R.drawable.rendabex_customer_small );
                
	            statusText.setText( R.string.notif_idle );
	            providerText.setText( R.string.share );
	            customerText.setText( R.string.connect );
	            
	            this.screen.usageText.setText( "" );
                this.screen.devicesText.setText( "" );
	            break;
        }
        
        this.screen.showMessage( null );
    }
}
