/*
 * Wraps the news list in a pull-to-refresh layout, starts init, refresh and load-more requests
 * through `mRefreshIF`, and passes each result on to `mRefreshStatusIF`. A toolbar tap or
 * `startHomeRefresh` calls `startInit`, which resets the list and, one second later, asks for an
 * init. `onFinishInit` then either shows the new title or restores the previous type index. The
 * touch overrides move the container's header with the finger, scale the header background while
 * it is pulled past its range, and bounce it back on release. `onFinishInflate` must have found
 * the container and title views before any other method runs, because nearly all of them use those
 * views.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerel.launcher3.R;

import java.util.ArrayList;

public class AirNewsRefreshView extends SwipeRefreshLayout implements PullHeaderLayout.PullHeaderIF, AirNewsToolbar.AirNewsToolbarIF {
    /**
     * Callbacks for a status listener. Every call site here checks that the listener is non-null
     * first, so an unset listener just gets no events.
     */
    public interface AirNewsRefreshStatusIF {
        void onInit(int currentType);

        void onFinishInit(boolean success, Throwable error);

        void onFinishRefresh(boolean success, Throwable error);

        void onLoadMore(int currentType);

        void onFinishLoadMore(boolean success, Throwable error);

        void onFinishPreload(boolean success, Throwable error);

        void onProgressChanged(int newProgress);
    }

    /**
     * Sentinel meaning "no previous touch Y". It is set again on ACTION_UP or ACTION_CANCEL, so
     * each drag starts fresh.
     */
    private static final int ERROR_VALUE = 0x80000000;
    private AirNewsContainerView mContainerView = null;
    private TextView mTitleText = null;
    /**
     * Title to show once an init succeeds. It is set by a toolbar tap, and when it is null "AIR
     * NEWS" is used.
     */
    private String mPreparedShowTitle = null;
    private AirNewsRefreshIF mRefreshIF;
    /**
     * Cleared on each successful init.
     */
    private ArrayList<AirNewsBaseInfo> mSavedAdapterInfos = null;
    private AirNewsRefreshStatusIF mRefreshStatusIF = null;
    private int mCurrentIndex = 0;
    /**
     * Type index in use before the last `startInit`, so that a failed init can go back to it.
     */
    private int mLastIndex = 0;
    /**
     * Set when a load-more is asked for while the preloader is busy. Only then is the next preload
     * error passed on to the listener, and the flag is used up at that point.
     */
    private boolean mPreloadNeedShowError = false;

    private ScrollerCompat mScroller;
    /**
     * Y of the previous ACTION_MOVE, used to work out the finger delta in `onTouchEvent`.
     */
    int lastY = ERROR_VALUE;

    public AirNewsRefreshView(Context context) {
        this(context, null);
    }

    public AirNewsRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A swipe gesture refreshes the current type with init=false, which takes the path that
        // may show the mobile-data popup.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                doRefresh(false, mCurrentIndex);
            }
        });
    }

    /**
     * Records the old and new index, resets the container to the top, and then asks for the init
     * after 1000 ms. For example, at index 2 a tap on index 5 gives mLastIndex=2 and
     * mCurrentIndex=5; if that init fails, `onFinishInit` puts 2 back.
     */
    public void startInit(final int index){
        mLastIndex = mCurrentIndex;
        mCurrentIndex = index;
        mContainerView.setCurrentTypeIndex(mCurrentIndex);
        mContainerView.moveToNormal();
        mContainerView.getRecyclerView().scrollToPosition(0);
        if (mRefreshStatusIF != null)
            mRefreshStatusIF.onInit(index);

        // The posted runnable uses the captured index, not `mCurrentIndex`, so each `startInit`
        // asks for its own index even if another one follows within the second.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                doRefresh(true, index);
            }
        }, 1000);
    }

    /**
     * Turns a fraction into a whole percent by truncation. For example, 0.375 gives 37.
     */
    public void changeProgress(float progress) {
        int ret = (int) (progress * 100);
        if (mRefreshStatusIF != null)
            mRefreshStatusIF.onProgressChanged(ret);
    }

    /**
     * Stops the spinner and lets the header bounce back. The toast is shown only when a status
     * listener is set, and the refresh analytics point is recorded only on success.
     */
    public void onFinishRefresh(boolean success, Throwable error) {
        setRefreshing(false);
        mContainerView.tryBounceBack();
        if (mRefreshStatusIF != null) {
            mRefreshStatusIF.onFinishRefresh(success, error);
            Toast toast = new Toast(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.widget_airnews_toast_refreshairnews_toast, null);
            TextView message = (TextView) view.findViewById(R.id.airnews_toast_message);
            message.setText(mContext.getResources().getString(R.string.airnews_toast_refresh));
            toast.setView(view);
            toast.show();
        }

        if (success) {
            AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_AIRNEWS_PAGE_REFRESH);
        }
    }

    /**
     * On failure the index goes back to the one saved in `startInit` and the title stays as it
     * was. On success the prepared title is shown.
     */
    public void onFinishInit(boolean success, Throwable error) {
        if (!success) {
            mCurrentIndex = mLastIndex;
        } else {
            if (mPreparedShowTitle == null) {
                mPreparedShowTitle = "AIR NEWS";
            }
            mTitleText.setText(mPreparedShowTitle);
            mSavedAdapterInfos = null;
        }
        if (mRefreshStatusIF != null) {
            mRefreshStatusIF.onFinishInit(success, error);
            Toast toast = new Toast(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.widget_airnews_toast_refreshairnews_toast, null);
            TextView message = (TextView) view.findViewById(R.id.airnews_toast_message);
            message.setText(mContext.getResources().getString(R.string.airnews_toast_init));
            toast.setView(view);
            toast.show();
        }
    }

    @Override
    public void onFinishLoadingMore(boolean success, Throwable error) {
        if (mRefreshStatusIF != null) {
            mRefreshStatusIF.onFinishLoadMore(success, error);
        }

        // Recorded whether or not the load succeeded.
        AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_AIRNEWS_LOADING);
    }

    @Override
    public void onFinishPreload(boolean success, Throwable error) {
        if (mRefreshStatusIF != null) {
            // A preload error is hidden unless a load-more was deferred while the preloader was
            // busy.
            if (!mPreloadNeedShowError) {
                error = null;
            } else {
                mPreloadNeedShowError = false;
            }
            mRefreshStatusIF.onFinishPreload(success, error);
        }
    }

    /**
     * If the preloader is not busy, the load-more runs now and both deferred flags are cleared.
     * Otherwise the container is marked to refresh after the preload, and that preload's error
     * will be shown.
     */
    public void onLoadMore(int index, int currentCount) {
        if (mRefreshStatusIF != null) {
            mRefreshStatusIF.onLoadMore(index);
        }

        if (!AirNewsPreloader.get().isLoadingNews()) {
            doLoadMore(index, currentCount);
            mPreloadNeedShowError = false;
            mContainerView.setPreloadNeedRefresh(false);
        } else {
            mContainerView.setPreloadNeedRefresh(true);
            mPreloadNeedShowError = true;
        }
    }

    /**
     * Adds to the current offset rather than replacing it. For example, a translation of -20 moved
     * by 5 becomes -15.
     */
    public void onMoveBy(int consumedDistance) {
        View mHeadViewContent = mContainerView.getHeadContentLayout();
        float srcTranslationY = mHeadViewContent.getTranslationY();
        mHeadViewContent.setTranslationY(consumedDistance + srcTranslationY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before any other method, since the others use `mContainerView`
        // and `mTitleText` without null checks.
        mContainerView = (AirNewsContainerView) findViewById(R.id.widget_airnews_container_layout);
        mTitleText = (TextView) findViewById(R.id.airnews_title);
        mContainerView.setPullHeadIF(this);
        mScroller = ScrollerCompat.create(getContext());
        setColorSchemeResources(R.color.airnews_refresh_color);
    }

    @Override
    public void onClickToolbarItem(String keyTitle, int index) {
        mPreparedShowTitle = keyTitle;
        startInit(index);
    }

    @Override
    public void onLoadImageChanged() {
        mContainerView.getAdapter().notifyDataSetChanged();
        mContainerView.checkHeadViewBG();
    }

    /**
     * Shows the popup only when Wi-Fi is off, a network is available, and the stored flag is true,
     * which it is by default. Pressing the button with the box checked stores false, so later
     * calls no longer show it.
     */
    public static void showGprsConfirmPopIfNecessary(final Context context, View parentView) {
        if (!AirNewsUtil.isWifiEnabled(context) && AirNewsUtil.isNetworkAvailable(context)) {
            View popupContent = LayoutInflater.from(context).inflate(R.layout.widget_airnews_poop, null);
            final PopupWindow popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            final CheckBox checkBox = (CheckBox) popupContent.findViewById(R.id.airnews_poop_image);
            Button mbutton = (Button) popupContent.findViewById(R.id.airnews_poop_true);
            mbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        AirNewsSharedpreferences.getInstance().setIsTrueOrFalsePoop(context, false);
                    }
                    popupWindow.dismiss();
                }
            });
            if (AirNewsSharedpreferences.getInstance().getTrueOrFalsePoop(context) == true) {
                popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * An init goes straight to `doInit` without the popup check. A refresh first checks for the
     * popup and then calls `doRefresh`. Nothing is sent while `mRefreshIF` is unset.
     */
    public void doRefresh(boolean init, int index) {
        if (mRefreshIF != null) {
            if (!init) {
                //检测网络状况是否是2G 或3G
                showGprsConfirmPopIfNecessary(mContext, AirNewsRefreshView.this);
                mRefreshIF.doRefresh(index);
            } else {
                mRefreshIF.doInit(index);
            }
        }
    }

    public void doLoadMore(int index, int currentCount) {
        if (mRefreshIF != null)
            mRefreshIF.doLoadMore(index, currentCount);
    }

    public void startHomeRefresh() {
        // Index 0 is the home type.
        startInit(0);
    }

    public void setNewsRefreshListener(AirNewsRefreshIF listener) {
        mRefreshIF = listener;
    }

    public void setNewsRefreshStatusListener(AirNewsRefreshStatusIF refreshStatusIF) {
        this.mRefreshStatusIF = refreshStatusIF;
    }


    /**
     * After the superclass handles the swipe, each move shifts the container by the finger delta,
     * but only while the header scroll is not positive. If a move pushes the scroll above zero, it
     * is moved back by that excess. For example, with lastY 300 and y 280, deltaY is 20; if the
     * scroll then reads 10, `moveBy(-10)` is applied.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean flag = super.onTouchEvent(ev);

        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The first move after a reset only records y, so no jump is taken from a stale
                // position.
                if (lastY != y && lastY != ERROR_VALUE) {
                    int deltaY = lastY - y;

                    if (mContainerView.getHeaderController().getScroll() <= 0) {
                        mContainerView.moveBy(deltaY);
                        if (mContainerView.getHeaderController().getScroll() > 0) {
                            mContainerView.moveBy(-mContainerView.getHeaderController().getScroll());
                        }
                    }
                }
                lastY = y;
                break;
            default:
                break;
        }
        return flag;
    }

    int mStartY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionMasked = MotionEventCompat.getActionMasked(ev);
        boolean ret = super.dispatchTouchEvent(ev);
        // The background grows by the over-pull fraction. For example, 0.2 gives a scale of 1.2.
        float moveOverPercent = mContainerView.getHeaderController().getMoveOverPercentage();
        if (moveOverPercent > 0) {
            float tempPercent = 1 + moveOverPercent;
            if (tempPercent < 1)
                tempPercent = 1;
            mContainerView.getHeadViewBG().setScaleX(tempPercent);
            mContainerView.getHeadViewBG().setScaleY(tempPercent);
        }

        switch (actionMasked) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                //if head not show all, let it bounce back
                mContainerView.tryBounceBack();
                // Reset so that the next gesture's first move does not use this gesture's last
                // position.
                lastY = ERROR_VALUE;
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);

        if (result)
            mStartY = (int) ev.getY();
        return result;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean canChildScrollUp() {
        boolean ret = mContainerView.canScrollVertically(-1);
        return ret;
    }
}
