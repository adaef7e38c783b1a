/*
 * Stores download progress in one SQLite table, looked up by url, through a lazily built singleton
 * that opens the writable database once. Byte counts are kept as text and parsed back to long when
 * read. The read methods catch any exception, close their cursor and fall back to an empty list,
 * null, 0, true or false. getBreakPointByCursor also derives DONE or BREAK from the counts and
 * from whether the local file exists. addBreakPoint, updateComplete and deleteBreakPoint are the
 * writes that BreakPointUtil and DownloadController make while a download runs.
 */
package com.zalsabex.android.client.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BreakPointDb extends SQLiteOpenHelper {

	/**
	 * Writable handle opened once in the constructor and shared by every query below.
	 */
	private SQLiteDatabase db;
	private static BreakPointDb instance = null;
	private final static String TAG = "database";
	private static MyDBHelper helper;

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "download.db";

	public static final String ID = "_id";
	public static final String URL = "url";
	public static final String COMPLETE = "complete";
	public static final String TOTAL = "total";
	public static final String TITLE = "title";
	public static final String PID = "pid";

	public static final String TABLE_NAME = "download";

	private BreakPointDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = getWritableDatabase();
	}

	/**
	 * Builds the helper from the application context on the first call; being synchronized,
	 * concurrent first calls still create one instance.
	 */
	public synchronized static BreakPointDb getInstance() {
		if (instance == null) {
			instance = new BreakPointDb(SkinApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		helper = new MyDBHelper(TABLE_NAME);
		// getBreakPointByCursor reads columns by index 1 to 5, so it relies on url, complete,
		// total, title and pid following _id in this order.
		helper.addColumn(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		helper.addColumn(URL, "TEXT");
		// The counts are TEXT: createBreakPoint and updateComplete write them as strings, and the
		// readers parse them with BaseTypeUtils.stol.
		helper.addColumn(COMPLETE, "TEXT");
		helper.addColumn(TOTAL, "TEXT");
		helper.addColumn(TITLE, "TEXT");
		helper.addColumn(PID, "TEXT");
		db.execSQL(helper.getSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade discards every saved row and recreates the empty table.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists download");
			onCreate(db);
		}
	}

	public boolean isEmpty() {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			// One row is enough to answer; a failed query also reports empty through the final
			// return true.
			return !cursor.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	public List<BreakPoint> getAllBreakPoint() {
		List<BreakPoint> list = new ArrayList<BreakPoint>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				BreakPoint bp = getBreakPointByCursor(cursor);
				list.add(bp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public BreakPoint getBreakPoint(String urlTemp) {
		BreakPoint bp = null;
		if (TextUtils.isEmpty(urlTemp)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// If a url was stored twice, only the first row returned is used.
			cursor = db.query(TABLE_NAME, null, URL + "=?", new String[] { urlTemp }, null, null, null);
			if (cursor.moveToNext()) {
				bp = getBreakPointByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bp;
	}

	/**
	 * Expects a cursor over all columns that is positioned on a row, as getAllBreakPoint and
	 * getBreakPoint pass; any failure while reading yields null.
	 */
	public BreakPoint getBreakPointByCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		BreakPoint bp = null;
		try {
			bp = new BreakPoint();
			bp.url = cursor.getString(1);
			bp.complete = BaseTypeUtils.stol(cursor.getString(2));
			bp.total = BaseTypeUtils.stol(cursor.getString(3));
			bp.title = cursor.getString(4);
			bp.pid = cursor.getString(5);
			String localFilePath = FileUtils.getDownloadFilePathByUrl(bp.url);
			File file = new File(localFilePath);
			// Example: complete 500 and total 500 with the file present gives DONE; 300 of 500, or
			// 500 of 500 with the file deleted, gives BREAK.
			if (bp.complete == bp.total && file.exists()) {
				bp.status = BreakPointUtil.DownloadVideoState.DONE;
			} else {
				bp.status = BreakPointUtil.DownloadVideoState.BREAK;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bp = null;
		}
		return bp;
	}

	/**
	 * Inserts a new row only when the url is unknown. For an existing row nothing is written, not
	 * even complete. Returns false when the stored total differs from bp.total, or when the row
	 * cannot be inserted or read back.
	 */
	public boolean addBreakPoint(BreakPoint bp) {
		boolean hasThis = containThisBreakPoint(bp.url);
		try {
			if (!hasThis) {
				if (db.insert(TABLE_NAME, null, createBreakPoint(bp)) == -1) {
					return false;
				}
			} else {
				BreakPoint bpDb = getBreakPoint(bp.url);
				// Example: a stored total of 1000 against a server length of 1200 returns false,
				// and prepareToDownload then deletes the row and the file and inserts again.
				if (bpDb.total != bp.total) {
					LogInfo.log(TAG, "文件大小和数据库中不一致，需要删除重新下");
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void deleteBreakPoint(BreakPoint bp) {
		try {
			// Removes every row with this url; the local file is left to the caller.
			db.delete(TABLE_NAME, URL + "=?", new String[] { bp.url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ContentValues createBreakPoint(BreakPoint bp) {
		ContentValues cv = new ContentValues();
		cv.put(PID, bp.pid);
		cv.put(URL, bp.url);
		// Numbers go in as decimal strings to match the TEXT columns.
		cv.put(COMPLETE, bp.complete + "");
		cv.put(TOTAL, bp.total + "");
		cv.put(TITLE, bp.title);
		return cv;
	}

	/**
	 * Writes only complete, matching by url, so a url with no row changes nothing. It shares its
	 * lock with getComplete and getTotal, but the other methods take no lock.
	 */
	public synchronized void updateComplete(BreakPoint bp) {
		ContentValues cv = new ContentValues();
		try {
			cv.put(COMPLETE, bp.complete + "");
			db.update(TABLE_NAME, cv, URL + "=?", new String[] { bp.url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized long getComplete(String localUrl) {
		Cursor cursor = null;
		try {
			String[] columns = { COMPLETE };
			// Returns 0 both for an unknown url and for a stored zero.
			cursor = db.query(TABLE_NAME, columns, URL + "=?", new String[] { localUrl }, null, null, null);
			if (cursor.moveToNext()) {
				return BaseTypeUtils.stol(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public synchronized long getTotal(String pid) {
		Cursor cursor = null;
		try {
			String[] columns = { TOTAL };
			// Looks up by pid rather than url, so when several rows share a pid the first one
			// returned wins.
			cursor = db.query(TABLE_NAME, columns, PID + "=?", new String[] { pid }, null, null, null);
			if (cursor.moveToNext()) {
				return BaseTypeUtils.stol(cursor.getString(0), 0L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public boolean containThisBreakPoint(String urlTemp) {
		Cursor cursor = null;
		try {
			String[] columns = { ID };
			cursor = db.query(TABLE_NAME, columns, URL + "=?", new String[] { urlTemp }, null, null, null);
			// True on any matching row; a query failure returns false, and addBreakPoint then
			// attempts an insert.
			return cursor.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public void close() {
		// Clearing the singleton makes the next getInstance open a new helper and database.
		if (instance != null) {
			instance = null;
		}
		super.close();
	}
}
