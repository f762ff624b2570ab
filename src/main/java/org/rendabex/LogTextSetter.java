package org.rendabex;

final class LogTextSetter implements Runnable {
	
	final WelcomeMonitorListener owner;
	private final String _text; 
	LogTextSetter(final WelcomeMonitorListener monitoringListener, final String text) {
		owner = monitoringListener;
		_text = text;
	}
	
	@Override
	public final void run() {
		owner.screen.usageText.setText( _text );
	}
}
