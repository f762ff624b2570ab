/*
 * Plain holder, filled field by field by WifiConnector.getConnectionInfo with one read of each.
 */
package org.dorletix.wifi;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

/**
 * The Wi-Fi connection and its DHCP lease, as the device reports them.
 */
public final class ConnectionInfo {
	public WifiInfo wifiInfo;
	public DhcpInfo dhcpInfo;
}
