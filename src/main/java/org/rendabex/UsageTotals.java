/*
 * Holder for the summed duration and bytes from UsageDatabase totals.
 */
package org.rendabex;

public final class UsageTotals
{
	final UsageDatabase database;
    long duration;
    long dataBytes;
    
    public UsageTotals(UsageDatabase database)
    {
    	this.database = database;
    }
}
