package com.valnerel.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The launcher's items: table favorites, at content://com.valnerel.launcher.settings/favorites[/id].
 */
public class LauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.valnerel.launcher.settings";
    public static final String TABLE_FAVORITES = "favorites";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES);

    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String INTENT = "intent";
    public static final String CONTAINER = "container";
    public static final String SCREEN = "screen";
    public static final String CELLX = "cellX";
    public static final String CELLY = "cellY";
    public static final String SPANX = "spanX";
    public static final String SPANY = "spanY";
    public static final String ITEM_TYPE = "itemType";
    public static final String ICON = "icon";

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper mOpenHelper;

    public static Uri getContentUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String where = ID + "=" + ContentUris.parseId(uri);
        return selection == null || selection.trim().length() == 0 ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE_FAVORITES, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" + TABLE_FAVORITES
                : "vnd.android.cursor.item/" + TABLE_FAVORITES;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
        return rowId < 0 ? null : getContentUri(rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE_FAVORITES, where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where(uri, selection), selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + ID + " INTEGER PRIMARY KEY," + TITLE + " TEXT,"
                    + INTENT + " TEXT," + CONTAINER + " INTEGER," + SCREEN + " INTEGER," + CELLX + " INTEGER,"
                    + CELLY + " INTEGER," + SPANX + " INTEGER," + SPANY + " INTEGER," + ITEM_TYPE + " INTEGER,"
                    + ICON + " BLOB,iconName TEXT,downloadUrl TEXT,downloadTip TEXT,defaultPath TEXT,uri TEXT,"
                    + "otherInfo TEXT,widgetName TEXT,layoutName TEXT,isExternal INTEGER,isVisible INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
