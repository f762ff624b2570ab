/*
 * Plain record of one connected device: MAC, IP, last-seen time.
 */
package org.rendabex.monitor;

public final class DeviceInfo {
	public String mac;		// mac address
	public long lastSeen;
	public String ip;
}
