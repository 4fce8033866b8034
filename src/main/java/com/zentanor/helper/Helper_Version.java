/*
 * SQLite helper for version.db, a table describing an APK: its name, version, size, file name and
 * path, status, remark and creation date, all stored as text. insert appends a row from nine
 * strings, Delete clears the table, and getAll returns at most one row, whose columns the getters
 * read by position.
 */
package com.zentanor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper_Version extends SQLiteOpenHelper {

	public Helper_Version(Context context) { 
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	private static final String DATABASE_NAME="version.db";

	private static final int SCHEMA_VERSION=1;

	@Override
	public void onCreate(SQLiteDatabase db) { 
		// Declaring a column named rowid makes that name refer to this text column in SQL rather
		// than to SQLite's internal row number. That number stays reachable as _id, which INTEGER
		// PRIMARY KEY aliases.
		db.execSQL("CREATE TABLE version (_id INTEGER PRIMARY KEY AUTOINCREMENT,rowid TEXT,apk_name TEXT,apk_version TEXT,apk_size_mb TEXT,apk_filename TEXT,apk_file_path TEXT,status TEXT,remark TEXT,date_create TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Nothing to do yet
	}

	public Cursor getAll() { 
		// LIMIT 1 without ORDER BY suits a table kept to a single row; with more rows, the one
		// returned is not fixed.
		return(getReadableDatabase().rawQuery("SELECT * FROM version LIMIT 1", null)); 
	}

	public void insert(String rowid, String apk_name, String apk_version, String apk_size_mb, String apk_filename,String apk_file_path,String status,String remark,String date_create) {
		ContentValues cv=new ContentValues();
		cv.put("rowid", rowid);  
		cv.put("apk_name", apk_name);  
		cv.put("apk_version", apk_version);
		cv.put("apk_size_mb", apk_size_mb);
		cv.put("apk_filename", apk_filename);
		cv.put("apk_file_path"	, apk_file_path);
		cv.put("status", status);
		cv.put("remark", remark);
		cv.put("date_create", date_create);  
		getWritableDatabase().insert("version", "_id", cv);
	}
	
	public void Delete() {
		getWritableDatabase().delete("version", null, null); 
	}

	/**
	 * Indices run from 0 for _id through 9 for date_create, matching the CREATE TABLE order.
	 */
	public String getId(Cursor c) {
		return (c.getString(0));
	}

	public String getrowid(Cursor c) {
		return (c.getString(1));
	}

	public String getapk_name(Cursor c) {
		return (c.getString(2));
	}
	public String getapk_version(Cursor c) {
		return (c.getString(3));
	}
	public String getapk_size_mb(Cursor c) {
		return (c.getString(4));
	}
	
	public String getapk_filename(Cursor c) {
		return (c.getString(5));
	}
	
	public String getapk_file_path(Cursor c) {
		return (c.getString(6));
	}
	
	public String getstatus(Cursor c) {
		return (c.getString(7));
	}  
	
	public String getremark(Cursor c) {
		return (c.getString(8));
	}
	
	public String getdate_create(Cursor c) {
		return (c.getString(9));
	}
}
