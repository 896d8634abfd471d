package com.valnerel.widget.airnews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnerel.launcher3.R;

/**
 * A header above scrolling content: scrolling the content up first collapses the header, scrolling back at
 * the top expands it, and a header pulled over its height bounces back.
 */
public class PullHeaderLayout extends FrameLayout {

    public interface PullHeaderIF {
        void onFinishPreload(boolean success, Throwable error);

        void onFinishRefresh(boolean success, Throwable error);

        void onFinishInit(boolean success, Throwable error);

        void onFinishLoadingMore(boolean success, Throwable error);

        void onLoadMore(int index, int currentCount);

        void changeProgress(float progress);

        void onMoveBy(int consumed);
    }

    private static final int BOUNCE_DURATION = 600;

    protected PullHeaderIF mPullHeaderIF;
    protected HeaderController mHeaderController;
    private View mHeaderView;

    public PullHeaderLayout(Context context) {
        this(context, null);
    }

    public PullHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullHeaderLayout, defStyleAttr, 0);
        int height = a.getDimensionPixelSize(R.styleable.PullHeaderLayout_phl_header_height, 0);
        int expand = a.getDimensionPixelSize(R.styleable.PullHeaderLayout_phl_header_expand_height, height);
        int shrink = a.getDimensionPixelSize(R.styleable.PullHeaderLayout_phl_header_shrink_height, height);
        a.recycle();
        mHeaderController = new HeaderController(height, expand, shrink);
    }

    public HeaderController getHeaderController() {
        return mHeaderController;
    }

    public void setPullHeadIF(PullHeaderIF pullHeaderIF) {
        mPullHeaderIF = pullHeaderIF;
    }

    public void setHeaderView(View header, LayoutParams lp) {
        mHeaderView = header;
        addView(header, lp);
        applyHeight();
    }

    private void applyHeight() {
        int height = mHeaderController.getCurrentHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child == mHeaderView) {
                lp.height = height;
            } else {
                lp.topMargin = height;
            }
        }
        requestLayout();
        if (mPullHeaderIF != null) {
            mPullHeaderIF.changeProgress(mHeaderController.getMovePercentage());
        }
    }

    /** Moves the header by dy (positive collapses it); returns the part taken. */
    public int moveBy(int dy) {
        int consumed = mHeaderController.move(dy);
        if (consumed != 0) {
            applyHeight();
            if (mPullHeaderIF != null) {
                mPullHeaderIF.onMoveBy(consumed);
            }
        }
        return consumed;
    }

    public void moveToNormal() {
        moveBy(-mHeaderController.getScroll());
    }

    /** A header pulled over its height springs back to it. */
    public void tryBounceBack() {
        final int start = mHeaderController.getScroll();
        if (start >= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, 0);
        animator.setDuration(BOUNCE_DURATION);
        animator.setInterpolator(new ElasticOutInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveBy((Integer) animation.getAnimatedValue() - mHeaderController.getScroll());
            }
        });
        animator.start();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 || mHeaderController.isFirstItem()) {
            consumed[1] = moveBy(dy);
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
