/*
 * SQLite helper for log.db, an install history in which each row records lastinstall, version,
 * fmt_id, Android ID and APK size as text. insert appends rows and Delete wipes them. getAll
 * returns every row for the CLog list, and getLatestInstall returns the row with the greatest
 * lastinstall. Positional getters read fields from the cursor's current row.
 */
package com.zentanor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper_VersionLog extends SQLiteOpenHelper {

	public Helper_VersionLog(Context context) { 
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	private static final String DATABASE_NAME="log.db";

	private static final int SCHEMA_VERSION=1;

	@Override
	public void onCreate(SQLiteDatabase db) { 
		// Getter indices follow this order: _id 0, lastinstall 1, version 2, fmt_id 3, android_id
		// 4, apk_size_mb 5.
		db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, lastinstall TEXT,version TEXT,fmt_id TEXT,android_id TEXT,apk_size_mb TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Nothing to do yet
	}

	public Cursor getAll() { 
		return(getReadableDatabase().rawQuery("SELECT * FROM log", null)); 
	}

	public Cursor getLatestInstall() { 
		// The sort is text comparison, so "latest" holds only if lastinstall strings sort in time
		// order, such as zero-padded year-first stamps.
		return(getReadableDatabase().rawQuery("SELECT * FROM log ORDER BY lastinstall DESC LIMIT 1", null)); 
	}

	/**
	 * No timestamp is made here; lastinstall is stored exactly as the caller passes it, so its
	 * format decides getLatestInstall's order.
	 */
	public void insert(String lastinstall, String version, String fmt_id, String android_id, String apk_size_mb) {
		ContentValues cv=new ContentValues();
		cv.put("lastinstall", lastinstall);  
		cv.put("version", version); 
		cv.put("fmt_id", fmt_id);
		cv.put("android_id", android_id);
		cv.put("apk_size_mb", apk_size_mb);
		  
		getWritableDatabase().insert("log", "_id", cv);
	}
	
	/**
	 * Removes the whole history, not a single entry.
	 */
	public void Delete() {
		getWritableDatabase().delete("log", null, null); 
	}

	public String getId(Cursor c) {
		return (c.getString(0));
	}

	public String getlastinstall(Cursor c) {
		return (c.getString(1));
	}

	public String getversion(Cursor c) {
		return (c.getString(2));
	}
	
	
	
	public String getfmt_id(Cursor c) {
		return (c.getString(3));
	}
	public String getandroid_id(Cursor c) {
		return (c.getString(4));
	}
	public String getapk_size_mb(Cursor c) {
		return (c.getString(5));
	}
	
}
