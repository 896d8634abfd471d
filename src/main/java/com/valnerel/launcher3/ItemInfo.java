package com.valnerel.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Represents an item in the launcher: its place (container, screen, cell, span) and its row in favorites.
 */
public class ItemInfo {

    public static final int NO_ID = -1;

    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public boolean requiresDbUpdate = false;
    public CharSequence title;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        screenId = info.screenId;
        itemType = info.itemType;
        container = info.container;
    }

    public void onAddToDatabase(Context context, ContentValues values) {
        values.put(LauncherProvider.ITEM_TYPE, itemType);
        values.put(LauncherProvider.CONTAINER, container);
        values.put(LauncherProvider.SCREEN, screenId);
        values.put(LauncherProvider.CELLX, cellX);
        values.put(LauncherProvider.CELLY, cellY);
        values.put(LauncherProvider.SPANX, spanX);
        values.put(LauncherProvider.SPANY, spanY);
    }

    protected static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put(LauncherProvider.ICON, out.toByteArray());
        }
    }
}
