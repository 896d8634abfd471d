/*
 * Full-screen news widget for the launcher. It inflates a DrawerLayout whose main pane holds the
 * title bar and a pull-to-refresh view around the news list, and whose drawer is the
 * AirNewsToolbar. init wires the parts together: the refresh view drives the
 * AirNewsItemController, which feeds news to the container and toolbar entries to the toolbar, and
 * toolbar events go back to the refresh view. The launcher forwards back keys and touches here,
 * and they act on the drawer while it is open. The first attach starts a refresh, and widget
 * teardown clears ad news.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnerel.launcher3.Insettable;
import com.valnerel.launcher3.ItemInfo;
import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.R;
import com.valnerel.util.AppOsUtil;
import com.valnerel.widget.FullWidgetFrame;
import com.valnerel.widget.WidgetFrameCallback;

import java.util.ArrayList;

public class AirNewsWidget extends FullWidgetFrame implements Insettable, WidgetFrameCallback {

    private Context mContext = null;

    private DrawerLayout mDrawerlayout = null;

    private AirNewsToolbar mToolbar = null;
    private View mToolbarClickTrigger = null;

    private AirNewsItemController mItemController = null;
    private AirNewsContainerView  mNewsContainerView = null;
    private AirNewsRefreshView mRefreshView = null;
    private AirNewsTitlebar mTitleBarLayout = null;

    private AirNewsMainLayout mMainLayout;

    private boolean mInitFlag = false;

    int downX = 0;
    int lastX = 0;
    boolean isSlideToLeft = false;

    public AirNewsWidget(Context context) {
        this(context, null);
    }

    public AirNewsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Created before init, which hands it to the refresh view, the container and the toolbar.
        mItemController = new AirNewsItemController(mContext);
        init();
    }

    private void init() {
        //add widget viewgroup
        mDrawerlayout = (DrawerLayout)LayoutInflater.from(mContext).inflate(R.layout.widget_airnews_main_drawerlayout, null);
        mMainLayout = (AirNewsMainLayout) mDrawerlayout.findViewById(R.id.arinews_mainlayout);
        mTitleBarLayout = (AirNewsTitlebar) mMainLayout.findViewById(R.id.airnews_mainlayout_title_layout);
        // An empty click listener makes the title bar clickable, so taps on it are consumed
        // instead of reaching views behind it.
        mTitleBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });
        mRefreshView = (AirNewsRefreshView) mMainLayout.findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        //set SwipeRefreshLayout drop drag distance
        if(AppOsUtil.getOsVersion() < 19){
            mRefreshView.setProgressViewOffset(false, 0, 100);
        }
        mToolbar = (AirNewsToolbar)mDrawerlayout.findViewById(R.id.widget_airnews_toolbar);
        // The same empty listener makes the drawer consume taps on its empty space, so they do not
        // fall through to the news pane.
        mToolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });
        mToolbarClickTrigger = mMainLayout.findViewById(R.id.airnews_title_menu);
        mToolbarClickTrigger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar visibility stands in for the drawer being open; only opening is counted
                // in analytics.
                if(mToolbar.getVisibility() == View.VISIBLE){
                    mDrawerlayout.closeDrawer(mToolbar);
                }else{
                    mDrawerlayout.openDrawer(mToolbar);
                    AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_AIRNEWS_DRAWER_PAGE);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mDrawerlayout.setLayoutParams(lp);
        addView(mDrawerlayout,lp);

        mNewsContainerView = (AirNewsContainerView)mRefreshView.findViewById(R.id.widget_airnews_container_layout);
        // Data flows this way: refresh requests go to the controller, news results go to the
        // container, toolbar entries go to the toolbar, and toolbar events go back to the refresh
        // view.
        mRefreshView.setNewsRefreshListener(mItemController);
        mItemController.setNewsItemControllerIF(mNewsContainerView);
        mItemController.setToolbarItemControllerIF(mToolbar);
        mToolbar.setAirNewsToolbarIF(mRefreshView);
        mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_AIRNEWS_PAGE_VISIT);

        mMainLayout.setToolbar(mToolbar);
        mNewsContainerView.setItemController(mItemController);
    }

    @Override
    public void setInsets(Rect insets) {
        // Only the bottom inset is applied, as a bottom margin; before layout params exist the
        // call does nothing.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = insets.bottom;
        }
    }

    @Override
    public boolean onExcuteKeyEvent(Launcher.CallLauncherAction launcherAction, KeyEvent event){
        // Acts only when BACK is released. If the drawer is open and the launcher reports this
        // widget visible, the drawer closes; otherwise the launcher is asked to go home.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(mToolbar.getVisibility() == View.VISIBLE && launcherAction.isVisible((ItemInfo)getTag())){
                mDrawerlayout.closeDrawer(mToolbar);
            } else {
                launcherAction.backToHomepage();
            }
        }
        return false;//if false. 默认实现会处理
    }

    @Override
    public boolean onExcuteTouchEvent(Launcher.CallLauncherAction launcherAction, MotionEvent event){
        int action = event.getAction();
        boolean consumed = false;
        // While the drawer is open and the widget is visible, the event goes to this frame and to
        // the toolbar and is reported as consumed; otherwise the launcher handles it.
        if(mToolbar.getVisibility() == View.VISIBLE && launcherAction.isVisible((ItemInfo)getTag())){
            consumed = true;
            dispatchTouchEvent(event);
            mToolbar.dispatchTouchEvent(event);
        }
        return consumed;//if false. 默认实现会处理
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWidgetInflated(long screenId) {
    }

    @Override
    public void onWidgetDestroy() {
        cleanADVNews();
    }

    @Override
    public boolean needCallback() {
        return false;
    }

    @Override
    public void unbindData() {
    }

    @Override
    public void bindData() {
        // Each bind may show the mobile-data confirmation popup, anchored on the refresh view.
        AirNewsRefreshView.showGprsConfirmPopIfNecessary(mContext, mRefreshView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mInitFlag limits the automatic home refresh to the first attach; later detach/attach
        // cycles keep the news already loaded.
        if(!mInitFlag) {
            mRefreshView.startHomeRefresh();
            mInitFlag = true;
        }
    }

    public void cleanADVNews() {
        // Clears the controller's ad news, then empties the container adapter's info list in
        // place.
        mItemController.cleanAdvNews();
        ArrayList<AirNewsBaseInfo> list = mNewsContainerView.getAdapter().getAirNewsInfos();
        mNewsContainerView.getAdapter().getAirNewsInfos().clear();
        AirNewsItemController.cleanADV(list);
    }
}
