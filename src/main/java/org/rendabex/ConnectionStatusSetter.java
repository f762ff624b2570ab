/*
 * A Runnable that writes a text, captured at construction, into the owner screen's devicesText
 * view when it is run.
 */
package org.rendabex;

final class ConnectionStatusSetter implements Runnable {

	private final String text;
	final WelcomeMonitorListener owner;
	
	ConnectionStatusSetter(final WelcomeMonitorListener monitoringListener,final String arg) {
		owner = monitoringListener;
		text = arg;
	}
	
	@Override
	public final void run() {
		owner.screen.devicesText.setText( text );
	}

}
