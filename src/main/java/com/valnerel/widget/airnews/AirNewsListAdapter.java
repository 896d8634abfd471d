/*
 * Feeds a RecyclerView from a list of news and ad entries. It picks a row layout from each entry's
 * info type and lets the entry fill its own view holder. The list is stored rather than copied, so
 * changes made to it elsewhere show up on the next bind.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnerel.launcher3.R;

import java.util.ArrayList;

public class AirNewsListAdapter extends RecyclerView.Adapter<AirNewsRowViewHolder> {
    private ArrayList<AirNewsBaseInfo> mAirNewsInfos = new ArrayList<AirNewsBaseInfo>();
    private Context mContext = null;
    private AirNewsRowViewHolder.AirNewsRowIF mAirNewsRowIF = null;

    public AirNewsListAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setAirNewsRowIF(AirNewsRowViewHolder.AirNewsRowIF airNewsRowIF) {
        this.mAirNewsRowIF = airNewsRowIF;
    }

    /**
     * A null list is ignored and the previous list is kept.
     */
    public void setAirNewsInfos(ArrayList<AirNewsBaseInfo> infos) {
        if (infos != null) {
            this.mAirNewsInfos = infos;
        }
    }

    public ArrayList<AirNewsBaseInfo> getAirNewsInfos() {
        return this.mAirNewsInfos;
    }

    @Override
    public AirNewsRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layout_id = 0;
        // View types are the entries' info types: 0 is news, 1 is a Google ad and 2 is a Facebook
        // ad. Unknown types fall back to the news layout.
        switch (i) {
            case 0:
                layout_id = R.layout.widget_airnews_news_item;
                break;
            case 1:
                layout_id = R.layout.widget_airnews_adv_google_layout;
                break;
            case 2:
                layout_id = R.layout.widget_airnews_adv_fb_layout;
                break;
            default:
                layout_id = R.layout.widget_airnews_news_item;
                break;
        }

        View v = LayoutInflater.from(this.mContext).inflate(layout_id, viewGroup, false);
        AirNewsRowViewHolder vh = new AirNewsRowViewHolder(v,mContext);
        return vh;
    }

    @Override
    public void onBindViewHolder(AirNewsRowViewHolder airNewsRowViewHolder, int i) {
        AirNewsBaseInfo info = mAirNewsInfos.get(i);
        switch (info.getInfoType()) {
            case 0:
                airNewsRowViewHolder.resetListener(mContext);
                break;
            case 1:
              break;
            case 2:
                // A recycled holder may still have a Facebook ad registered on its views, so that
                // ad is unregistered before the new entry binds.
                if (airNewsRowViewHolder.mNativeAD != null) {
                    airNewsRowViewHolder.mNativeAD.unregisterView();
                    airNewsRowViewHolder.mNativeAD = null;
                }
                break;
            default:
                break;
        }

        // The holder records its position and entry before setupView fills it.
        airNewsRowViewHolder.mLoadId = i;
        airNewsRowViewHolder.mInfo = info;
        info.setupView(mContext, airNewsRowViewHolder);
    }

    @Override
    public int getItemCount() {
        return (mAirNewsInfos == null) ? 0 : mAirNewsInfos.size();
    }

    @Override
    public int getItemViewType (int position) {
        AirNewsBaseInfo info = mAirNewsInfos.get(position);
        return info.getInfoType();
    }
}
