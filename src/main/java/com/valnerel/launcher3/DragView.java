package com.valnerel.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * The picture of the dragged item that follows the finger.
 */
public class DragView extends View {
    private final Bitmap mBitmap;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
    }

    public Rect getDragRegion() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
