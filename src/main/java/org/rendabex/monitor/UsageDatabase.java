/*
 * Stores data usage in SQLite as one row per day, keyed by a date packed into one integer, and
 * sums rows over monthly cycles that start on a given day. addUsage adds to today's row or creates
 * it; the two query methods build numeric date bounds and sum the matching rows. Each method opens
 * and closes its own database handle.
 */
package org.rendabex.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public final class UsageDatabase extends SQLiteOpenHelper {
	private static final String TAG = "Rendabex:DataMonitor";

	private static final String DATABASE_NAME = "data_monitor.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "CREATE TABLE data_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, usage INTEGER);";
	private static final String DATABASE_DROP = "DROP TABLE IF EXISTS data_usage";

	/**
	 * Shared helper created on the first getInstance call; later calls ignore their context
	 * argument.
	 */
	private static UsageDatabase instance = null;

	private UsageDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static UsageDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new UsageDatabase(context);
		}
		return instance;
	}

	public final long getUsageSinceDay(int day) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		// the cycle started last month if its day has not been reached yet
		if (cal.get(Calendar.DATE) < day && --month == 0) {
			month = 12;
			year--;
		}
		// Packed as year*10000+month*100+day, so integer order matches calendar order; month 3,
		// day 15 contributes 315.
		int start = year * 10000 + month * 100 + day;

		SQLiteDatabase db = getReadableDatabase();		
		Cursor cursor = db.rawQuery("SELECT SUM(usage) FROM data_usage WHERE date >= " + start + ";", null);
		// SUM over no matching rows still returns one row whose value is NULL.
		cursor.moveToFirst();
		long usage = 0;
		try {
			usage = cursor.getLong(0);
		} catch (CursorIndexOutOfBoundsException e) {
			// no row: usage stays 0
		}

		cursor.close();
		db.close();

		return usage;
	}

	public final long getCycleUsage(int year, int month, int day) {
		int nextYear = year;
		int nextMonth = month + 1;
		// December rolls over to January of the next year, so a cycle from month 12, day 5 ends
		// before next year's 105.
		if (nextMonth == 13) {
			nextMonth = 1;
			nextYear = year + 1;
		}
		// same day of the following month, exclusive bound
		int end = nextYear * 10000 + nextMonth * 100 + day;
		// given day, inclusive bound
		int start = year * 10000 + month * 100 + day;

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT SUM(usage) FROM data_usage WHERE date >= " + start + " AND date < " + end + ";", null);
		cursor.moveToFirst();
		long usage = 0;
		try {
			usage = cursor.getLong(0);
		} catch (CursorIndexOutOfBoundsException e) {
			// no row: usage stays 0
		}

		cursor.close();
		db.close();

		return usage;
	}

	public final void addUsage(long value) {
		SQLiteDatabase db = getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int date = year * 10000 + month * 100 + day;

		Cursor cursor = db.rawQuery("SELECT usage FROM data_usage WHERE date = " + date + ";", null);
		cursor.moveToFirst();
		// A row for today means adding to its stored total; otherwise a new row is inserted. Each
		// call touches only today's date, so this method keeps at most one row per date.
		if (cursor.moveToFirst()) {
			ContentValues args = new ContentValues();
			args.put("usage", cursor.getLong(0) + value);
			db.update("data_usage", args, "date=" + date, null);
		} else {
			ContentValues args = new ContentValues();
			args.put("date", date);
			args.put("usage", value);
			db.insertOrThrow("data_usage", null, args);
		}

		cursor.close();
		db.close();

	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(DATABASE_CREATE);
		} catch (SQLException e) {
			Log.e(TAG, "error creating billing databases " + e.getMessage());
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard all stored usage by dropping and recreating the table.
		db.execSQL(DATABASE_DROP);
		onCreate(db);
	}
}
