/*
 * Keeps session usage in a SQLite file with two tables, consumed and provided, and answers sums
 * and lists from them. One instance is shared through getInstance. The methods that read or write
 * rows each open the database and close it before returning. Rows are inserted with upload 0 and
 * read back by the getUnuploaded methods; after a caller has handled them, markUploaded sets
 * upload to 1 by _id. The day queries turn a calendar date into UTC epoch milliseconds with
 * dateToEpoch and sum data_bytes over a time range, while the totals sum every row.
 */
package org.rendabex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class UsageDatabase extends SQLiteOpenHelper
{
    /**
     * Created on the first getInstance call and never replaced, so the context and version of that
     * first call stick.
     */
    private static UsageDatabase instance;
    
    private UsageDatabase( final Context context, final int version )
    {
        // Passing a different version than the stored one makes the helper run onUpgrade.
        super( context, "rendabex_usage.db", null, version );
    }
    
    private long queryProvidedBytes( final long startTime, final long endTime )
    {
    	long total = 0L;
        final SQLiteDatabase db = this.getReadableDatabase();
        // The range excludes startTime and includes endTime, so ranges placed end to end never
        // count a row twice.
        Cursor c = db.rawQuery( "SELECT SUM(data_bytes) FROM provided WHERE time > " + startTime + " AND time <= " + endTime + ";", null );
        c.moveToFirst();
        
        try
        {
            // An aggregate without GROUP BY returns one row even when nothing matches; the catch
            // covers a cursor with no row and leaves total at 0.
            total = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            total = 0L;
        }
        
        c.close();
        db.close();
        return total;
    }
    
    public static UsageDatabase getInstance( final Context context )
    {
        if ( UsageDatabase.instance == null )
        {
            // Callers that give no version get schema version 3.
            UsageDatabase.instance = new UsageDatabase( context, 3 );
        }
        return UsageDatabase.instance;
    }
    
    /**
     * The version is used only if no instance exists yet; otherwise the existing instance is
     * returned unchanged.
     */
    public static UsageDatabase getInstance( final Context context, final int version )
    {
        if ( UsageDatabase.instance == null )
        {
            UsageDatabase.instance = new UsageDatabase( context, version );
        }
        return UsageDatabase.instance;
    }
    
    private long queryConsumedBytes( final long startTime, final long endTime )
    {
    	
    	long total = 0L;
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery( "SELECT SUM(data_bytes) FROM consumed WHERE time > " + startTime + " AND time <= " + endTime + ";", null );
        c.moveToFirst();
        
        try
        {
            total = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            total = 0L;
        }
        
        c.close();
        db.close();
        return total;
    }
    
    private static long dateToEpoch( final int year, final int month, final int day )
    {
        // Month 3 and day 7 become "03 07 " followed by the four-digit year and "00:00:00 UTC",
        // which the pattern below reads as midnight UTC.
        final String time = String.format( "%02d %02d %04d 00:00:00 UTC", month, day, year );

        final String pattern = "MM dd yyyy HH:mm:ss ZZZ";
        final SimpleDateFormat formatter = new SimpleDateFormat( pattern );
        Date date = null;

        try
        {
            date = formatter.parse( time );
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
        }
        
        // The result is milliseconds since the epoch for that midnight.
        return date.getTime();
    }
    
    /**
     * Writes one consumed row with upload 0 as not yet handled. insertOrThrow raises SQLException
     * if the insert fails, for example when customer or providerBssid is null, because both
     * columns are NOT NULL.
     */
    public final void insertConsumed( final String operatorName, final String operatorId, final String customer, final String providerBssid, final long usedWifiBytes, final long startTime, final long duration )
    {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put( "operator", operatorName );
        values.put( "operator_id", operatorId );
        values.put( "customer", customer );
        values.put( "provider_id", providerBssid );
        values.put( "data_bytes", Long.valueOf( usedWifiBytes ) );
        values.put( "time", Long.valueOf( startTime ) );
        values.put( "duration", Long.valueOf( duration ) );
        values.put( "upload", Integer.valueOf( 0 ) );
        db.insertOrThrow( "consumed", null, values );
        db.close();
    }
    
    /**
     * Works like insertConsumed but on the provided table: customers is stored as one string and
     * providerType goes in the provider column.
     */
    public final void insertProvided( final String operatorName, final String operatorId, final String providerType, final String providerBssid, final String customers, final long usedProvidedBytes, final long startTime, final long duration )
    {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put( "operator", operatorName );
        values.put( "operator_id", operatorId );
        values.put( "provider", providerType );
        values.put( "provider_id", providerBssid );
        values.put( "customers", customers );
        values.put( "data_bytes", Long.valueOf( usedProvidedBytes ) );
        values.put( "time", Long.valueOf( startTime ) );
        values.put( "duration", Long.valueOf( duration ) );
        values.put( "upload", Integer.valueOf( 0 ) );
        db.insertOrThrow( "provided", null, values );
        db.close();
    }
    
    @Override
    public final void onCreate( final SQLiteDatabase db )
    {
        try
        {
            // The getUnuploaded methods read these columns by position, so adding or moving a
            // column here needs matching index changes there.
            db.execSQL( "CREATE TABLE consumed (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator TEXT, operator_id TEXT, customer TEXT NOT NULL, provider_id TEXT NOT NULL, data_bytes INTEGER, time INTEGER, duration INTEGER, upload INTEGER);" );
            db.execSQL( "CREATE TABLE provided (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator TEXT, operator_id TEXT, provider TEXT, provider_id TEXT NOT NULL, customers TEXT, data_bytes INTEGER, time INTEGER, duration INTEGER, upload INTEGER);" );
        }
        catch ( SQLException ex )
        {
            // A failure is only logged, which can leave the database without these tables.
            Log.e( "DataTracker", "error creating billing databases " + ex.getMessage() );
        }
    }
    
    @Override
    public final void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion )
    {
        // Any version change drops both tables, with all their rows, before recreating them empty.
        db.execSQL( "DROP TABLE IF EXISTS consumed" );
        db.execSQL( "DROP TABLE IF EXISTS provided" );
        this.onCreate( db );
    }
    
    /**
     * Sets upload to 1 with one update per id. usageIds must hold Integer values because the
     * iterator unboxes them, and the method returns 0 in every case.
     */
    public final int markUploaded( final String table, final ArrayList usageIds )
    {
        final SQLiteDatabase db = this.getReadableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put( "upload", Integer.valueOf( 1 ) );
        final Iterator<Integer> iterator = usageIds.iterator();
        
        while ( iterator.hasNext() )
        {
            final int id = iterator.next();
            db.update( table, cv, "_id" + "=" + id, null );
        }
        
        db.close();
        return 0;
    }
    
    /**
     * The range runs from midnight UTC on the given day to the same day number in the following
     * month.
     */
    public final long providedBytesOnDay( final int year, final int month, final int day )
    {
    	int nextMonth = 1;
    	int nextYear = year;
        final long startTime = dateToEpoch( year, month, day );
        
        // nextMonth starts as an increment of 1. Month 12 gives 13, so the end is month 1 of the
        // next year, with nextMonth left at 1; month 4 ends in month 5 of the same year.
        if ( month + nextMonth == 13 )
        {
            nextYear = year + 1;
        }
        else
        {
            nextMonth = month + nextMonth;
        }
        
        final long endTime = dateToEpoch( nextYear, nextMonth, day );
        return this.queryProvidedBytes( startTime, endTime );
    }
    
    /**
     * Runs two separate SUM queries over all provided rows, filling duration and then dataBytes; a
     * cursor with no row leaves that field at 0.
     */
    public final UsageTotals getProvidedTotals()
    {
        final UsageTotals totals = new UsageTotals(this);
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery( "SELECT SUM(duration) FROM provided;", null );
        c.moveToFirst();
        
        try
        {
            totals.duration = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            totals.duration = 0L;
        }
        
        c.close();
        c = db.rawQuery( "SELECT SUM(data_bytes) FROM provided;", null );
        c.moveToFirst();
        
        try
        {
            totals.dataBytes = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e2 )
        {
            totals.dataBytes = 0L;
        }
        
        c.close();
        db.close();
        return totals;
    }
    
    /**
     * Same month-span logic as providedBytesOnDay, but against the consumed table.
     */
    public final long consumedBytesOnDay( final int year, final int month, final int day )
    {
    	int nextMonth = 1;
        final long startTime = dateToEpoch( year, month, day );
        int nextYear = year;
        
        if ( month + nextMonth == 13 )
        {
            nextYear = year + 1;
        }
        else
        {
            nextMonth = month + nextMonth;
        }
        
        final long endTime = dateToEpoch( nextYear, nextMonth, day );
        return this.queryConsumedBytes( startTime, endTime );
    }
    
    /**
     * Same as getProvidedTotals, but over the consumed rows.
     */
    public final UsageTotals getConsumedTotals()
    {
    	final UsageTotals totals = new UsageTotals(this);
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery( "SELECT SUM(duration) FROM consumed;", null );
        c.moveToFirst();
        
        try
        {
            totals.duration = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            totals.duration = 0L;
        }
        
        c.close();
        c = db.rawQuery( "SELECT SUM(data_bytes) FROM consumed;", null );
        c.moveToFirst();
        
        try
        {
            totals.dataBytes = c.getLong( 0 );
        }
        catch ( CursorIndexOutOfBoundsException e2 )
        {
            totals.dataBytes = 0L;
        }
        
        c.close();
        db.close();
        return totals;
    }
    
    /**
     * Returns each consumed row with upload 0 as a UsageRecord whose id can later be passed to
     * markUploaded.
     */
    public final ArrayList getUnuploadedConsumed()
    {
        ArrayList<UsageRecord> usages = new ArrayList<UsageRecord>();
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery( "SELECT * FROM consumed WHERE upload = 0;", null );
        
        try
        {
            for ( boolean result = c.moveToFirst(); result; result = c.moveToNext() )
            {
                final UsageRecord usage = new UsageRecord(this);
                usage.id = c.getInt( 0 );
                // A null operator becomes "none" and a null operator id becomes "0000", so neither
                // record field is null.
                usage.operator = ( ( c.getString( 1 ) == null ) ? "none" : c.getString( 1 ) );
                usage.operatorId = ( ( c.getString( 2 ) == null ) ? "0000" : c.getString( 2 ) );
                usage.customer = c.getString( 3 );
                usage.providerId = c.getString( 4 );
                usage.dataBytes = c.getLong( 5 );
                usage.time = c.getLong( 6 );
                usage.duration = c.getLong( 7 );
                usages.add( usage );
            }
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            // On this exception the partial list is dropped and null is returned, so callers must
            // handle null as well as an empty list.
            usages = null;
        }
        
        c.close();
        db.close();
        return usages;
    }
    
    /**
     * Provided rows use their own column positions: provider_id at 4, customers at 5 stored in
     * customer, and the provider column at 3 is not read.
     */
    public final ArrayList getUnuploadedProvided()
    {
        ArrayList<UsageRecord> usages = new ArrayList<UsageRecord>();
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery( "SELECT * FROM provided WHERE upload = 0;", null );
        
        try
        {
            for ( boolean result = c.moveToFirst(); result; result = c.moveToNext() )
            {
                final UsageRecord usage = new UsageRecord(this);
                usage.id = c.getInt( 0 );
                usage.operator = ( ( c.getString( 1 ) == null ) ? "none" : c.getString( 1 ) );
                usage.operatorId = ( ( c.getString( 2 ) == null ) ? "0000" : c.getString( 2 ) );
                usage.providerId = c.getString( 4 );
                usage.customer = c.getString( 5 );
                usage.dataBytes = c.getLong( 6 );
                usage.time = c.getLong( 7 );
                usage.duration = c.getLong( 8 );
                usages.add( usage );
            }
        }
        catch ( CursorIndexOutOfBoundsException e )
        {
            usages = null;
        }
        
        c.close();
        db.close();
        return usages;
    }
}
