/*
 * Opens one SQLite database through a single instance built from the application context. It holds
 * one table of unique text keys to text values, with upsert, lookup and delete.
 */
package com.android.thinkive.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 框架数据库，一张键值表
 */
public class ThinkiveDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "thinkive.db";
	private static final String TABLE_MAP = "map_data";
	private static ThinkiveDatabase sInstance;

	private ThinkiveDatabase(Context context) {
		// Schema version 1; onCreate runs only when the database file does not yet exist.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized ThinkiveDatabase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ThinkiveDatabase(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The PRIMARY KEY on key lets CONFLICT_REPLACE in insertMapData overwrite an existing row.
		db.execSQL("CREATE TABLE " + TABLE_MAP + " (key TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertMapData(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Inserting an existing key replaces its row, so each key holds at most one value.
		getWritableDatabase().insertWithOnConflict(TABLE_MAP, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getMapData(String key) {
		Cursor cursor = getReadableDatabase().query(TABLE_MAP, new String[] { "value" },
				"key = ?", new String[] { key }, null, null, null);
		try {
			// Returns null both when the key is absent and when the stored value is null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closes the cursor even when reading throws, since the return value is taken before
			// finally runs.
			cursor.close();
		}
	}

	public void deleteMapData(String key) {
		getWritableDatabase().delete(TABLE_MAP, "key = ?", new String[] { key });
	}

	public void deleteAllMapData() {
		getWritableDatabase().delete(TABLE_MAP, null, null);
	}
}
