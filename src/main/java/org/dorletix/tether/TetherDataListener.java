/*
 * Receives hotspot Wi-Fi byte counts: one update per monitoring pass, then a total when the
 * hotspot is disabled.
 */
package org.dorletix.tether;

public interface TetherDataListener{
	public void onTetherDataUpdate(long txBytes, long rxBytes);
	public void onTetherDataTotal(long txBytes, long rxBytes);
}
