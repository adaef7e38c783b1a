/*
 * SQLite store of per-part download progress, one row per part, matched by url and threadId.
 * getInstance hands out one instance whose constructor opens the writable database used by every
 * method. Numbers are stored as text and parsed back with BaseTypeUtils.stol. Errors are caught
 * and logged: isEmpty then returns true, getThreadInfoList returns null, and getThreadInfoComplete
 * returns 0.
 */
package com.zalsabex.android.client.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.utils.BaseTypeUtils;

import java.util.ArrayList;
import java.util.List;

/** 下载的线程信息保存数据库 */
public class PartThreadInfoDb extends SQLiteOpenHelper {
	/**
	 * Static; rebuilt each time onCreate runs, and then used only to produce the CREATE statement.
	 */
	private static MyDBHelper helper;

	/**
	 * Opened once in the constructor; opening it may run onCreate or onUpgrade first.
	 */
	private SQLiteDatabase db;

	/** database file name */
	private static final String DATABASE_NAME = "partThread.db";
	/** database version */
	private static final int DATABASE_VERSION = 1;
	/** the table name */
	private static final String TABLE_NAME = "partThread";

	private static final String ID = "_id";
	private static final String THREAD_ID = "threadId";
	private static final String START_POS = "startPos";
	private static final String END_POS = "endPos";
	private static final String COMPLETE = "complete";
	private static final String TOTAL = "total";
	private static final String PID = "pid";
	private static final String URL = "url";

	private PartThreadInfoDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = this.getWritableDatabase();
	}

	/**
	 * Cleared by close so the next getInstance opens a fresh helper.
	 */
	private static PartThreadInfoDb instance = null;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indexes used by getThreadInfoByCursor; index 0 is
		// _id.
		helper = new MyDBHelper(TABLE_NAME);
		// Column order matters: getThreadInfoByCursor reads fields by index, so threadId must stay
		// 1, url 2, and so on up to pid at 7.
		helper.addColumn(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		helper.addColumn(THREAD_ID, "INTEGER");
		helper.addColumn(URL, "TEXT");
		helper.addColumn(START_POS, "TEXT");
		helper.addColumn(END_POS, "TEXT");
		helper.addColumn(COMPLETE, "TEXT");
		helper.addColumn(TOTAL, "TEXT");
		helper.addColumn(PID, "TEXT");
		db.execSQL(helper.getSql());
	}

	/** 单例模式 */
	public synchronized static PartThreadInfoDb getInstance() {
		// Synchronized so concurrent first calls build only one instance, using the application
		// context.
		if (instance == null) {
			instance = new PartThreadInfoDb(SkinApplication.getInstance());
		}
		return instance;
	}

	public boolean isEmpty() {
		boolean result = true;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			// True when the table has no rows; it also stays true if the query throws.
			result = !cursor.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public List<ThreadInfo> getThreadInfoList(String url) {
		List<ThreadInfo> list = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, URL+"=?", new String[]{url}, null, null,
					null);
			// Created only after the query succeeds. No rows gives an empty list, and a row that
			// fails to parse is added as null.
			list = new ArrayList<ThreadInfo>();
			while (cursor.moveToNext()) {
				ThreadInfo data = getThreadInfoByCursor(cursor);
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void addThreadInfo(ThreadInfo info) {
		try {
			if (info != null) {
				// Insert does not check for an existing row with the same url and threadId, so
				// duplicates are possible and updateComplete would change all of them.
				db.insert(TABLE_NAME, null, createThreadInfo(info));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ContentValues createThreadInfo(ThreadInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(THREAD_ID, info.threadId);
		cv.put(URL, info.url);
		// Stored as text via string concatenation, e.g. 1200 becomes "1200".
		cv.put(COMPLETE, info.complete + "");
		cv.put(START_POS, info.startPos + "");
		cv.put(END_POS, info.endPos + "");
		cv.put(TOTAL, info.total + "");
		cv.put(PID, info.pid);
		return cv;
	}
	
	public void deleteThreadInfo(String url) {
		try {
			db.delete(TABLE_NAME, URL+"=?", new String[]{url});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so concurrent progress writes run one at a time; only the complete column
	 * changes, and the row must already exist.
	 */
	public synchronized void updateComplete(ThreadInfo info){
		ContentValues cv = new ContentValues();
		try {
			cv.put(COMPLETE, info.complete + "");
			db.update(TABLE_NAME, cv, URL+"=? and " + THREAD_ID + "=?", new String[]{info.url, info.threadId+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public long getThreadInfoComplete(String url, int threadId) {
		long complete = 0;
		Cursor cursor = null;
		String[] columns = {COMPLETE};
		try {
			cursor = db.query(TABLE_NAME, columns, URL+"=? and " + THREAD_ID + "=?", new String[]{url, threadId+""}, null, null, null);
			// Only the first matching row is read; when there is none, complete stays 0.
			if (cursor.moveToNext()) {
				complete = BaseTypeUtils.stol(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return complete;
	}

	private ThreadInfo getThreadInfoByCursor(Cursor cursor) {
		ThreadInfo info = null;
		if (cursor != null) {
			try {
				info = new ThreadInfo();
				info.threadId = cursor.getInt(1);
				info.url = cursor.getString(2);
				info.startPos = BaseTypeUtils.stol(cursor.getString(3));
				info.endPos = BaseTypeUtils.stol(cursor.getString(4));
				info.complete = BaseTypeUtils.stol(cursor.getString(5));
				info.total = BaseTypeUtils.stol(cursor.getString(6));
				// pid is read as a string, unlike the numeric columns before it.
				info.pid = cursor.getString(7);
			} catch (Exception e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}

	@Override
	public void close() {
		if (instance != null) {
			// Clearing the singleton before super.close stops callers from reusing a closed
			// database through getInstance.
			instance = null;
		}
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table, discarding all saved progress before it is
		// recreated.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
	}
}
