package com.valnerel.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells holding shortcuts and widgets, with occupancy, moves animated to a cell
 * and the children's places saved to favorites.
 */
public class CellLayout extends ViewGroup {
    protected Launcher mLauncher;
    protected ShortcutAndWidgetContainer mShortcutsAndWidgets;

    protected int mFixedCellWidth;
    protected int mFixedCellHeight;
    protected int mCellWidth;
    protected int mCellHeight;
    protected int mWidthGap;
    protected int mHeightGap;
    protected int mCountX = 0;
    protected int mCountY = 1;
    protected boolean[][] mOccupied = new boolean[0][1];
    protected boolean[][] mTmpOccupied = new boolean[0][1];

    private final CellInfo mCellInfo = new CellInfo();
    private boolean mDragging;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, 0, 0);
        mCellWidth = mFixedCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, -1);
        mCellHeight = mFixedCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, -1);
        mWidthGap = a.getDimensionPixelSize(R.styleable.CellLayout_widthGap, 0);
        mHeightGap = a.getDimensionPixelSize(R.styleable.CellLayout_heightGap, 0);
        a.recycle();
        setTag(mCellInfo);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX, mCountY);
        addView(mShortcutsAndWidgets);
    }

    @Override
    public CellInfo getTag() {
        return (CellInfo) super.getTag();
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
                    b - t - getPaddingBottom());
        }
    }

    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        final LayoutParams lp = params;
        if (lp.cellX >= 0 && lp.cellX <= mCountX - 1 && lp.cellY >= 0 && lp.cellY <= mCountY - 1) {
            child.setId(childId);
            mShortcutsAndWidgets.addView(child, index, lp);
            if (markCells) {
                markCellsAsOccupiedForView(child, mOccupied);
            }
            return true;
        }
        return false;
    }

    public LayoutParams generateLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        return new LayoutParams(cellX, cellY, cellHSpan, cellVSpan);
    }

    public boolean isOccupied(int x, int y) {
        if (x < mCountX && y < mCountY) {
            return mOccupied[x][y];
        }
        throw new RuntimeException("Position exceeds the bound of this CellLayout");
    }

    public boolean isFull() {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                if (!mOccupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    public View getChildAt(int x, int y) {
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan && lp.cellY <= y && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    private void markCellsForView(View view, boolean[][] occupied, boolean value) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, occupied, value);
    }

    private void markCells(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied, boolean value) {
        for (int x = Math.max(0, cellX); x < cellX + spanX && x < mCountX; x++) {
            for (int y = Math.max(0, cellY); y < cellY + spanY && y < mCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    public void markCellsAsOccupiedForView(View view, boolean[][] occupied) {
        markCellsForView(view, occupied, true);
    }

    public void markCellsAsUnoccupiedForView(View view, boolean[][] occupied) {
        markCellsForView(view, occupied, false);
    }

    public void onMove(View view, int newCellX, int newCellY, int newSpanX, int newSpanY) {
        markCellsAsUnoccupiedForView(view, mOccupied);
        markCells(newCellX, newCellY, newSpanX, newSpanY, mOccupied, true);
    }

    /** Moves the child to the cell; a permanent move also changes its item's cell. */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int delay,
            boolean permanent, boolean adjustOccupied) {
        if (child.getParent() != mShortcutsAndWidgets) {
            return false;
        }
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final ItemInfo info = (ItemInfo) child.getTag();
        if (adjustOccupied) {
            boolean[][] occupied = permanent ? mOccupied : mTmpOccupied;
            markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, occupied, false);
            markCells(cellX, cellY, lp.cellHSpan, lp.cellVSpan, occupied, true);
        }
        final int oldX = lp.x;
        final int oldY = lp.y;
        if (permanent) {
            lp.cellX = info.cellX = cellX;
            lp.cellY = info.cellY = cellY;
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        lp.useTmpCoords = !permanent;
        lp.isLockedToGrid = true;
        mShortcutsAndWidgets.setupLp(lp);
        final int newX = lp.x;
        final int newY = lp.y;
        lp.x = oldX;
        lp.y = oldY;
        lp.isLockedToGrid = false;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        va.setStartDelay(delay);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                lp.x = (int) ((1 - r) * oldX + r * newX);
                lp.y = (int) ((1 - r) * oldY + r * newY);
                child.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lp.isLockedToGrid = true;
                child.requestLayout();
            }
        });
        va.start();
        return true;
    }

    protected void commitTempPlacement() {
        for (int x = 0; x < mCountX; x++) {
            System.arraycopy(mTmpOccupied[x], 0, mOccupied[x], 0, mCountY);
        }
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            ItemInfo info = (ItemInfo) child.getTag();
            if (info != null) {
                info.cellX = lp.cellX = lp.tmpCellX;
                info.cellY = lp.cellY = lp.tmpCellY;
                info.requiresDbUpdate = true;
            }
        }
        updateToDatabase();
    }

    /** Saves the place of each child whose item asks for it. */
    public void updateToDatabase() {
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            Object tag = mShortcutsAndWidgets.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && ((ItemInfo) tag).requiresDbUpdate) {
                ItemInfo info = (ItemInfo) tag;
                ContentValues values = new ContentValues();
                values.put(LauncherProvider.CONTAINER, info.container);
                values.put(LauncherProvider.SCREEN, info.screenId);
                values.put(LauncherProvider.CELLX, info.cellX);
                values.put(LauncherProvider.CELLY, info.cellY);
                getContext().getContentResolver().update(LauncherProvider.getContentUri(info.id), values, null, null);
                info.requiresDbUpdate = false;
            }
        }
    }

    void onDragEnter(DropTarget.DragObject d) {
        mDragging = true;
    }

    void onDragExit(DropTarget.DragObject d) {
        mDragging = false;
    }

    public void onDragOver(DropTarget.DragObject d) {
    }

    boolean getIsDragOverlapping() {
        return mDragging;
    }

    public void notifyDragStopped(View child) {
        child.setVisibility(View.VISIBLE);
    }

    public void notifyInteractWithFolder(View with) {
    }

    void cellToPoint(int cellX, int cellY, int[] result) {
        result[0] = getPaddingLeft() + cellX * (mCellWidth + mWidthGap);
        result[1] = getPaddingTop() + cellY * (mCellHeight + mHeightGap);
    }

    void cellToCenterPoint(int cellX, int cellY, int[] result) {
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        cellToPoint(cellX, cellY, result);
        result[0] += (spanX * mCellWidth + (spanX - 1) * mWidthGap) / 2;
        result[1] += (spanY * mCellHeight + (spanY - 1) * mHeightGap) / 2;
    }

    void regionToRect(int cellX, int cellY, int spanX, int spanY, Rect result) {
        cellToRect(cellX, cellY, spanX, spanY, result);
    }

    public void cellToRect(int cellX, int cellY, int cellHSpan, int cellVSpan, Rect resultRect) {
        int[] point = new int[2];
        cellToPoint(cellX, cellY, point);
        int[] size = cellSpansToSize(cellHSpan, cellVSpan);
        resultRect.set(point[0], point[1], point[0] + size[0], point[1] + size[1]);
    }

    public int[] cellSpansToSize(int hSpans, int vSpans) {
        return new int[] {hSpans * mCellWidth + (hSpans - 1) * mWidthGap,
                vSpans * mCellHeight + (vSpans - 1) * mHeightGap};
    }

    void pointToCellExact(int x, int y, int[] result) {
        result[0] = Math.max(0, Math.min(mCountX - 1, (x - getPaddingLeft()) / (mCellWidth + mWidthGap)));
        result[1] = Math.max(0, Math.min(mCountY - 1, (y - getPaddingTop()) / (mCellHeight + mHeightGap)));
    }

    public int getDesiredWidth() {
        return getPaddingLeft() + getPaddingRight() + mCountX * mCellWidth + Math.max(mCountX - 1, 0) * mWidthGap;
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + mCountY * mCellHeight + Math.max(mCountY - 1, 0) * mHeightGap;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static final class CellInfo {
        public View cell;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int tmpCellX;
        public int tmpCellY;
        public int cellHSpan;
        public int cellVSpan;
        public int x;
        public int y;
        public boolean isLockedToGrid = true;
        public boolean useTmpCoords;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            cellX = source.cellX;
            cellY = source.cellY;
            cellHSpan = source.cellHSpan;
            cellVSpan = source.cellVSpan;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            init(cellX, cellY, cellHSpan, cellVSpan);
        }

        protected void init(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
            setup(cellWidth, cellHeight, widthGap, heightGap, false, 0);
        }

        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, boolean invertX, int colCount) {
            if (isLockedToGrid) {
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                if (invertX) {
                    myCellX = colCount - myCellX - cellHSpan;
                }
                width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
                height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
                x = myCellX * (cellWidth + widthGap) + leftMargin;
                y = myCellY * (cellHeight + heightGap) + topMargin;
            }
        }
    }
}
