/*
 * Runnable that keeps one state value and, when run, passes it with its screen to
 * WelcomeScreen.updateCredit.
 */
package org.rendabex;

final class ViewStateUpdater implements Runnable
{
	final WelcomeScreen screen;
	
	private final int state;
	
    ViewStateUpdater( WelcomeScreen screen, int state )
    {
    	this.screen = screen;
    	this.state = state;
    }
    
    @Override
    public final void run()
    {
        WelcomeScreen.updateCredit( this.screen, this.state );
    }
}
