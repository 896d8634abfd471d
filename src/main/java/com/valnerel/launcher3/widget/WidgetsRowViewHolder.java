/*
 * Row view holder that keeps the row's root ViewGroup as its content, returned by getContent.
 */
package com.valnerel.launcher3.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class WidgetsRowViewHolder extends RecyclerView.ViewHolder {

    public WidgetsRowViewHolder(ViewGroup v) {
       super(v);
       mContent = v;
    }

    ViewGroup getContent() {
        return mContent;
    }

    ViewGroup mContent;
}
