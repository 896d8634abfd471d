package com.valnerel.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.launcher3.paint.ItemPaintUtils;
import com.valnerel.module.AppRemoteRequestListener;
import com.valnerel.module.AppRemoteRequestListener.RemoteRspInfo;

/**
 * A shortcut in the dock. While its app downloads, the download effect (progress, pause, error) is painted on
 * its icon.
 */
public class ShortcutIcon extends TextView implements AppRemoteRequestListener<RemoteRspInfo> {
    private int mRequestId;
    private ItemPaint mPaint;
    private final ItemPaint.ItemPaintInfo mPaintInfo = new ItemPaint.ItemPaintInfo();

    public ShortcutIcon(Context context) {
        super(context);
    }

    /** Shows the item's icon, with the effect of the current state over it. */
    public void applyIcon() {
        Bitmap icon = ((BingoItemInfo) getTag()).iconBitmap;
        if (mPaintInfo.state != ItemPaint.State.NONE) {
            if (mPaint == null) {
                mPaint = ItemPaintUtils.loadItemPaint(getContext(), R.xml.download_effect);
            }
            Bitmap effect = mPaint.paintContent(icon, icon.getWidth(), icon.getHeight(), mPaintInfo);
            icon = icon.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(icon).drawBitmap(effect, 0, 0, null);
        }
        Drawable d = new BitmapDrawable(getResources(), icon);
        d.setBounds(0, 0, Utilities.getIconSize(), Utilities.getIconSize());
        setCompoundDrawables(null, d, null, null);
    }

    private void show(final ItemPaint.State state, final RemoteRspInfo data) {
        post(new Runnable() {
            @Override
            public void run() {
                mPaintInfo.state = state;
                mPaintInfo.progress = (int) data.progress;
                applyIcon();
            }
        });
    }

    @Override
    public int getRequestId() {
        return mRequestId;
    }

    @Override
    public void setRequestId(int id) {
        mRequestId = id;
    }

    @Override
    public void onStart(RemoteRspInfo data, int id) {
        show(ItemPaint.State.PROGRESS, data);
    }

    @Override
    public void onUpdate(RemoteRspInfo data) {
        show(ItemPaint.State.PROGRESS, data);
    }

    @Override
    public void onEnd(RemoteRspInfo data) {
        show(ItemPaint.State.NONE, data);
    }

    @Override
    public void onPause(RemoteRspInfo data) {
        show(ItemPaint.State.PAUSED, data);
    }

    @Override
    public void onException(RemoteRspInfo data) {
        show(ItemPaint.State.ERROR, data);
    }
}
