/*
 * Stores and reads cached news items through the content provider at AIRNEWS_URI: it deletes every
 * row, inserts a list item by item, or reads all rows back as news objects. The single instance
 * holds no state, so each method is a standalone provider call.
 */
package com.valnerel.widget.airnews;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class AirNewsInfoManager {
    private static AirNewsInfoManager mInstance = null;

    private AirNewsInfoManager() {

    }

    public static final String AIRNEWS_URI = "content://com.valnerel.widget.airnews.provider/airnews";

    public static AirNewsInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirNewsInfoManager();
        }
        return mInstance;
    }


    public void cleanDBInfo(Context context){
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(AIRNEWS_URI);
        // Null selection and arguments ask the provider to delete every row; the count is only
        // logged.
        int deleteRow = cr.delete(uri, null, null);
        Log.e("cc","清空数据库:deleteRow:"+deleteRow);
    }

    /**
     * Inserts in list order and stops at the first failed insert, returning false; rows inserted
     * before it stay. An empty list returns true without touching the provider.
     */
    public boolean saveAirNewsInfo(Context context,ArrayList<AirNewsBaseInfo> infos){
        boolean ret = true;
        for (AirNewsBaseInfo info:infos){
            Uri uri = saveAirNewsInfo(context,info);
            // A null result URI is treated like an id of -1, so both count as a failed insert.
            long insertId = uri == null ? -1 : ContentUris.parseId(uri);
            if (insertId==-1){
                ret = false;
                break;
            }else{
                Log.e("cc","向数据库插入数据:"+uri.toString());
            }
        }
        return ret;
    }

    private Uri saveAirNewsInfo(Context context,AirNewsBaseInfo info) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(AIRNEWS_URI);
        ContentValues cv = info.getContentValues(context);
        return cr.insert(uri, cv);
    }


    public ArrayList<AirNewsBaseInfo> getAirNewsInfoFromDB(Context context) {
        ArrayList<AirNewsBaseInfo> ret = new ArrayList<AirNewsBaseInfo>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(AIRNEWS_URI);
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            return ret;
        }
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs. Rows that createAirNewsInfo turns into null are skipped rather than added.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AirNewsBaseInfo info = cursorToInfo(cursor);
            if (info != null) {
                ret.add(info);
            }
            cursor.moveToNext();
        }
        if (cursor != null){
            cursor.close();
        }
        return ret;
    }

    private AirNewsBaseInfo cursorToInfo(Cursor cursor) {
        return cursor == null ? null : AirNewsBaseInfo.createAirNewsInfo(cursor);
    }

}
