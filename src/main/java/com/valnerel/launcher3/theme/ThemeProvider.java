package com.valnerel.launcher3.theme;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The theme's icon names: which component takes which icon of the theme.
 */
public class ThemeProvider extends ContentProvider {
    public static final String AUTHORITY = "com.valnerel.launcher3.theme.provider";
    private static final String TABLE = "iconname_infos";
    public static final Uri CONTENT_ICONNAME_INFOS_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "theme.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ThemeDatabase.KEY_ROWID + " INTEGER PRIMARY KEY,"
                        + ThemeDatabase.KEY_PACKAGE_NAME + " TEXT," + ThemeDatabase.KEY_CLASS_NAME + " TEXT,"
                        + ThemeDatabase.KEY_ICON_NAME + " TEXT," + ThemeDatabase.KEY_BIND + " INTEGER DEFAULT 0,"
                        + ThemeDatabase.KEY_EXTERNAL + " INTEGER DEFAULT 0);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CONTENT_ICONNAME_INFOS_URI,
                mOpenHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
