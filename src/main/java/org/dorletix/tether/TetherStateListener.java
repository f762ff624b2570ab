/*
 * Receives hotspot events: enabled with its SSID and key, changes to the client map, and disabled.
 */
package org.dorletix.tether;

import java.util.HashMap;

public interface TetherStateListener{
	public void onTetherEnabled(String ssid, String password);
	public void onClientsChanged(HashMap devices);
	public void onTetherDisabled();
}
