package com.valnerel.support.dps.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The push client's settings: table config (one row: the intervals and retries the server sets, and the
 * settings it pushes, such as searchBarEngine) and table header (the paVersions already received).
 */
public class DpsSettings extends ContentProvider {
	public static final String AUTHORITY = "com.valnerel.dps.settings";
	public static final Uri CONTENT_CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/config");
	public static final Uri CONTENT_HEADER_URI = Uri.parse("content://" + AUTHORITY + "/header");

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "dps_settings.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE config (_id INTEGER PRIMARY KEY, LongInterval INTEGER DEFAULT 86400,"
						+ " unitInterval INTEGER DEFAULT 0, networkingConditions INTEGER DEFAULT 0,"
						+ " headerRetryInterval INTEGER DEFAULT 30, headerRetryCount INTEGER DEFAULT 2,"
						+ " contentNetworkingInterval INTEGER DEFAULT 0, contentRetryInterVal INTEGER DEFAULT 30,"
						+ " contentRetryCount INTEGER DEFAULT 2, searchBarEngine TEXT);");
				db.execSQL("INSERT INTO config (_id) VALUES (1);");
				db.execSQL("CREATE TABLE header (_id INTEGER PRIMARY KEY, paVersion TEXT UNIQUE);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!"config".equals(table) && !"header".equals(table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}
}
