/*
 * Measures Wi-Fi traffic since construction as total device traffic minus mobile traffic, using
 * TrafficStats counters. The constructor records baselines and then samples, so both getters start
 * at 0. Each later sample() refreshes the current values that the getters read. For example, total
 * tx from 1000 to 5000 and mobile tx from 200 to 1200 gives 4000 − 1000 = 3000 Wi-Fi bytes sent.
 */
package org.valnevo.traffic;

import android.net.TrafficStats;

public final class TrafficCounter
{
	private long mobileTxStart;
	private long mobileRxStart;
	private long totalTxStart;
	private long totalRxStart;

	private long mobileTxNow;
	private long mobileRxNow;
	private long totalTxNow;
	private long totalRxNow;

	public TrafficCounter()
	{
		mobileTxStart = TrafficStats.getMobileTxBytes();
		mobileRxStart = TrafficStats.getMobileRxBytes();
		totalTxStart = TrafficStats.getTotalTxBytes();
		totalRxStart = TrafficStats.getTotalRxBytes();
		sample(); // no bytes until the next sample
	}

	public final long getWifiTxBytes()
	{
		return totalTxNow - totalTxStart - (mobileTxNow - mobileTxStart);
	}

	public final long getWifiRxBytes()
	{
		return totalRxNow - totalRxStart - (mobileRxNow - mobileRxStart);
	}

	public final void sample()
	{
		mobileTxNow = TrafficStats.getMobileTxBytes();
		mobileRxNow = TrafficStats.getMobileRxBytes();
		totalTxNow = TrafficStats.getTotalTxBytes();
		totalRxNow = TrafficStats.getTotalRxBytes();

		// Raises each current value to at least its baseline, so a counter that drops (for example
		// after a reset) counts as no traffic and never as a negative delta.
		if(totalTxNow < totalTxStart)
			totalTxNow = totalTxStart;
		if(totalRxNow < totalRxStart)
			totalRxNow = totalRxStart;
		if(mobileTxNow < mobileTxStart)
			mobileTxNow = mobileTxStart;
		if(mobileRxNow < mobileRxStart)
			mobileRxNow = mobileRxStart;
	}
}
