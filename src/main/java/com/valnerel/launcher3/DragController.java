package com.valnerel.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Runs a drag: the drag view follows the touch, drop targets are told of enter, over and exit,
 * and listeners of the start and the end.
 */
public class DragController {
    public static final int DRAG_ACTION_MOVE = 0;

    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final ViewGroup mDragLayer;
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final Rect mHitRect = new Rect();
    private final int[] mTmpLocation = new int[2];
    private DropTarget.DragObject mDragObject;
    private DropTarget mLastDropTarget;
    private int mMotionDownX;
    private int mMotionDownY;

    public DragController(ViewGroup dragLayer) {
        mDragLayer = dragLayer;
    }

    public void addDragListener(DragListener l) {
        mListeners.add(l);
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public boolean isDragging() {
        return mDragObject != null;
    }

    /** Starts dragging the view from the last touch-down point. */
    public void startDrag(View v, DragSource source, Object dragInfo) {
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] loc = locationInDragLayer(v);
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        mDragObject.xOffset = mMotionDownX - loc[0];
        mDragObject.yOffset = mMotionDownY - loc[1];
        mDragObject.dragView = new DragView(mDragLayer.getContext(), b);
        mDragLayer.addView(mDragObject.dragView, new ViewGroup.LayoutParams(b.getWidth(), b.getHeight()));
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragStart(source, dragInfo, DRAG_ACTION_MOVE);
        }
        handleMove(mMotionDownX, mMotionDownY);
    }

    private int[] locationInDragLayer(View v) {
        v.getLocationInWindow(mTmpLocation);
        int x = mTmpLocation[0];
        int y = mTmpLocation[1];
        mDragLayer.getLocationInWindow(mTmpLocation);
        return new int[] {x - mTmpLocation[0], y - mTmpLocation[1]};
    }

    /** Takes the touch events of the window; true while a drag is going on. */
    public boolean onTouchEvent(MotionEvent ev) {
        mDragLayer.getLocationInWindow(mTmpLocation);
        int x = (int) ev.getX() - mTmpLocation[0];
        int y = (int) ev.getY() - mTmpLocation[1];
        boolean dragging = isDragging();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    handleMove(x, y);
                    endDrag(ev.getAction() == MotionEvent.ACTION_UP);
                }
                break;
        }
        return dragging;
    }

    private void handleMove(int x, int y) {
        DropTarget.DragObject d = mDragObject;
        d.dragView.setTranslationX(x - d.xOffset);
        d.dragView.setTranslationY(y - d.yOffset);
        DropTarget target = null;
        for (DropTarget t : mDropTargets) {
            t.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                target = t;
                break;
            }
        }
        if (target != mLastDropTarget && mLastDropTarget != null) {
            toTarget(mLastDropTarget, x, y);
            mLastDropTarget.onDragExit(d);
        }
        if (target != null) {
            toTarget(target, x, y);
            if (target != mLastDropTarget) {
                target.onDragEnter(d);
            }
            target.onDragOver(d);
        }
        mLastDropTarget = target;
    }

    private void toTarget(DropTarget target, int x, int y) {
        target.getHitRect(mHitRect);
        mDragObject.x = x - mHitRect.left;
        mDragObject.y = y - mHitRect.top;
    }

    private void endDrag(boolean dropped) {
        DropTarget.DragObject d = mDragObject;
        d.dragComplete = dropped;
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(d);
        }
        mLastDropTarget = null;
        mDragLayer.removeView(d.dragView);
        mDragObject = null;
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragEnd();
        }
    }
}
