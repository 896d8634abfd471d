/*
 * A launcher widget view that inflates a search bar layout looked up by name at runtime and opens
 * SearchBarActivity in a new task when its background area is tapped. Its widget lifecycle
 * callbacks do nothing apart from needCallback returning true.
 */
package com.valnerel.widget.searchbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valnerel.util.ResourcesUtil;
import com.valnerel.widget.WidgetFrameCallback;

/**
 * 搜索部件，具体的搜索逻辑参见 {@link SearchBarActivity}
 */
public class SearchBar extends FrameLayout implements View.OnClickListener,
        WidgetFrameCallback {
    private View contactView = null;
    private Context mContext;
    private Resources mRes = null;

    public SearchBar(Context context) {
        this(context, null);
        mContext = context;
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("SearchBar", "QuickContact Create!!");
        mContext = context;
        mRes = mContext.getResources();
        // The layout is resolved by name in the host package; if no such layout exists,
        // getIdentifier returns 0 and inflation fails.
        int id = mRes.getIdentifier("widget_search_bar_inner", "layout", mContext.getPackageName());
        // Inflating with a null parent discards the root's XML layout params, so FrameLayout
        // applies its defaults when the view is added.
        contactView = LayoutInflater.from(context).inflate(id, null);
        // These params are applied to this widget itself, not to the inflated child.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contactView);
        this.setLayoutParams(lp);
        // Only this background view gets the click listener, and onClick checks the same id before
        // launching.
        View view_w = this.findViewById(ResourcesUtil.getId(mContext, "search_bar_bg"));
        view_w.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean needCallback() {
        return true;
    }

    @Override
    public void bindData() {
    }

    @Override
    public void unbindData() {
    }

    @Override
    public void onWidgetDestroy() {
    }

    @Override
    public void onWidgetInflated(long id) {
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == ResourcesUtil.getId(mContext, "search_bar_bg")) {
            Intent searchBarDialog = new Intent(getContext(),
                    SearchBarActivity.class);
            // A new-task flag is needed when the context starting the activity is not itself an
            // Activity.
            searchBarDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(searchBarDialog);
        }
    }
}
