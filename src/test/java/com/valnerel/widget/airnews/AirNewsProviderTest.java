package com.valnerel.widget.airnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AirNewsProviderTest {

    private static final Uri NEWS = Uri.parse("content://com.valnerel.widget.airnews.provider/airnews");

    @Test
    public void newsRowsAreInsertedQueriedUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long first = insert(resolver, "first");
        long second = insert(resolver, "second");

        assertEquals(2, count(resolver.query(NEWS, null, null, null, null)));
        Uri one = ContentUris.withAppendedId(NEWS, second);
        try (Cursor c = resolver.query(one, new String[]{"title"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("second", c.getString(0));
            assertEquals(1, c.getCount());
        }

        ContentValues values = new ContentValues();
        values.put("title", "renamed");
        assertEquals(1, resolver.update(one, values, null, null));
        try (Cursor c = resolver.query(NEWS, new String[]{"title"}, "_id = ?", new String[]{"" + second}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("renamed", c.getString(0));
        }

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(NEWS, first), null, null));
        assertEquals(1, count(resolver.query(NEWS, null, null, null, null)));
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(NEWS, first), null, null));
    }

    @Test
    public void aDatabaseOfAnOlderVersionIsRebuiltWithTheNewsColumns() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("AirNewsDB.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE airnews (_id INTEGER PRIMARY KEY, title TEXT)");
        old.setVersion(2);
        old.close();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, "after the upgrade");
        assertEquals(1, count(resolver.query(NEWS, null, null, null, null)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUriIsRefused() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.valnerel.widget.airnews.provider/other"), null, null, null, null);
    }

    private static long insert(ContentResolver resolver, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("news_main_url", "http://news.example/" + title);
        return ContentUris.parseId(resolver.insert(NEWS, values));
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
