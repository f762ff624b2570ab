/*
 * WifiConnector's callbacks for connecting, scan sightings, forgetting and a target out of range.
 */
package org.dorletix.wifi;

public interface WifiConnectionListener{
	public void onConnectionEstablished(ConnectionInfo info);
	public void onNetworkAvailable(WifiConnector connector);
	public void onNetworkForgotten(boolean success);
	public void onNetworkUnavailable();
}
