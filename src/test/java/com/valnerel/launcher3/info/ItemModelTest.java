package com.valnerel.launcher3.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valnerel.launcher3.LauncherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemModelTest {

    private static Cursor readBack(ContentValues values) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(LauncherProvider.CONTENT_URI, values);
        Cursor c = resolver.query(row, null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private static String column(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    @Test
    public void bingoItemIsWrittenToFavoritesAndItsCopyKeepsEveryField() {
        BingoItemInfo item = new BingoItemInfo();
        item.title = "Store";
        item.component = new ComponentName("com.op.store", "com.op.store.Main");
        item.downloadUrl = "http://download.example/store.apk";
        item.remoteUri = "remote://store";
        item.cellX = 2;
        item.autoDownload = true;
        item.silentInstalled = true;
        item.removable = true;
        item.mClickPkg = "com.op.store";
        item.defaultPath = "browser_url";
        item.downloadTip = "Get the store";

        ContentValues values = new ContentValues();
        item.onAddToDatabase(RuntimeEnvironment.getApplication(), values);
        try (Cursor c = readBack(values)) {
            assertEquals("Store", column(c, LauncherProvider.TITLE));
            assertEquals("1004", column(c, LauncherProvider.ITEM_TYPE));
            assertEquals("2", column(c, LauncherProvider.CELLX));
            assertEquals("http://download.example/store.apk", column(c, "downloadUrl"));
            assertEquals("remote://store", column(c, "uri"));
            assertTrue(column(c, LauncherProvider.INTENT).contains("com.op.store/.Main"));
            BingoItemInfo back = new BingoItemInfo();
            back.setOtherInfo(column(c, "otherInfo"));
            assertTrue(back.autoDownload && back.silentInstalled && back.removable);
            assertEquals("com.op.store", back.mClickPkg);
        }

        BingoItemInfo copy = new BingoItemInfo(item);
        assertTrue(copy.autoDownload && copy.silentInstalled && copy.removable);
        assertEquals("com.op.store", copy.mClickPkg);
        assertEquals(2, copy.cellX);
        assertEquals(item.downloadUrl, copy.downloadUrl);
        assertTrue(copy.isHyperLinkMode());
        assertEquals("Get the store", copy.downloadTip);
    }

    @Test
    public void bingoWidgetIsWrittenToFavoritesAndItsCopyKeepsEveryField() {
        BingoWidgetInfo widget = new BingoWidgetInfo();
        widget.layoutName = "widget_search_bar";
        widget.widgetName = "search";
        widget.thumbName = "thumb_search";
        widget.isVisible = false;
        widget.viewType = 2;
        widget.single = 1;
        widget.fullscreenGravity = 3;
        widget.isSingleWidget = true;
        widget.setSpanX(4);

        ContentValues values = new ContentValues();
        widget.onAddToDatabase(RuntimeEnvironment.getApplication(), values);
        try (Cursor c = readBack(values)) {
            assertEquals("widget_search_bar", column(c, "layoutName"));
            assertEquals("search", column(c, "widgetName"));
            assertEquals("thumb_search", column(c, "iconName"));
            assertEquals("0", column(c, "isVisible"));
            assertEquals("4", column(c, LauncherProvider.SPANX));
            assertEquals("1005", column(c, LauncherProvider.ITEM_TYPE));
        }

        BingoWidgetInfo copy = new BingoWidgetInfo(widget);
        assertEquals(2, copy.viewType);
        assertEquals(1, copy.single);
        assertEquals(3, copy.fullscreenGravity);
        assertTrue(copy.isSingleWidget);
        assertEquals(4, copy.getSpanX());
    }
}
