/*
 * SQLite helper for servicelog.db, which holds one table of lastinstall text values: insert
 * appends a row, Delete empties the table, and getAll returns every row in a cursor whose current
 * row getId and getlastinstall read by column position.
 */
package com.zentanor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper_ServiceLog extends SQLiteOpenHelper {

	public Helper_ServiceLog(Context context) { 
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	private static final String DATABASE_NAME="servicelog.db";

	private static final int SCHEMA_VERSION=1;

	@Override
	public void onCreate(SQLiteDatabase db) { 
		// This column order fixes the indices the getters use: _id is 0 and lastinstall is 1.
		db.execSQL("CREATE TABLE servicelog (_id INTEGER PRIMARY KEY AUTOINCREMENT, lastinstall TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Nothing to do yet
	}

	public Cursor getAll() { 
		return(getReadableDatabase().rawQuery("SELECT * FROM servicelog", null)); 
	}

	public void insert(String lastinstall) {
		ContentValues cv=new ContentValues();
		cv.put("lastinstall", lastinstall);  
		getWritableDatabase().insert("servicelog", "_id", cv);
	}
	
	public void Delete() {
		getWritableDatabase().delete("servicelog", null, null); 
	}

	public String getId(Cursor c) {
		return (c.getString(0));
	}

	public String getlastinstall(Cursor c) {
		return (c.getString(1));
	}
	
}
