/*
 * Exposes one SQLite table of news items through a ContentProvider with two URI shapes: the whole
 * table, and one row addressed by its numeric _id. Each operation matches the URI, takes a
 * database handle from AirNewsDBMgr and runs the matching SQLiteDatabase call. Row URIs turn the
 * id into an _id clause that is ANDed with any caller selection. The four data operations and
 * getType are synchronized on the provider, so they run one at a time. AirNewsDateBaseHelper
 * defines the table and recreates it empty on a version upgrade.
 */
package com.valnerel.widget.airnews;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class AirNewsProvider extends ContentProvider {
    public final static String AUTHORITY = "com.valnerel.widget.airnews.provider";
    public final static String TABLE_NAME = "airnews";
    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valnerel.airnews";
    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.valnerel.airnews";
    private static final int NOPARAM = 1;
    private static final int PARAM = 2;
    /**
     * Maps content URIs to NOPARAM or PARAM; anything else gives NO_MATCH, and the operations then
     * throw IllegalArgumentException.
     */
    private static UriMatcher sUriMatcher = null;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_NAME, NOPARAM);
        // The # wildcard matches only numeric segments, so ContentUris.parseId below reads a
        // number.
        sUriMatcher.addURI(AUTHORITY, "airnews/#", PARAM);
    }

    private AirNewsDBMgr mDBMgr = null;

    /**
     * Builds the helper and the reference-counted manager; the database file is not opened until
     * the first query or write.
     */
    @Override
    public boolean onCreate() {
        AirNewsProvider.AirNewsDateBaseHelper mDbHelper = null;
        mDbHelper = new AirNewsDateBaseHelper(getContext());
        if (mDbHelper != null) {
            mDBMgr = new AirNewsDBMgr(mDbHelper);
        }
        // A newly constructed helper is never null, so this returns true.
        return (mDbHelper == null ? false : true);
    }


    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBMgr.getReadableDatabase();
        switch (sUriMatcher.match(uri)) {
            case NOPARAM:
                cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PARAM:
                long id = ContentUris.parseId(uri);
                // For a row URI ending in airnews/7 with selection "title = ?", the clause becomes
                // "_id = 7 and (title = ?)"; the parentheses keep an OR in the caller's selection
                // from escaping the id check.
                String where = "_id = " + id;
                if (!(selection == null || "".equals(selection.trim()))) {
                    where = where + " and (" + selection + ")";
                }
                cursor = db.query(TABLE_NAME, projection, where, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public synchronized String getType(Uri uri) {
        int tag = sUriMatcher.match(uri);
        switch (tag) {
            case NOPARAM:
                return CONTENT_TYPE;
            case PARAM:
                return CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
    }

    @Nullable
    @Override
    public synchronized Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mDBMgr.getWritableDatabase();
        Uri uriReturn = null;
        // Only the table URI accepts inserts; a row URI throws.
        switch (sUriMatcher.match(uri)) {
            case NOPARAM:
                // title is the null-column hack that lets an empty ContentValues insert a row; a
                // failed insert returns -1, which then becomes the id of the returned URI.
                long id = db.insert(TABLE_NAME, "title", contentValues);
                uriReturn = ContentUris.withAppendedId(uri, id);
                break;
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
        return uriReturn;
    }

    @Override
    public synchronized int delete(Uri uri, String s, String[] strings) {
        SQLiteDatabase db = mDBMgr.getWritableDatabase();
        int ret = 0;
        switch (sUriMatcher.match(uri)) {
            case NOPARAM:
                // A null selection deletes every row in the table.
                ret = db.delete(TABLE_NAME, s, strings);
                break;
            case PARAM:
                long id = ContentUris.parseId(uri);
                Log.i("cc", String.valueOf(id));
                String where = "_id = " + id;
                if (!(s == null || "".equals(s.trim()))) {
                    where = where + " and (" + s + ")";
                }
                ret = db.delete(TABLE_NAME, where, strings);
                break;
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
        return ret;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        SQLiteDatabase db = mDBMgr.getWritableDatabase();
        int ret = 0;
        switch (sUriMatcher.match(uri)) {
            case NOPARAM:
                ret = db.update(TABLE_NAME, contentValues, s, strings);
                break;
            case PARAM:
                long id = ContentUris.parseId(uri);
                String where = "_id = " + id;
                if (!(s == null || "".equals(s.trim()))) {
                    where = where + " and (" + s + ")";
                }
                ret = db.update(TABLE_NAME, contentValues, where, strings);
                break;
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
        return ret;
    }


    /**
     * Counts handles given out. Only the call that raises the count from 0 to 1 opens the
     * database, and later calls return that same SQLiteDatabase whichever method is called.
     * closeDatabase closes it when the count falls back to 0.
     */
    public class AirNewsDBMgr {
        private AtomicInteger mOpenCounter = new AtomicInteger();
        private SQLiteDatabase mDatabase;
        private SQLiteOpenHelper mDatabaseHelper;

        public AirNewsDBMgr(SQLiteOpenHelper helper) {
            initializeInstance(helper);
        }

        public synchronized void initializeInstance(SQLiteOpenHelper helper) {
            this.mDatabaseHelper = helper;
        }

        public synchronized SQLiteDatabase getWritableDatabase() {
            if (mOpenCounter.incrementAndGet() == 1) {
                // Opening new database
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mDatabase;
        }

        public synchronized SQLiteDatabase getReadableDatabase() {
            if (mOpenCounter.incrementAndGet() == 1) {
                // Opening new database
                mDatabase = mDatabaseHelper.getReadableDatabase();
            }
            return mDatabase;
        }

        public synchronized void closeDatabase() {
            if (mOpenCounter.decrementAndGet() == 0) {
                // Closing database
                mDatabase.close();
            }
        }

    }

    /**
     * Version 3 of AirNewsDB.db; raising DATABASE_VERSION makes existing installs run onUpgrade.
     */
    private class AirNewsDateBaseHelper extends SQLiteOpenHelper {
        private final static int DATABASE_VERSION = 3;
        private final static String DATABASE_NAME = "AirNewsDB.db";


        public AirNewsDateBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id returned by insert is the
            // one row URIs use.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (_id"
                    + " INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "info_type INTEGER,"
                    + "image_urls TEXT,"
                    + "copyfrom TEXT,"
                    + "updateTime TEXT,"
                    + "news_main_url TEXT,"
                    + "content TEXT,"
                    + "other_info TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade drops the table with all its rows and recreates it, since no column
            // migration is done.
            if (oldVersion != DATABASE_VERSION) {
                Log.w("cc", "Destroying all old data.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
        }
    }
}
