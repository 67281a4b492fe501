/*
 * Keeps an on-device SQLite file with two tables, list and history, each holding pairs of integer
 * ids, with history also storing a time per row. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, and that builds both tables. The private open and close methods share the
 * single mSQLiteDatabase handle, and deleteDatabase uses them to find the file path before
 * removing the file.
 */
package com.lanretix.android.cheis.sector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.cheis.utils.Log;

import java.io.File;

public class SectorOperation extends SQLiteOpenHelper {
	/** DB名			*/
	private static final String DATABASE_NAME = "qchecker2.db";
	/** DBバージョン		*/
	private static final int DB_VERSION = 1;
	/** SQLite DB		*/
	private SQLiteDatabase mSQLiteDatabase = null;
	
	/** ログタグ */
	private static final String TAG = "SectorOperation";
	
	/** SectorListTable			*/
	private class SectorListTable {
		/** テーブル名			*/
		private static final String TABLE_NAME = "list";
		/** テーブル作成SQL			*/
		private static final String CREATE_TABLE = ""
			+ "create table "
			+ TABLE_NAME + " (_id integer primary key autoincrement,id1 integer not null,id2 integer not null)";
		
		/** ID(主キー)			*/
		private static final String COLUMN_ID = "_id";
		/** eNBID				*/
		private static final String COLUMN_ENB_ID = "id1";
		/** セクターID				*/
		private static final String COLUMN_SECTOR_ID = "id2";
	}
	
	/** SectorHistoryTable			*/
	private class SectorHistoryTable {
		/** テーブル名			*/
		private static final String TABLE_NAME = "history";
		/** テーブル作成SQL			*/
		private static final String CREATE_TABLE = ""
			+ "create table "
			+ TABLE_NAME + " (_id integer primary key autoincrement,time integer,id1 integer not null,id2 integer not null)";
			
		/** ID(主キー)			*/
		private static final String COLUMN_ID = "_id";
		/** 時刻				*/
		private static final String COLUMN_TIME = "time";
		/** eNBID				*/
		private static final String COLUMN_ENB_ID = "id1";
		/** セクターID				*/
		private static final String COLUMN_SECTOR_ID = "id2";
	}
	
	public SectorOperation(Context context) {
		// No cursor factory is given, so queries use the default cursor. On each open the stored
		// schema version is compared with DB_VERSION to decide whether onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	/********************************************************************
	 * 内部メソッド：DB操作関係
	 ********************************************************************/
	/**
	 * データベースのオープン
	 * 
	 * @param forReading 読み込みモードでオープンする場合はtrue
	 */
	private void openDataBase(boolean forReading) {
		Log.d(TAG, "openDataBase()");
		// Either call may create the file and run onCreate on first use, and the result overwrites
		// any handle already held.
		if (forReading) { mSQLiteDatabase = super.getReadableDatabase(); }
		else {
			mSQLiteDatabase = super.getWritableDatabase();
		}
	}
	
	/**
	 * データベースのクローズ
	 */
	private void closeDataBase() {
		Log.d(TAG, "closeDataBase()");
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
			// Clearing the field makes a second close a no-op.
			mSQLiteDatabase = null;
		}
	}
	
	public void deleteDatabase() {
		Log.d(TAG, "deleteDatabase()");
		try {
			// The database is opened only to learn its file path. If the file did not exist yet,
			// this creates it, so there is always a file to delete.
			this.openDataBase(true);
			String path = this.mSQLiteDatabase.getPath();
			// The handle is closed before deletion so that no open connection still refers to the
			// removed file.
			this.closeDataBase();
			
			SQLiteDatabase.deleteDatabase(new File(path));
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the caller cannot tell whether the file was
			// removed.
			Log.e(TAG, "deleteDatabase()", e);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "start - onCreate(SQLiteDatabase db)");
		
		db.execSQL(SectorListTable.CREATE_TABLE);
		db.execSQL(SectorHistoryTable.CREATE_TABLE);
		
		Log.d(TAG, "end - onCreate(SQLiteDatabase db)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "start - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
		
		// Nothing is migrated here, so existing tables keep their layout when the version changes.
		Log.d(TAG, "end - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
	}
}
