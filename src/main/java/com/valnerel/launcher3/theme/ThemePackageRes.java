package com.valnerel.launcher3.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The pictures of a theme package, by name: its drawables, or else its assets.
 */
class ThemePackageRes {
    private final Resources mRes;
    private final String mPackage;

    ThemePackageRes(Resources themeRes, String themePkg) {
        mRes = themeRes;
        mPackage = themePkg;
    }

    Bitmap getBitmap(String name) {
        InputStream is = getBitmapStream(name);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    InputStream getBitmapStream(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        int id = mRes.getIdentifier(name, "drawable", mPackage);
        try {
            return id != 0 ? mRes.openRawResource(id) : mRes.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }
}
