/*
 * Callbacks for bytes sent or received, each with a running total.
 */
package org.valnevo.traffic;

public interface TetherDataListener{
	public void onTxBytes(long amt, long total);
	public void onRxBytes(long amt, long total);
}
