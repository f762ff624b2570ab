/*
 * Holder for one usage row, filled field by field by the getUnuploaded methods of UsageDatabase.
 */
package org.rendabex;

public final class UsageRecord
{
	final UsageDatabase database;
	
    int id;
    String operator;
    String operatorId;
    String customer;
    String providerId;
    long dataBytes;
    long time;
    long duration;
    
    public UsageRecord(UsageDatabase database)
    {
    	this.database = database;
    }
}
