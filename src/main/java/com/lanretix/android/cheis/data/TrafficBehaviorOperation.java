/*
 * Stores per-app traffic history in a local SQLite database, built from one ctrl table plus a pair
 * of tables for each uid and commsys combination: raw trdat rows and computed percentile rows.
 * dataUpdate appends one batch of rx/tx samples, numbered by an incrementing store count, trims
 * old batches and refreshes percentiles once enough batches exist. The systemUpdate methods walk
 * every ctrl row to re-trim, recompute percentiles, or drop data for uninstalled packages. The
 * public methods share the mSQLiteDatabase field, opening it with openDataBase and releasing it
 * with closeDataBase, and they share the TRDAT_TABLE and PERCENTILE_TABLE names that setTableName
 * rewrites. The private query helpers return null or -1 instead of throwing.
 */
package com.lanretix.android.cheis.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance holds one open database handle at a time in mSQLiteDatabase, so an instance should
 * not be used from two threads at once.
 */
public class TrafficBehaviorOperation extends SQLiteOpenHelper{
	private final static String DATABASE_NAME = "qchecker.db";
	private final static int DB_VERSION = 1;
	private SQLiteDatabase mSQLiteDatabase = null;
	private TrafficBehaviorData mTrafficBehaviorData = null;
	
	private static final String TAG = "TrafficBehaviorOperation";
	/**
	 * Set to true by checkExistsTable when the table exists. Nothing in this class sets them back
	 * to false, so they carry over between calls on the same instance.
	 */
	private boolean mExistsTrdatTable = false;
	private boolean mExistsPercentileTable = false;

	private static final String CTRL_TABLE = "ctrl";

	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_COMMSYS = "commsys";
	private static final String COLUMN_TABLE_NAME = "tablename";
	private static final String COLUMN_STORE_CNT = "storecnt";
	private static final String COLUMN_TRAFFIC_AMOUNT_KIND = "trafficamountkind";
	private static final String COLUMN_TIMEWINDOW = "timewindow";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_RX = "rx";
	private static final String COLUMN_TX = "tx";
	/**
	 * Counts sqlite_master entries with a given table name. A result above zero means the table
	 * exists.
	 */
	private static final String mQueryExistsTable = "select count(*) from " +
						"sqlite_master where type='table' AND name=?";

	/**
	 * Minimum ctrl store count before percentiles are computed or stored. With fewer than 30
	 * batches, only raw trdat rows are written.
	 */
	private static final int TR_OPERATION_PHASE_COUNT = 30;

	/**
	 * Table names for the current uid/commsys pair, filled in by setTableName. They stay null for
	 * the single-argument constructor until a systemUpdate method sets them for each ctrl row.
	 */
	public String TRDAT_TABLE = null;
	public String PERCENTILE_TABLE = null;
	/**
	 * CREATE statements built by setCreateTableQuery from the current table names. dataUpdate runs
	 * them only when checkExistsTable found the table missing.
	 */
	public String mCreateTrdatTable = null;
	public String mCreatePercentileTable = null;
	/**
	 * Each ctrl row records the uid, commsys, trdat table name, the number of batches stored so
	 * far and a traffic amount kind.
	 */
	public static final  String mCreateCtrlTable =
					"create table " + CTRL_TABLE + " (" +
				COLUMN_ID + " integer primary key autoincrement," +
				COLUMN_UID + " integer not null," +
				COLUMN_COMMSYS + " integer,"+
				COLUMN_TABLE_NAME + " text not null," +
				COLUMN_STORE_CNT + " integer," +
				COLUMN_TRAFFIC_AMOUNT_KIND + " integer" +
				")";

	private static final String mQueryDeleteTable;
	static {
		// Lists trdat tables that no ctrl row refers to, either directly by tablename or as
		// tablename followed by "percentile". systemUpdateWhiteList drops every table this query
		// returns.
		mQueryDeleteTable = "select name from sqlite_master where type = 'table' "
				+ "and name not in (select " + COLUMN_TABLE_NAME + " from " + CTRL_TABLE + ") "
				+ "and name not in (select " + COLUMN_TABLE_NAME + " || 'percentile' from "
				+ CTRL_TABLE + ") " + "and name like 'trdat%'";

	}

	/**
	 * Leaves the table names unset, so it suits only the whole-database operations such as
	 * systemUpdateAllClear and the other systemUpdate methods.
	 */
	public TrafficBehaviorOperation(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	/**
	 * Builds fresh data for the pair and derives both table names and their CREATE statements from
	 * it.
	 */
	public TrafficBehaviorOperation(Context context, int uid, int commsys) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		mTrafficBehaviorData = new TrafficBehaviorData(uid, commsys);

		setTableName(uid, commsys);
		setCreateTableQuery();
	}
	/**
	 * Keeps the caller's data object and writes the derived trdat table name back into its ctrl
	 * part. updateCtrlTable later matches the ctrl row on that name.
	 */
	public TrafficBehaviorOperation(Context context, TrafficBehaviorData trafficBehaviorData) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		mTrafficBehaviorData = trafficBehaviorData;

		setTableName(mTrafficBehaviorData.mCtrl.mUid,
					 mTrafficBehaviorData.mCtrl.mCommsys);
		setCreateTableQuery();
		mTrafficBehaviorData.mCtrl.mTableName = TRDAT_TABLE;
	}
	/**
	 * Must run after setTableName, because both statements embed the current TRDAT_TABLE and
	 * PERCENTILE_TABLE values.
	 */
	private void setCreateTableQuery() {
		mCreateTrdatTable =
				"create table " + TRDAT_TABLE + " (" +
				COLUMN_ID + " integer primary key autoincrement," +
				COLUMN_TIMEWINDOW + " integer not null," +
				COLUMN_STORE_CNT + " integer," +
				COLUMN_RX + " integer," +
				COLUMN_TX + " integer" +
				")";
		mCreatePercentileTable =
				"create table " + PERCENTILE_TABLE + " (" +
				COLUMN_ID + " integer primary key autoincrement," +
				COLUMN_TIMEWINDOW + " integer not null," +
				COLUMN_RX + " integer," +
				COLUMN_TX + " integer" +
				")";
	}

	/**
	 * For example, uid 10123 and commsys 1 give "trdat10123_1" and "trdat10123_1percentile". The
	 * percentile name is always the trdat name plus "percentile", which the mQueryDeleteTable
	 * query depends on.
	 */
	private void setTableName(int uid, int commsys) {
		String uidTrdat = String.valueOf(uid);
		String commsysTrdat = String.valueOf(commsys);
		TRDAT_TABLE = "trdat" + uidTrdat + "_" + commsysTrdat;
		PERCENTILE_TABLE = "trdat" + uidTrdat + "_" + commsysTrdat + "percentile";
	}

	/**
	 * Creates only the ctrl table. The trdat and percentile tables for each pair are created
	 * later, when needed, by dataUpdate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "start - onCreate(SQLiteDatabase db)");
		db.execSQL(mCreateCtrlTable);
		Log.d(TAG, "end - onCreate(SQLiteDatabase db)");
	}

	/**
	 * The schema is at version 1, and this method changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "start - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
		Log.d(TAG, "end - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
	}

	/**
	 * Deletes the ctrl rows of every uid that has no installed entry in whiteList, then drops the
	 * trdat tables left without a ctrl row, all in one transaction. Any false return or exception
	 * ends the transaction without marking it successful, so the deletions are rolled back.
	 */
	public boolean systemUpdateWhiteList(PackageInfo[] whiteList) {
		Log.d(TAG, "start - systemUpdateWhiteList(ArrayList<PackageInfo> mWhiteList)");
		try {
			openDataBase(false);
			// The uid list is read before the transaction begins. It holds one entry per distinct
			// uid, and a null list skips straight to the orphan-table cleanup.
			int[] uidList = getUidList();
			mSQLiteDatabase.beginTransaction();
			if (uidList != null) {
				for (int i = 0; i < uidList.length; i++) {
					// Keep the entry only while the package is still installed
					boolean installed = false;
					for (PackageInfo white : whiteList) {
						if (uidList[i] == white.mUID && white.mInstalled == true) {
							installed = true;
							break;
						}
					}
					// deleteCtrlTable removes every ctrl row for this uid, across all commsys
					// values.
					if (!installed) {
						if (!deleteCtrlTable(uidList[i])) {
							return false;
						}
					}
				}
			}
			// This runs after the ctrl deletions in the same transaction, so the query already
			// sees the removed ctrl rows and returns their tables as orphans.
			String[] deleteTableList = getDeleteTableList();
			if (deleteTableList != null && deleteTableList.length > 0) {
				for (String tableName : deleteTableList) {
					dropTable(tableName);
				}
			}
			mSQLiteDatabase.setTransactionSuccessful();
			Log.d(TAG, "DataBase - Save Successful!!");
		} catch (SQLiteDatabaseCorruptException e) {
			deleteDatabase();
			Log.d(TAG, e.getMessage());
			return false;
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			return false;
		} finally {
			// The null check covers the case where the database never opened, and the case where
			// deleteDatabase already cleared the handle.
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.endTransaction();
			}

			closeDataBase();
		}
		Log.d(TAG, "end - systemUpdateWhiteList(ArrayList<PackageInfo> mWhiteList)");
		return true;
	}

	/**
	 * Trims every pair's trdat table to the newest studyCnt batches. For pairs with at least 30
	 * stored batches, it then recomputes one percentile row for each time slot from 0 to
	 * timewindow - 1 at the tilePer percent level.
	 */
	public boolean systemUpdateStudyCount(int studyCnt, int timewindow, int tilePer) {
		Log.d(TAG, "start - systemUpdateStudyCount(int storeCnt, int trafficStopTime, int percent)");

		ArrayList<TrafficBehaviorData> trList = null;

		try {
			// First pass: read all ctrl rows with a read-only handle and close it before the write
			// pass begins.
			openDataBase(true);
			trList = getTrafficBehaviorDataList();
		} catch (SQLiteDatabaseCorruptException e) {
			deleteDatabase();
			Log.d(TAG, e.getMessage());
			return false;
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			return false;
		} finally {
			closeDataBase();			
		}

		// An empty or missing ctrl table skips the write pass, and the method still returns true.
		if (trList != null && trList.size() != 0) {
			try {
				openDataBase(false);

				mSQLiteDatabase.beginTransaction();

				for (TrafficBehaviorData trData : trList) {
					TrafficBehaviorCtrlData ctrlData = trData.mCtrl;
					// Switches the shared table-name fields to this row's tables.
					// getDeleteTradatStoreCnt, deleteTrdatTable and updatePercentileTable all read
					// those fields.
					setTableName(ctrlData.mUid, ctrlData.mCommsys);

					// For example, with batches 1 to 5 in the table and studyCnt = 3, this returns
					// batches 1 and 2, whose rows are then deleted.
					int [] deleteStoreCntArr = getDeleteTradatStoreCnt(studyCnt);
					if (deleteStoreCntArr != null) {
						for (int deleteStoreCnt : deleteStoreCntArr) {
							if (!deleteTrdatTable(deleteStoreCnt)) {
								return false;
							}
						}
					}

					// The store count comes from the ctrl row read in the first pass. Trimming
					// does not lower it.
					if (TR_OPERATION_PHASE_COUNT <= trData.mCtrl.mStoreCnt)
					{
						for (int time = 0; time < timewindow; time++) {
							double[] percentile = getPercentile(TRDAT_TABLE, time, tilePer);
							trData.addPercentileData(time, percentile[0], percentile[1]);
						}
						// Existing percentile rows are updated, matched by timewindow. A time slot
						// with no percentile row is not inserted here.
						for (TrafficBehaviorPercentileData trp : trData.mPercentile) {
							if (!updatePercentileTable(trp)) {
								return false;
							}
						}
					}
				}
				mSQLiteDatabase.setTransactionSuccessful();
				Log.d(TAG, "DataBase - Save Successful!!");
			} catch (SQLiteDatabaseCorruptException e) {
				deleteDatabase();
				Log.d(TAG, e.getMessage());
				return false;
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
				return false;
			} finally {
				if(mSQLiteDatabase != null){
					mSQLiteDatabase.endTransaction();
				}

				closeDataBase();
				// The list is cleared in finally, so it is emptied on the failure paths as well as
				// on success.
				trList.clear();
			}
		}
		Log.d(TAG, "end - systemUpdateStudyCount(int storeCnt, int trafficStopTime, int percent)");
		return true;
	}

	/**
	 * Works like systemUpdateStudyCount without the trimming step: it only recomputes and updates
	 * percentile rows for pairs with at least 30 stored batches.
	 */
	public boolean systemUpdatePercentile(int timewindow, int tilePer) {
		Log.d(TAG, "start - systemUpdatePercentile(int trafficStopTime, int percent)");

		ArrayList<TrafficBehaviorData> trList = null;

		try {
			openDataBase(true);
			trList = getTrafficBehaviorDataList();
		} catch (SQLiteDatabaseCorruptException e) {
			deleteDatabase();
			Log.d(TAG, e.getMessage());
			return false;
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			return false;
		} finally {
			closeDataBase();			
		}

		if (trList != null && trList.size() != 0) {
			try {
				openDataBase(false);

				mSQLiteDatabase.beginTransaction();

				for (TrafficBehaviorData trData : trList) {
					TrafficBehaviorCtrlData ctrlData = trData.mCtrl;
					setTableName(ctrlData.mUid, ctrlData.mCommsys);

					if (TR_OPERATION_PHASE_COUNT <= trData.mCtrl.mStoreCnt)
					{
						for (int time = 0; time < timewindow; time++) {
							double[] percentile = getPercentile(TRDAT_TABLE, time, tilePer);
							trData.addPercentileData(time, percentile[0], percentile[1]);
						}
						for (TrafficBehaviorPercentileData trp : trData.mPercentile) {
							if (!updatePercentileTable(trp)) {
								return false;
							}
						}
					}
				}
				mSQLiteDatabase.setTransactionSuccessful();
				Log.d(TAG, "DataBase - Save Successful!!");
			} catch (SQLiteDatabaseCorruptException e) {
				deleteDatabase();
				Log.d(TAG, e.getMessage());
				return false;
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
				return false;
			} finally {
				if(mSQLiteDatabase != null){
					mSQLiteDatabase.endTransaction();
				}

				closeDataBase();
				trList.clear();
			}
		}
		Log.d(TAG, "end - systemUpdatePercentile(int trafficStopTime, int percent)");
		return true;
	}

	/**
	 * Deletes the whole database file. The next open recreates it through onCreate with an empty
	 * ctrl table.
	 */
	public void systemUpdateAllClear() {
		Log.d(TAG, "start - systemUpdateAllClear()");
		deleteDatabase();
		Log.d(TAG, "end - systemUpdateAllClear()");
	}

	/**
	 * Stores one new batch for the pair held in mTrafficBehaviorData, in two phases. A read-only
	 * phase checks which tables exist and finds old batches to trim. A write transaction then
	 * bumps the ctrl store count, creates tables as needed, trims, inserts the batch's trdat rows
	 * and refreshes percentiles. It returns false on a negative uid or commsys, a key error or any
	 * SQL failure.
	 */
	public boolean dataUpdate() {
		Log.d(TAG, "start - dataUpdate()");
		TrafficBehaviorCtrlData ctrlData = mTrafficBehaviorData.mCtrl;
		int[] deleteTrdatStoreCnt = null;
		// A negative uid or commsys is rejected before any database access.
		if (0 <= ctrlData.mUid && 0 <= ctrlData.mCommsys) {
			try {
				openDataBase(true);
				if (!checkExistsTable(mTrafficBehaviorData)) {
					return false;
				}
				if (mExistsTrdatTable) {
					// mStudyMaxCount - 1 old batches are kept, so together with the batch added
					// below the table holds at most mStudyMaxCount batches.
					deleteTrdatStoreCnt = getDeleteTradatStoreCnt(
						mTrafficBehaviorData.mCMLogTrafficStudyParam.mStudyMaxCount - 1);
				}
			} catch (SQLiteDatabaseCorruptException e) {
				deleteDatabase();
				Log.d(TAG, e.getMessage());
				return false;
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
				return false;
			} finally {
				closeDataBase();			
			}
		}
		else {
			return false;
		}

		try {
			openDataBase(false);

			mSQLiteDatabase.beginTransaction();

			TrafficBehaviorCtrlData getCtrlData = 
				mTrafficBehaviorData.mCtrl;
			int storeCnt = getCtrlData.mStoreCnt;
			// A store count of 0 means the pair has no ctrl row yet, so one is inserted. Otherwise
			// the existing row, matched by table name, is updated. Either way the count goes up by
			// one and becomes the batch number for the new rows.
			if (storeCnt == 0) {
				getCtrlData.mStoreCnt = ++storeCnt;
				if (!insertCtrlTable(getCtrlData)) {
					return false;
				}
			} 
			else {
				getCtrlData.mStoreCnt = ++storeCnt;
				if (!updateCtrlTable(getCtrlData)) {
					return false;
				}
			}
			// The table is created inside the transaction, so a later failure also rolls back its
			// creation.
			if (!mExistsTrdatTable) {
				mSQLiteDatabase.execSQL(mCreateTrdatTable);
			}

			// Trimming is skipped for a table that was just created, because it has no old
			// batches.
			if (mExistsTrdatTable && deleteTrdatStoreCnt != null) {
				for (int deleteStoreCnt : deleteTrdatStoreCnt) {
					if (!deleteTrdatTable(deleteStoreCnt)) {
						return false;
					}
				}
			}

			// insertTrdatTable stamps each row with the new store count before inserting it.
			for (TrafficBehaviorTrdatData trTrdat : mTrafficBehaviorData.mTrdat) {
				if (!insertTrdatTable(trTrdat)) {
					return false;
				}
			}

			// A freshly created percentile table gets inserts, an existing one gets updates
			boolean percentileTableCreated = false;
			// The percentile table is created only once 30 batches are reached. Before that,
			// neither the table nor the percentile step exists for this pair.
			if (!mExistsPercentileTable &&
				 TR_OPERATION_PHASE_COUNT <= mTrafficBehaviorData.mCtrl.mStoreCnt) {

				mSQLiteDatabase.execSQL(mCreatePercentileTable);
				mExistsPercentileTable = true;
				percentileTableCreated = true;
			}
			
			if (mExistsPercentileTable &&
				TR_OPERATION_PHASE_COUNT <= mTrafficBehaviorData.mCtrl.mStoreCnt) {
				// One percentile row is computed for each slot from 0 to mTrafficStopTime - 1,
				// using the trdat rows just inserted in this transaction.
				for (int time = 0; time < mTrafficBehaviorData.mCMLogTrafficStudyParam.mTrafficStopTime; time++) {
					double[] percentile = getPercentile(TRDAT_TABLE, time, 
										mTrafficBehaviorData.mCMLogTrafficStudyParam.mPercent);
					mTrafficBehaviorData.addPercentileData(time, percentile[0], percentile[1]);
				}
				for (TrafficBehaviorPercentileData trp : mTrafficBehaviorData.mPercentile) {
					// Rows are updated, matched by timewindow, when the table already existed, and
					// inserted when the table was created in this call.
					if (!percentileTableCreated) {
						if (!updatePercentileTable(trp)) {
							return false;
						}
					}
					else {
						if (!insertPercentileTable(trp)) {
							return false;
						}
					}
				}
			}
			mSQLiteDatabase.setTransactionSuccessful();
			Log.d(TAG, "DataBase - Save Successful!!");
		} catch (SQLiteDatabaseCorruptException e) {
			deleteDatabase();
			Log.d(TAG, e.getMessage());
			return false;
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			return false;
		} finally {
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.endTransaction();
			}

			closeDataBase();			
		}
		Log.d(TAG, "end - dataUpdate()");
		return true;
	}

	// Sets the flags telling whether the trdat and percentile tables already exist
	private boolean checkExistsTable(TrafficBehaviorData data) {
		Log.d(TAG, "end - existsTrdatTable(String checkTableName)");
		// Checks TRDAT_TABLE and then PERCENTILE_TABLE and sets only the matching flag. A null
		// cursor or an empty result leaves a flag unchanged. The method always returns true.
		Cursor cur = getSelection(mQueryExistsTable, TRDAT_TABLE);
		if (checkCursor(cur)) {
			cur.moveToFirst();
			if (GetIntegerData(cur, 0) > 0) {
				mExistsTrdatTable = true;
			}
			cur.close();
		}
		Cursor percentileCur = getSelection(mQueryExistsTable, PERCENTILE_TABLE);
		if (checkCursor(percentileCur)) {
			percentileCur.moveToFirst();
			if (GetIntegerData(percentileCur, 0) > 0) {
				mExistsPercentileTable = true;
			}
			percentileCur.close();
		}
		Log.d(TAG, "end - existsTrdatTable(String checkTableName)");
		return true;
	}

	/**
	 * Maps every ctrl column except _id, which SQLite assigns through autoincrement.
	 */
	private ContentValues getCtrlValue(TrafficBehaviorCtrlData setData) {
		Log.d(TAG, "start - getCtrlValue(TrafficBehaviorData aData)");

		ContentValues values = new ContentValues();

		values.put(COLUMN_UID, setData.mUid);
		values.put(COLUMN_COMMSYS, setData.mCommsys);
		values.put(COLUMN_TABLE_NAME, setData.mTableName);
		values.put(COLUMN_STORE_CNT, setData.mStoreCnt);
		values.put(COLUMN_TRAFFIC_AMOUNT_KIND, setData.mTrafficAmountKind);

		Log.d(TAG, "end - getCtrlValue(TrafficBehaviorData aData)");

		return values;
	}

	/**
	 * Includes the batch store count, so that deleteTrdatTable can later remove a whole batch at
	 * once.
	 */
	private ContentValues getTradatValue(TrafficBehaviorTrdatData setData) {
		Log.d(TAG, "start - getTradatValue(TrafficBehaviorTrdatData aData)");

		ContentValues values = new ContentValues();

		values.put(COLUMN_TIMEWINDOW, setData.mTimewindow);
		values.put(COLUMN_STORE_CNT, setData.mStoreCnt);
		values.put(COLUMN_RX, setData.mRx);
		values.put(COLUMN_TX, setData.mTx);

		Log.d(TAG, "end - getTradatValue(TrafficBehaviorTrdatData aData)");

		return values;
	}

	/**
	 * Has no store count column: percentile rows are keyed only by timewindow.
	 */
	private ContentValues getPercentileValue(TrafficBehaviorPercentileData setData) {
		Log.d(TAG, "start - " +
					  "getPercentileValue(TrafficBehaviorPercentileData aData)");

		ContentValues values = new ContentValues();

		values.put(COLUMN_TIMEWINDOW, setData.mTimewindow);
		values.put(COLUMN_RX, setData.mRx);
		values.put(COLUMN_TX, setData.mTx);

		Log.d(TAG, "end - " +
					  "getPercentileValue(TrafficBehaviorPercentileData aData)");
		
		return values;
	}

	/**
	 * Inserts a new ctrl row. insertOrThrow raises SQLException on failure, which is logged and
	 * rethrown to the caller's transaction handler.
	 */
	private boolean insertCtrlTable(TrafficBehaviorCtrlData setData) {
		Log.d(TAG, "start - insertCtrlTable(TrafficBehaviorCtrlData aData)");
		boolean result = true;

		ContentValues values = getCtrlValue(setData);

		try {
			long affected = mSQLiteDatabase.insertOrThrow(CTRL_TABLE, null, values);
			if(affected == -1){
				Log.d(TAG, "insertWithOnConflict() ERROR");
				result = false;
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}

		Log.d(TAG, "end - insertCtrlTable(TrafficBehaviorCtrlData aData)");
		return result;
	} 

	/**
	 * Overwrites the row's mStoreCnt with the ctrl count, so every row written by one dataUpdate
	 * call shares the same batch number.
	 */
	private boolean insertTrdatTable(TrafficBehaviorTrdatData setData) {
		Log.d(TAG, "start - insertTrdatTable(TrafficBehaviorTrdatData aData)");
		boolean result = true;

		setData.mStoreCnt = mTrafficBehaviorData.mCtrl.mStoreCnt;

		ContentValues values = getTradatValue(setData);

		try {
			long affected = mSQLiteDatabase.insertOrThrow(TRDAT_TABLE, null, values);
			if(affected == -1){
				Log.d(TAG, "insertWithOnConflict() ERROR");
				result = false;
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}

		Log.d(TAG, "end - insertTrdatTable(TrafficBehaviorTrdatData aData)");
		return result;
	}

	/**
	 * Used only on the first fill of a newly created percentile table. Later refreshes go through
	 * updatePercentileTable.
	 */
	private boolean insertPercentileTable(TrafficBehaviorPercentileData setData) {
		Log.d(TAG, "start - " +
					  "insertPercentileTable(TrafficBehaviorPercentileData aData)");
		boolean result = true;

		ContentValues values = getPercentileValue(setData);

		try {
			long affected = mSQLiteDatabase.insertOrThrow(PERCENTILE_TABLE, null, values);
			if(affected == -1){
				Log.d(TAG, "insertWithOnConflict() ERROR");
				result = false;
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}

		Log.d(TAG, "end - " +
					  "insertPercentileTable(TrafficBehaviorPercentileData aData)");
		return result;
	}

	/**
	 * Updates the ctrl row whose tablename equals setData.mTableName. An empty table name returns
	 * false before any database access.
	 */
	private boolean updateCtrlTable(TrafficBehaviorCtrlData setData) {
		Log.d(TAG, "start - updateCtrlTable(TrafficBehaviorCtrlData aData)");
		boolean result = true;
		if(setData.mTableName != null && setData.mTableName.equals("")){
			Log.d(TAG, "updateCtrlTable:Key Error");
			return false;
		}

		ContentValues values = getCtrlValue(setData);
		StringBuilder sb = new StringBuilder();

		// The table name is quoted into the where clause rather than bound as an argument.
		sb.append(COLUMN_TABLE_NAME + " = " + "'" + setData.mTableName + "'");

		try {
			long affected = mSQLiteDatabase.update(CTRL_TABLE, values, sb.toString(), null);
			if (affected == -1) {
				Log.d(TAG, "updateWithOnConflict() ERROR");
				result = false;
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}

		Log.d(TAG, "end - updateCtrlTable(TrafficBehaviorCtrlData aData)");
		return result;
	}

	/**
	 * Rewrites the percentile row or rows for one timewindow. A timewindow of -1 is treated as a
	 * key error and returns false.
	 */
	private boolean updatePercentileTable(TrafficBehaviorPercentileData setData) {
		Log.d(TAG, "start - " +
					  "updatePercentileTable(TrafficBehaviorPercentileData aData)");
		boolean result = true;
		if(setData.mTimewindow == -1){
			Log.d(TAG, "updatePercentileTable:Key Error");
			return false;
		}

		ContentValues values = getPercentileValue(setData);
		StringBuilder sb = new StringBuilder();

		// When no row has this timewindow, the update changes nothing and the result stays true.
		sb.append(COLUMN_TIMEWINDOW + " = " + setData.mTimewindow);

		try {
			long affected =
				mSQLiteDatabase.update(PERCENTILE_TABLE, values, sb.toString(), null);

			if (affected == -1) {
				Log.d(TAG, "updateWithOnConflict() ERROR");
				result = false;
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}

		Log.d(TAG, "end - " + 
					  "updatePercentileTable(TrafficBehaviorPercentileData aData)");
		return result;
	}

	/**
	 * Reads the ctrl row for the held uid and commsys. It requires openDataBase to have been
	 * called first, and returns null when no row matches.
	 */
	public TrafficBehaviorCtrlData getTrafficBehaviorCtrlData() {
		Log.d(TAG, "start - getTrafficBehaviorCtrlData()");

		TrafficBehaviorCtrlData ctrl = null;
		String sql = "select * from " + CTRL_TABLE + " where " +
					  COLUMN_UID + " = ? " + " and " +
					  COLUMN_COMMSYS + " = ?;";
		// The two values are joined with a comma and then split again, which yields the two bind
		// arguments for the two placeholders.
		String selection = String.valueOf(mTrafficBehaviorData.mCtrl.mUid) + "," +
						   String.valueOf(mTrafficBehaviorData.mCtrl.mCommsys);
		Cursor cur = getSelection(sql, selection.split(","));
		if (checkCursor(cur)){
			cur.moveToFirst();

			int uid = cur.getColumnIndex(COLUMN_UID);
			int commsys = cur.getColumnIndex(COLUMN_COMMSYS);
			int tablename = cur.getColumnIndex(COLUMN_TABLE_NAME);
			int storecnt = cur.getColumnIndex(COLUMN_STORE_CNT);
			int trafficamountkind = cur.getColumnIndex(COLUMN_TRAFFIC_AMOUNT_KIND);

			ctrl = new TrafficBehaviorCtrlData(GetIntegerData(cur, uid),
											   GetIntegerData(cur, commsys),
											   GetStringData(cur, tablename),
											   GetIntegerData(cur, storecnt),
											   GetIntegerData(cur, trafficamountkind));

			cur.close();
		}
		Log.d(TAG, "end - getTrafficBehaviorCtrlData()");
		return ctrl;
	}

	/**
	 * Returns one data object per ctrl row, or null when the ctrl table is empty or cannot be
	 * read.
	 */
	private ArrayList<TrafficBehaviorData> getTrafficBehaviorDataList() {
		Log.d(TAG, "start - getTrafficBehaviorDataList()");

		ArrayList<TrafficBehaviorData> behaviorDataList = null;

		String sql = "select * from " + CTRL_TABLE + ";";
		// Needs an open handle; the systemUpdate methods call this right after openDataBase(true).
		Cursor cur = get(sql);
		if (checkCursor(cur)){
			cur.moveToFirst();
			behaviorDataList = new ArrayList<TrafficBehaviorData>();
			int uid = cur.getColumnIndex(COLUMN_UID);
			int commsys = cur.getColumnIndex(COLUMN_COMMSYS);
			int tablename = cur.getColumnIndex(COLUMN_TABLE_NAME);
			int storecnt = cur.getColumnIndex(COLUMN_STORE_CNT);
			int trafficamountkind = cur.getColumnIndex(COLUMN_TRAFFIC_AMOUNT_KIND);

			do {
				TrafficBehaviorData behaviorData =
					new TrafficBehaviorData(GetIntegerData(cur, uid),
											GetIntegerData(cur, commsys),
											GetStringData(cur, tablename),
											GetIntegerData(cur, storecnt),
											GetIntegerData(cur, trafficamountkind));
				behaviorDataList.add(behaviorData);
			} while (cur.moveToNext());

			cur.close();
		}
		Log.d(TAG, "end - getTrafficBehaviorDataList()");
		return behaviorDataList;
	}

	/**
	 * Reloads the held trdat list with every row for one timewindow and returns that same list
	 * object. It needs an open handle, and leaves the list empty when no row matches.
	 */
	public ArrayList<TrafficBehaviorTrdatData> getTrafficBehaviorTrdatData(int timewindow) {
		Log.d(TAG, "start - getTrafficBehaviorTrdatData(int timewindow)");
		// Cleared first, so the result holds only this timewindow's rows.
		mTrafficBehaviorData.mTrdat.clear();

		String sql = "select * from " + TRDAT_TABLE + " where " +
					  COLUMN_TIMEWINDOW + " = ?;";
		String selection = String.valueOf(timewindow);
		Cursor cur = getSelection(sql, selection);
		if (checkCursor(cur)){
			cur.moveToFirst();
			int timeindex = cur.getColumnIndex(COLUMN_TIMEWINDOW);
			int storecntindex = cur.getColumnIndex(COLUMN_STORE_CNT);
			int rxindex = cur.getColumnIndex(COLUMN_RX);
			int txindex = cur.getColumnIndex(COLUMN_TX);

			do {
				mTrafficBehaviorData.addTrdatData(GetIntegerData(cur, timeindex),
												  GetIntegerData(cur, storecntindex),
												  GetIntegerData(cur, rxindex),
												  GetIntegerData(cur, txindex));
			} while (cur.moveToNext());

			cur.close();
		}
		Log.d(TAG, "end - getTrafficBehaviorTrdatData(int timewindow)");
		return mTrafficBehaviorData.mTrdat;
	}

	/**
	 * Reloads the held percentile list for one timewindow. It returns the first row, or null when
	 * none exists, and needs an open handle.
	 */
	public TrafficBehaviorPercentileData getTrafficBehaviorPercentileData(int timewindow) {
		Log.d(TAG, "start - getTrafficBehaviorPercentileData(int timewindow)");
		mTrafficBehaviorData.mPercentile.clear();

		String sql = "select * from " + PERCENTILE_TABLE + " where " +
					  COLUMN_TIMEWINDOW + " = ?;";
		String selection = String.valueOf(timewindow);
		Cursor cur = getSelection(sql, selection);
		if (checkCursor(cur)){
			cur.moveToFirst();
			int timeindex = cur.getColumnIndex(COLUMN_TIMEWINDOW);
			int rxindex = cur.getColumnIndex(COLUMN_RX);
			int txindex = cur.getColumnIndex(COLUMN_TX);

			do {
				mTrafficBehaviorData.addPercentileData(GetIntegerData(cur, timeindex),
													   GetIntegerData(cur, rxindex),
													   GetIntegerData(cur, txindex));
			} while (cur.moveToNext());

			cur.close();
		}
		Log.d(TAG, "end - getTrafficBehaviorPercentileData(int timewindow)");
		if (mTrafficBehaviorData.mPercentile.isEmpty()) {
			return null;
		}
		return mTrafficBehaviorData.mPercentile.get(0);
	}

	/**
	 * Removes every ctrl row for the uid. A uid of -1 returns false before any SQL runs.
	 */
	private boolean deleteCtrlTable(int delUid){
		Log.d(TAG, "start - deleteCtrlTable(int uid)");
		if(delUid == -1){
			Log.d(TAG, "deleteCtrlTable:Key Error");
			return false;
		}
		try {
			String sql = "DELETE FROM " + CTRL_TABLE + " where "+ COLUMN_UID +" = ?;";
			SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);
			statement.bindLong(1, delUid);
			statement.execute();
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}
		Log.d(TAG, "end - deleteCtrlTable()");
		return true;
	}

	/**
	 * Removes every row of one batch from the current TRDAT_TABLE. A store count of -1 returns
	 * false before any SQL runs.
	 */
	private boolean deleteTrdatTable(int delStoreCnt){
		Log.d(TAG, "start - deleteTrdatTable(int storeCnt)");
		if(delStoreCnt == -1){
			Log.d(TAG, "deleteTrdatTable:Key Error");
			return false;
		}
		try {			
			String sql = "DELETE FROM " + TRDAT_TABLE + " where "+ COLUMN_STORE_CNT + " = ?;";
			SQLiteStatement statement = mSQLiteDatabase.compileStatement(sql);
			statement.bindLong(1, delStoreCnt);
			statement.execute();
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}
		Log.d(TAG, "end - deleteTrdatTable(int storeCnt)");
		return true;
	}

	/**
	 * SQL failures are logged and rethrown so the caller's transaction handler sees them.
	 */
	private boolean dropTable(String tableName) {
		Log.d(TAG, "start - dropTable(String tableName)" + tableName);
		try {
			String sql = "drop table " + tableName + ";";
			mSQLiteDatabase.compileStatement(sql).execute();
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
			throw e;
		}
		Log.d(TAG, "end - dropTable(String tableName)");
		return true;
	}

	/**
	 * Returns the batch numbers to delete, or null when none should be deleted. Only timewindow 0
	 * rows are read, one per batch, so each batch number appears once.
	 */
	private int[] getDeleteTradatStoreCnt(int studyCount) {
		Log.d(TAG, "start - getDeleteTradatTimeWindow(int studyCount)");
		int[] delStoreCntArray = null;

		// The subquery takes the studyCount highest batch numbers, and the outer query returns the
		// rest. With studyCount = 0 the subquery is empty, so every batch is returned.
		String sql = "select "+ COLUMN_STORE_CNT +
					  " from " + TRDAT_TABLE +
					  " where storecnt not in (" +
					  " select " + COLUMN_STORE_CNT + 
					  " from " + TRDAT_TABLE +
					  " where " + COLUMN_TIMEWINDOW + " = 0" +
					  " order by " + COLUMN_STORE_CNT + " desc" + 
					  " limit " + studyCount + ") and " + COLUMN_TIMEWINDOW + " = 0;";
		Cursor cur = get(sql);
		if (checkCursor(cur)){
			// The array is sized from the row count, so the loop below fills every slot.
			int delCount = cur.getCount();
			cur.moveToFirst();
			delStoreCntArray = new int[delCount];
			int count = 0;
			do{
				delStoreCntArray[count++] = GetIntegerData(cur,0);
			} while(cur.moveToNext());
			cur.close();
		}

		Log.d(TAG, "end - getDeleteTradatTimeWindow(int studyCount)");
		return delStoreCntArray;
	}

	/**
	 * Passing true opens the database for reading and false for writing. The handle replaces any
	 * earlier one held in mSQLiteDatabase.
	 */
	public void openDataBase(boolean mode){
		Log.d(TAG, "start - openDataBase(boolean)");
		if(mode){
			mSQLiteDatabase = super.getReadableDatabase();
		}
		else {
			mSQLiteDatabase = super.getWritableDatabase();
		}
		Log.d(TAG, "end - openDataBase(boolean)");
	}

	/**
	 * Safe to call repeatedly. The null reset is also what lets the finally blocks tell whether a
	 * handle is still open.
	 */
	public void closeDataBase(){
		Log.d(TAG, "start - closeDataBase()");
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
		Log.d(TAG, "end - closeDataBase()");
	}

	/**
	 * Opens the database only to learn its file path, closes it and then deletes the file. Any
	 * exception is logged and not rethrown.
	 */
	public void deleteDatabase(){
		Log.d(TAG, "deleteDatabase()");
		try {
			openDataBase(true);
			String path = mSQLiteDatabase.getPath();
			closeDataBase();
			SQLiteDatabase.deleteDatabase(new File(path));
		} catch (Exception e) {
			Log.e(TAG, "deleteDatabase()", e);
		}
	}

	/**
	 * Returns true only for a non-null cursor with at least one row. An empty cursor is closed
	 * here, so callers close the cursor only when this returns true.
	 */
	private boolean checkCursor(Cursor cur){
		Log.d(TAG, "start - checkCursor(Cursor aCur)");
		boolean result = true;
		if(cur == null){
			Log.d(TAG, "CursorCheck : cur is null");
			result = false;
		}
		else if(cur.getCount() <= 0){
			Log.d(TAG, "CursorCheck : cur.getCount() is 0 or minus");
			cur.close();
			result = false;
		}
		Log.d(TAG, "end - checkCursor(Cursor aCur)");
		return result;
	}

	/**
	 * Runs an unparameterized query. SQLException is logged and null is returned, so callers treat
	 * a failed query like an empty result.
	 */
	private Cursor get(String aSql) {
		Log.d(TAG, "start - get(String aSql)");
		Cursor cur = null;
		Log.d(TAG, "SQL:" + aSql);
		if(aSql != null){
			try {
				cur = mSQLiteDatabase.rawQuery(aSql, null);
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		else{
			Log.d(TAG, "get : aSql is null.");	
		}
		Log.d(TAG, "end - get(String aSql)");
		return cur;
	}

	/**
	 * Wraps a single bind argument. A null or empty argument returns null without querying.
	 */
	private Cursor getSelection(String aSql, String aSelection) {
		Log.d(TAG, "start - getSelection(String aSql, String aSelection)");
		Cursor cur = null;
		if(aSelection != null && !aSelection.equals("")){
			cur = getSelection(aSql, new String[]{aSelection});
		}
		else{
			cur = null;
		}
		Log.d(TAG, "end - getSelection(String aSql, String aSelection)");
		return cur;
	}

	/**
	 * Returns null when any bind argument is null or empty, and also when the query throws
	 * SQLException.
	 */
	private Cursor getSelection(String aSql, String[] aSelection) {
		Log.d(TAG, "start - getSelection(String aSql, String [] aSelection)");
		Cursor cur = null;
		Log.d(TAG, "SQL:" + aSql);
		if(aSql != null && aSelection != null){
			for(String selectData :  aSelection){
				if(selectData == null || selectData.equals("")){
					return null;
				}
			}

			try {
				cur = mSQLiteDatabase.rawQuery(aSql, aSelection);
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		else{
			Log.d(TAG, "getSelection : aSql or aSelection is null." + 
						  " aSelection is empty.");	
		}
		Log.d(TAG, "end - getSelection(String aSql, String [] aSelection)");
		return cur;
	}

	/**
	 * Returns -1 when the column index is negative, which is what getColumnIndex gives for a
	 * missing column.
	 */
	private int GetIntegerData(Cursor aCur, int dataIndex) {
		Log.d(TAG, "start - GetIntegerData(Cursor aCur, int dataIndex)");
		int data = -1;

		if(dataIndex >= 0){
			data = aCur.getInt(dataIndex);
		}
		Log.d(TAG, "end - GetIntegerData(Cursor aCur, int dataIndex)");
		return data;
	}

	/**
	 * Returns null for a negative column index.
	 */
	private String GetStringData(Cursor aCur, int dataIndex) {
		Log.d(TAG, "start - GetStringData(Cursor aCur, int dataIndex)");
		String data = null;
		if(dataIndex >= 0){
			data = aCur.getString(dataIndex);
		}
		Log.d(TAG, "start - GetStringData(end aCur, int dataIndex)");
		return data;
	}

	/**
	 * Returns -1 for a negative column index. Used for rx and tx values, which are read as longs.
	 */
	private long GetLongData(Cursor aCur, int dataIndex) {
		Log.d(TAG, "start - GetLongData(Cursor aCur, int dataIndex)");
		long data = -1;
		if(dataIndex >= 0){
			data = aCur.getLong(dataIndex);
		}
		Log.d(TAG, "end - GetLongData(Cursor aCur, int dataIndex)");
		return data;
	}

	/**
	 * Returns the orphan trdat table names found by mQueryDeleteTable, or null when there are
	 * none.
	 */
	private String[] getDeleteTableList() {
		Cursor cur = get(mQueryDeleteTable);
		if (checkCursor(cur)) {
			String[] deleteTableList = new String[cur.getCount()];
			cur.moveToFirst();

			int count = 0;
			do {
				deleteTableList[count++] = GetStringData(cur, 0);
			} while (cur.moveToNext());

			cur.close();
			return deleteTableList;
		}
		return null;
	}

	/**
	 * Group by uid yields one entry per distinct uid, even when a uid has ctrl rows for several
	 * commsys values.
	 */
	private int[] getUidList() {
		Log.d(TAG, "start - getUidList()");
		int[] uidList = null;

		// Returns null when the ctrl table is empty.
		String sql = "select "+ COLUMN_UID +" from " + CTRL_TABLE + " group by " +COLUMN_UID + ";";
		Cursor cur = get(sql);
		if (checkCursor(cur)){
			cur.moveToFirst();
			int count =  cur.getCount();
			int uidIndex = cur.getColumnIndex(COLUMN_UID);
			uidList = new int[count];

			for(int cnt = 0; cnt < count; cnt++) {
				uidList[cnt] = GetIntegerData(cur, uidIndex);
				cur.moveToNext();
			}
			cur.close();
		}
		Log.d(TAG, "end - getUidList()");
		return uidList;
	}

	/**
	 * Returns {rx, tx} percentiles at tile_percent over all rows of one timewindow. It returns
	 * {-1, -1} when no rows match.
	 */
	private double[] getPercentile(String TABLE_NAME, int timewindow, int tile_percent){
		Log.d(TAG, "start - getPercentile(String tableName, int timewindow)");
		double[] per = {-1, -1};
		// The rows come back sorted by rx. The tx values are sorted separately below, so each
		// column is sorted on its own and rows are not kept paired.
		Cursor cur = 
			getSelection("select * from "+ TABLE_NAME+ " where "+ COLUMN_TIMEWINDOW +" = ? order by rx;",
						 new String[]{String.valueOf(timewindow)});
		if (checkCursor(cur)){
			cur.moveToFirst();
			int iRx = cur.getColumnIndex(COLUMN_RX);
			int iTx = cur.getColumnIndex(COLUMN_TX);
			int rowCount = cur.getCount();
			long rxBufSort[] = new long[rowCount];
			long txBufSort[] = new long[rowCount];

			int line = 0;
			 do {
				rxBufSort[line] = GetLongData(cur, iRx);
				txBufSort[line++] = GetLongData(cur, iTx);
			 } while(cur.moveToNext());
			cur.close();

			// rx is already ordered by the query
			Arrays.sort(txBufSort);

			// Both arrays are read whole: from index 0 over rowCount entries.
			per[0] = getTilePer(rxBufSort, tile_percent, 0, rowCount);
			per[1] = getTilePer(txBufSort, tile_percent, 0, rowCount);
		}
		Log.d(TAG, "end - getPercentile(String tableName, int timewindow)");
		return per;
	}

	// Percentile of sorted values by linear interpolation between neighbouring records
	private double getTilePer(long tp[], int tile_percent, int top, int recNum) {
		Log.d(TAG, "start - getTilePer(double tp[], int tile_percent, int top, int recNum)");
		double pt = -1;
		// Any out-of-range input returns -1. That includes a percent outside 0 to 100, an empty
		// range, or a range running past the end of the array.
		if ((tp == null) || (tile_percent < 0) || (100 < tile_percent) ||
			(top < 0) || (tp.length-1 < top) || (1 > recNum) ||
			(tp.length < recNum) || (tp.length < (top+recNum))) {
			return pt;
		}

		// A single record is its own percentile at every percent level.
		if (1 == recNum) {
			pt = tp[top];
		}
		else {
			// k is the percent step between neighbouring records, and p / 100 is the zero-based
			// position of the percentile. For example, with 5 records, Nm1 = 4 and k = 25. At 50
			// percent, p = 200, so the result is exactly tp[top + 2].
			int Nm1 = recNum - 1;
			double k = (double)(100.0 / Nm1);
			int p = (Nm1 * tile_percent);
			// A nonzero remainder means the position falls between records m and m + 1. It also
			// means tile_percent is below 100, so m + 1 stays within the range.
			if (0 != (p % 100)) {
				int m = (int)(p / 100) + top;

				if (m > top) {
					// For example, with 5 records at 90 percent: p = 360, so m = 3, and the
					// fraction is (90 - 75) / 25 = 0.6 of the way from tp[3] to tp[4].
					pt = tp[m] + (tp[m+1] - tp[m])
								 * (tile_percent - (m - top) * k) / k;
				}
				else {
					// When m equals top, the offset from the first record is tile_percent itself.
					// For example, with 5 records at 10 percent the fraction is 10 / 25 = 0.4
					// between tp[0] and tp[1].
					pt = tp[m] + (tp[m+1] - tp[m]) * tile_percent / k;
				}
				Log.d(TAG, "end2 - getTilePer(double tp[], int tile_percent, int top, int recNum)");
			}
			else {
				Log.d(TAG, "end1 - getTilePer(double tp[], int tile_percent, int top, int recNum)");
				// An exact position needs no interpolation. At 100 percent this picks the last
				// record, tp[top + Nm1].
				pt = tp[top + (int)(p/100)];
			}
		}
		return pt;
	}
}
