/*
 * Keeps each award time in one SQLite table and answers whether a given day already has one.
 * Callers call open() before any query or insert and close() afterwards.
 */
package com.dratavik.ma_explore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The times at which the daily login award was received. */
public class LoginDbAdapter {
	private static final String DATABASE_NAME = "login_reward.db";
	private static final String TABLE = "award";

	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public LoginDbAdapter(Context context) {
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public LoginDbAdapter open() {
		// The first open on a device creates the table through onCreate.
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public void receiveAward(long time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		mDb.insert(TABLE, null, values);
	}

	/** Whether an award was received on the (UTC) day of time. */
	public boolean hasAwardOnDay(long time) {
		// Rounds down to the day boundary. With D for ONE_DAY_TIME_IN_MS, time = 3D + h gives the
		// window [3D, 4D), so any award in that day counts. This holds for non-negative times,
		// which LoginCheckTask guarantees.
		long dayStart = time - time % MainActivity.ONE_DAY_TIME_IN_MS;
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE time >= ? AND time < ?",
				new String[] { String.valueOf(dayStart), String.valueOf(dayStart + MainActivity.ONE_DAY_TIME_IN_MS) });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
