/*
 * Holds the live-monitor URI and an enabled flag. send starts a separate MonitorSender thread for
 * each message, so callers never block, and does nothing when the flag is off.
 */
package org.dorletix.rendabex.connection;

import java.net.InetAddress;
import java.net.URI;

public final class LiveMonitorLink {
	protected org.dorletix.util.WsClient connection;
	protected InetAddress address;
	protected URI uri;
	protected boolean active;

	protected LiveMonitorLink(final URI theLiveMonitor, final boolean enabled) {
		uri = theLiveMonitor;
		active = enabled;
	}

	public final void send(final String arg) {
		if (active) {
			new MonitorSender( this, arg ).launch() ;
		}
	}
}
