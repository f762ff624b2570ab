/*
 * Receives Wi-Fi byte counts for the connected network on each monitoring pass, then a total on
 * forget.
 */
package org.dorletix.wifi;

public interface WifiDataListener{
	public void onWifiDataUpdate(long txBytes, long rxBytes);
	public void onWifiDataTotal(long txBytes, long rxBytes);
}
