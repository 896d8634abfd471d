package com.valnerel.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class Utilities {

    public static int getIconSize() {
        return LauncherAppState.getContext().getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /** The icon scaled to the launcher's icon size. */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }

    public static boolean isLmpOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
