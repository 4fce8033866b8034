/*
 * SQLite helper for setting_service.db, which stores the fmt id, Android ID, package name, API
 * url, settings path and client code. insert appends a row and Delete clears the table. JsonData
 * calls Delete before insert so the table keeps one row, and getAll reads a single row whose
 * fields the positional getters return.
 */
package com.zentanor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper_SettingService extends SQLiteOpenHelper {

	public Helper_SettingService(Context context) { 
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	private static final String DATABASE_NAME="setting_service.db";

	private static final int SCHEMA_VERSION=1;

	@Override
	public void onCreate(SQLiteDatabase db) { 
		// Getter indices follow this column order, from _id at 0 to client_code at 6.
		db.execSQL("CREATE TABLE setting_service (_id INTEGER PRIMARY KEY AUTOINCREMENT,fmt_id TEXT,android_id TEXT,package_name TEXT,url TEXT,path TEXT,client_code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Nothing to do yet
	}

	public Cursor getAll() { 
		// With no ORDER BY, the row returned is not fixed if several exist; keeping the table to
		// one row avoids that.
		return(getReadableDatabase().rawQuery("SELECT * FROM setting_service LIMIT 1", null)); 
	}

	public void insert(String fmt_id, String android_id, String package_name,String url,String path,String client_code) {
		ContentValues cv=new ContentValues();
		cv.put("fmt_id", fmt_id);  
		cv.put("android_id", android_id);  
		cv.put("package_name", package_name);
		cv.put("url", url);
		cv.put("path", path);
		cv.put("client_code", client_code);
		  
		getWritableDatabase().insert("setting_service", "_id", cv);
	}
	
	public void Delete() {
		getWritableDatabase().delete("setting_service", null, null); 
	}

	/**
	 * Each getter reads the cursor's current row, so the caller must move the cursor onto a row
	 * first.
	 */
	public String getId(Cursor c) {
		return (c.getString(0));
	}

	public String getfmt_id(Cursor c) {
		return (c.getString(1));
	}

	public String getandroid_id(Cursor c) {
		return (c.getString(2));
	}
	public String getpackage_name(Cursor c) {
		return (c.getString(3));
	}
	public String geturl(Cursor c) {
		return (c.getString(4));
	}
	
	public String getpath(Cursor c) {
		return (c.getString(5));
	}

	public String getclient_code(Cursor c) {
		return (c.getString(6));
	}
}
