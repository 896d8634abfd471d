/*
 * Holds one row of the news list: the bound info, a load id and a native ad slot. `resetListener`
 * makes a tap on the row open the detail activity with the news URL and record a title-click
 * analytics point.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.NativeAd;

public class AirNewsRowViewHolder extends RecyclerView.ViewHolder {
    public Context mContext = null;

    public interface AirNewsRowIF {

        void onAirNewsRowClicked(String uri);
    }

    public AirNewsBaseInfo mInfo = null;

    public int mLoadId = 0;

    public NativeAd mNativeAD = null;

    public AirNewsRowViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    /**
     * The click uses the context given to the constructor, not the argument. It does nothing
     * unless `mInfo` is set and `isAirNewsInfo` accepts it, which makes the cast to
     * `AirNewsNewsInfo` valid.
     */
    public void resetListener(Context context) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfo != null && AirNewsBaseInfo.isAirNewsInfo(mInfo)) {
                    AirNewsNewsInfo newsInfo = (AirNewsNewsInfo) mInfo;
                    Intent intent = new Intent(mContext, AirNewsDetailActivity.class);
                    intent.putExtra("uri", newsInfo.getNewsMainUrl());
                    mContext.startActivity(intent);
                    AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_NEWS_TITLE_CLICK);
                }
            }
        });
    }
}
