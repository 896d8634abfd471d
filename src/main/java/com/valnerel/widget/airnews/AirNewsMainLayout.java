/*
 * Switches visibility among the loading, error, header and list views when the pull-to-refresh
 * child reports its state, and onFinishInflate registers this layout as that child's status
 * listener. onInit shows the loading view. Each onFinish callback hides the loading view, then
 * either shows the error view (when the list has no items) or keeps the content and raises a
 * toast. A load-more footer is inflated on first use, appended to the main container and removed
 * when loading ends. Progress callbacks fade the title and separator backgrounds. setToolbar must
 * be called before onFinishInit for the toolbar to be notified and the circle animation to play.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerel.launcher3.R;

public class AirNewsMainLayout extends FrameLayout implements AirNewsRefreshView.AirNewsRefreshStatusIF {
    /**
     * Kept from the three-argument constructor and used for animations, toasts and the
     * error-string lookup.
     */
    private Context mContext = null;

    private View mLoadingView = null;
    private View mLoadingErrorView = null;
    private AirNewsRefreshView refreshView = null;
    private View mTitleView = null;
    private View mSeperator = null;
    private RecyclerView mContentView = null;
    private View mHeadViewContent = null;
    private TextView mLoadingErrorTxt = null;

    /**
     * Created on the first showLoadingMoreView call and reused afterwards; null until then, so
     * dismissLoadingMoreView checks it first.
     */
    private View mLoadingMoreView = null;
    private LinearLayout mMainContainer = null;
    /**
     * Found by the same id as mContentView, but searched from this whole layout; callbacks use it
     * only for visibility, while mContentView supplies the item count.
     */
    private RecyclerView mRecyclerView = null;
    private AirNewsToolbar mToolbar = null;

    private ImageView mImgCircle = null;
    private Animation mAnimation = null;
    private ImageView mLoadMorenewsImg = null;
    private Animation mLoadmoreAnimation = null;

    /**
     * The other two constructors delegate here, so this is the only place the context field is
     * set.
     */
    public AirNewsMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public AirNewsMainLayout(Context context) {
        this(context, null);
    }

    public AirNewsMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshView = (AirNewsRefreshView) findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        refreshView.setNewsRefreshStatusListener(this);
        mLoadingView = refreshView.findViewById(R.id.airnews_loading_now_layout);
        mLoadingErrorView = refreshView.findViewById(R.id.airnews_loading_error_layout);
        mTitleView = refreshView.findViewById(R.id.airnews_title_layout);
        mSeperator = findViewById(R.id.airnews_title_seperator);
        mContentView = (RecyclerView) refreshView.findViewById(R.id.widget_airnews_content_view);
        mHeadViewContent = refreshView.findViewById(R.id.airnews_headview_news_layout);
        refreshView.changeProgress(0);

        mLoadingErrorTxt = (TextView) refreshView.findViewById(R.id.airnews_loading_error_txt);
        mMainContainer = (LinearLayout) findViewById(R.id.arinews_maincontainer);
        mRecyclerView = (RecyclerView)findViewById(R.id.widget_airnews_content_view);

        mImgCircle = (ImageView) findViewById(R.id.airnews_loadnews_circle_pb);
    }

    /**
     * The animation is loaded once and reused. A new listener replaces the old one on each call,
     * and it hides the circle when the animation ends.
     */
    private void playWebViewAnim() {
        if (mAnimation == null)
            mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_arinews_webview_load);
        mImgCircle.startAnimation(mAnimation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                mImgCircle.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }

        });
    }

    /**
     * Returns 0 when no adapter is set, which makes a failed init or refresh show the full error
     * view rather than a toast.
     */
    private int getItemCount() {
        RecyclerView.Adapter adapter = mContentView.getAdapter();
        if (adapter == null)
            return 0;
        return adapter.getItemCount();
    }

    @Override
    public void onInit(int status) {
        mHeadViewContent.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingErrorView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
        dismissLoadingMoreView();
    }

    @Override
    public void onLoadMore(int status) {
        mHeadViewContent.setVisibility(View.VISIBLE);
        showLoadingMoreView();
        mLoadingView.setVisibility(View.INVISIBLE);
        mLoadingErrorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinishPreload(boolean success, Throwable throwable) {
        if (!success && throwable != null){
            int errorStrRes  = getErrorStringRes(mContext,throwable);
            Toast.makeText(mContext, errorStrRes, Toast.LENGTH_LONG).show();
        }
        dismissLoadingMoreView();
    }
    /**
     * Checks run in order, so "no news" wins over "timeout", and both win over the network check.
     * For example, a message containing "SocketTimeoutException" lowercases to a string containing
     * "timeout" and gives the timeout text. With a connected network and no matching words, the
     * default "not found" text is returned.
     */
    private int getErrorStringRes(Context context,Throwable throwable){
        int errorStrRes  = R.string.airnews_loading_error_not_found;
        if(throwable.toString().toLowerCase().contains("no news")){
            errorStrRes = R.string.airnews_loading_no_news;
        }else if(throwable.toString().toLowerCase().contains("timeout")){
            errorStrRes = R.string.airnews_loading_error_timeout;
        }else if(!AirNewsUtil.isNetworkAvailable(context)){
            errorStrRes = R.string.airnews_loading_error_net;
        }else if(throwable.toString().toLowerCase().contains("not found")){
            errorStrRes = R.string.airnews_loading_error_not_found;
        }
        return errorStrRes;
    }

    @Override
    public void onFinishInit(boolean success, Throwable throwable) {
        dismissLoadingMoreView();
        mLoadingView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The toolbar is told the result and the circle animation plays only if setToolbar was
        // called.
        if (mToolbar != null) {
            mToolbar.onFinishInit(success);
            playWebViewAnim();
        }
        if (success){
            mHeadViewContent.setVisibility(View.VISIBLE);
        }else {
            int errorStrRes = getErrorStringRes(mContext, throwable);
            // With no items, the error view replaces the content. With existing items, the content
            // stays and the error appears as a toast.
            if(getItemCount() == 0) {
                mHeadViewContent.setVisibility(View.INVISIBLE);
                mLoadingErrorView.setVisibility(View.VISIBLE);
                mLoadingErrorTxt.setText(errorStrRes);
            }
            else {
                mHeadViewContent.setVisibility(View.VISIBLE);
                mLoadingErrorView.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, errorStrRes, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFinishRefresh(boolean success, Throwable throwable) {
        // Follows the same failure rules as onFinishInit, but leaves the list's visibility and the
        // toolbar untouched.
        dismissLoadingMoreView();
        mLoadingView.setVisibility(View.INVISIBLE);
        if (success){
            mHeadViewContent.setVisibility(View.VISIBLE);
            mLoadingErrorView.setVisibility(View.INVISIBLE);
        }
        else {
            int errorStrRes  = getErrorStringRes(mContext,throwable);
            if(getItemCount()==0) {
                mHeadViewContent.setVisibility(View.INVISIBLE);
                mLoadingErrorView.setVisibility(View.VISIBLE);
                mLoadingErrorTxt.setText(errorStrRes);
            }
            else {
                mHeadViewContent.setVisibility(View.VISIBLE);
                mLoadingErrorView.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, errorStrRes, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFinishLoadMore(boolean success,Throwable throwable) {
        // A failed load-more never shows the error view, because items are already on screen; the
        // error is only toasted.
        mHeadViewContent.setVisibility(View.VISIBLE);
        dismissLoadingMoreView();
        mLoadingView.setVisibility(View.INVISIBLE);
        mLoadingErrorView.setVisibility(View.INVISIBLE);
        if (!success){
            int errorStrRes  = getErrorStringRes(mContext,throwable);
            Toast.makeText(mContext, errorStrRes, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProgressChanged(int seek) {
        if(seek <= 0)seek =0;
        int alpha = 255*seek/100;
        Drawable bg = mTitleView.getBackground();
        if(bg != null){
            bg.setAlpha(alpha);
            if(seek > 48)bg.setAlpha(255);
        }

        bg = mSeperator.getBackground();
        if(bg != null)
            bg.setAlpha(alpha);
    }

    /**
     * The footer is detached from any current parent before it is added, because a view with a
     * parent cannot be added again. Visibility is reset to VISIBLE because the animation-end
     * listener hides it. The footer is appended as the last child of the main container.
     */
    public void showLoadingMoreView(){
        if(mLoadingMoreView == null)
            mLoadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.widget_airnews_load_more,null);
        mLoadMorenewsImg = ((ImageView)mLoadingMoreView.findViewById(R.id.airnews_loadmorenews_circle_pb));
        ViewGroup parent = (ViewGroup)mLoadingMoreView.getParent();
        if(parent != null){
            parent.removeView(mLoadingMoreView);
        }
        if(mLoadmoreAnimation == null)
            mLoadmoreAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_airnews_loadmore);
        mLoadMorenewsImg.startAnimation(mLoadmoreAnimation);
        mLoadmoreAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                mLoadingMoreView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }

        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mLoadingMoreView.setVisibility(VISIBLE);
        mMainContainer.addView(mLoadingMoreView,lp);
        requestLayout();
    }

    /**
     * Does nothing if the footer was never inflated or is already detached, so it can be called
     * from every callback.
     */
    public void dismissLoadingMoreView(){
        if(mLoadingMoreView != null) {
            ViewGroup parent = (ViewGroup) mLoadingMoreView.getParent();
            if (parent != null) {
                parent.removeView(mLoadingMoreView);
            }
        }

    }
    public void setToolbar(AirNewsToolbar toolbar){
        mToolbar = toolbar;
    }
}
