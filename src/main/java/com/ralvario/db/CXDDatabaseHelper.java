/*
 * Keeps one process-wide SQLite helper for the database file and creates the user, car and record
 * tables when the file is first opened. initDatabaseWithContext must run once before any
 * getInstance call, and later init calls keep the first helper.
 */
package com.ralvario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CXDDatabaseHelper extends SQLiteOpenHelper {

	private static final String name = "RalvaRio.db";
	private static final int version = 1;

	private static SQLiteOpenHelper mInstance = null;

	/**
	 * Throws IllegalStateException instead of returning null when init has not run, so a missing
	 * init fails at the first database access.
	 */
	public static SQLiteOpenHelper getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException("Call initDatabaseWithContext method first to init CXDDatabaseHelper");
		}
		return mInstance;
	}

	/**
	 * initialize the database helper with the given context
	 * 
	 * This method must be called before getInstance
	 * 
	 * @param context
	 */
	public static void initDatabaseWithContext(Context context) {
		if (mInstance == null) {
			mInstance = new CXDDatabaseHelper(context);
		}
	}

	public CXDDatabaseHelper(Context context) {
		super(context, name, null, version);
	}

	public CXDDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (user_name varchar(64) not null,password varchar(64) not null ,"
				+ "token varchar(128) not null , city varchar(64) not null )");
		
		
		// The car and record table SQL is built by each model's createTable, which keeps the
		// column names with the code that reads and writes them.
		db.execSQL(CarInDB.createTable());
		db.execSQL(RecordDBModel.createTable());

	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
