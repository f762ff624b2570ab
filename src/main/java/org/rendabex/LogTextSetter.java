/*
 * A Runnable that writes a text, captured at construction, into the owner screen's usageText view
 * when it is run.
 */
package org.rendabex;

final class LogTextSetter implements Runnable {
	
	final WelcomeMonitorListener owner;
	private final String text; 
	LogTextSetter(final WelcomeMonitorListener monitoringListener, final String text) {
		owner = monitoringListener;
		this.text = text;
	}
	
	@Override
	public final void run() {
		owner.screen.usageText.setText( text );
	}
}
