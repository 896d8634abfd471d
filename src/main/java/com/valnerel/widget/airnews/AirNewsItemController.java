/*
 * Keeps the news list currently shown for one feed and turns preloader callbacks into updates for
 * a news listener and a toolbar listener. doInit, doRefresh and doLoadMore map a feed index to a
 * request code and hand it to the preloader. Index 0 is the main feed and any other index is a
 * toolbar feed. Results come back through mPreloaderIF, which replaces or extends
 * mCurrentAirNewsInfo, saves main-feed data on a background thread and then starts ad requests.
 * Loaded ads are inserted after the news item that asked for them, and the whole list is pushed to
 * the listener again. cleanAdvNews destroys ad objects and drops both listeners.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AirNewsItemController implements AirNewsRefreshIF {
    private Context                     mContext                = null;
    /**
     * The list handed to the news listener. It is null until the first result, replaced on refresh
     * or init, extended on load more, and edited in place when ads arrive.
     */
    private ArrayList<AirNewsBaseInfo>  mCurrentAirNewsInfo     = null;
    private AirNewsPreloader            mAirNewsPreloader       = null;
    public  NewsItemControllerIF        mNewsItemControllerIF   = null;
    public ToolbarItemControllerIF      mToolbarItemControllerIF= null;

    public AirNewsItemController(Context context) {
        this.mContext = context;
        this.mAirNewsPreloader = AirNewsPreloader.get();
        // Instance field initialisers run before the constructor body, so mPreloaderIF is already
        // set when it is registered here.
        this.mAirNewsPreloader.setAirNewsPreloaderIF(this.mPreloaderIF);
    }

    private AirNewsPreloader.AirNewsPreloaderIF mPreloaderIF = new AirNewsPreloader.AirNewsPreloaderIF() {
        @Override
        public void finishGetToolItems(ArrayList<AirNewsToolbar.ToolbarItem> items, boolean result, Throwable error) {
            if (mToolbarItemControllerIF != null) {
                mToolbarItemControllerIF.onGetToolbarItems(items,result,error);
            }
        }

        @Override
        public void finishPreload(int pos, boolean result, Throwable error) {
            if (mNewsItemControllerIF != null) {
                mNewsItemControllerIF.onPreloadFinish(pos,result,error);
            }

            // After each preload the listener may ask for a follow-up load more on the same feed,
            // starting from load id 0.
            if (mNewsItemControllerIF != null && mNewsItemControllerIF.isPreloadNeedRefresh()) {
                doLoadMore(pos,0);
            }
        }

        @Override
        public void finishGetNewsData(int pos, int what,ArrayList<AirNewsBaseInfo> info, boolean result, Throwable error) {
            if (result) {
               handleSuccessGetNewsData(pos,what,info);
            } else if (mNewsItemControllerIF != null) {
                if (mCurrentAirNewsInfo == null && pos == 0) { // nothing shown yet: the news kept from the last load
                    // Falls back to the news saved in the database. result then reports success if
                    // that saved list has any items, so the listener can show stored data even
                    // though the load failed.
                    mCurrentAirNewsInfo = AirNewsInfoManager.getInstance().getAirNewsInfoFromDB(mContext);
                    result = !mCurrentAirNewsInfo.isEmpty();
                }
                // On any other failure the current list is passed on unchanged, and it may still
                // be null.
                mNewsItemControllerIF.onGetNewsData(pos, what,mCurrentAirNewsInfo,result,error);
            }
        }

        // Applies a successful result according to its request code. A load-more code counts a
        // zero return from addNews as failure and reports a "no news" error. Only main-feed codes
        // fill saveBaseInfo, so toolbar feeds are never persisted.
        private void handleSuccessGetNewsData(int pos,int what,ArrayList<AirNewsBaseInfo> info) {
            boolean dataIsOK = true;
            Throwable error = null;
            ArrayList<AirNewsBaseInfo> saveBaseInfo = null;
            // main list refresh (1234) or init (2222): replace and persist
            if((what == 1234) || (what == 2222)) {
                // Ad objects in the outgoing list are destroyed before the list is dropped.
                cleanADV(mCurrentAirNewsInfo);
                mCurrentAirNewsInfo = null;
                mCurrentAirNewsInfo = info;
                // The saved list is a copy, so later in-place ad insertions into
                // mCurrentAirNewsInfo do not change what the save thread writes.
                saveBaseInfo = new ArrayList(mCurrentAirNewsInfo);
            }

            // main list load more: append and persist only the new items
            if(what == 4321) {
                dataIsOK = AirNewsPreloader.addNews(info,mCurrentAirNewsInfo) != 0 ? true : false;
                // Only the new page is saved. SaveThread does not clear the database for this
                // code, so the page is added to what is already stored.
                saveBaseInfo = new ArrayList(info);
            }

            // toolbar list refresh (3333) or init (5555): replace without persisting
            if ((what == 3333) || (what == 5555)) {
                cleanADV(mCurrentAirNewsInfo);
                mCurrentAirNewsInfo = null;
                mCurrentAirNewsInfo = info;
            }

            // toolbar list load more
            if ((what == 4444) && (mCurrentAirNewsInfo != null)) {
                dataIsOK = AirNewsPreloader.addNews(info,mCurrentAirNewsInfo) != 0 ? true : false;
            }

            if (!dataIsOK) {
                error = new Throwable("no news");
            }

            if (mNewsItemControllerIF != null) {
                mNewsItemControllerIF.onGetNewsData(pos, what,mCurrentAirNewsInfo,dataIsOK,error);
            }

            if ((saveBaseInfo != null) && (dataIsOK)) {
                Thread saveDataThread = new SaveThread(mContext, saveBaseInfo,what);
                saveDataThread.start();
            }

            if(dataIsOK) {
                // Ads are requested only for the newly received items. pos is passed as the type
                // that onADLoaded later reports back as the listener's pos, and 7777 is passed as
                // its what code.
                requestADVIfNecessary(info,pos,7777);
            }
        }
    };

    /**
     * Writes a result list to the database off the calling thread. For the main-feed replace codes
     * it first clears the stored news so the database matches the new list. For any other code it
     * only adds.
     */
    private class SaveThread extends Thread{
        ArrayList<AirNewsBaseInfo> mSavedInfo = null;
        Context                    mContext   = null;
        int mAction = 0;
        SaveThread(Context context, ArrayList<AirNewsBaseInfo> info,int action) {
            mSavedInfo = info;
            mContext = context;
            mAction = action;
        }

        @Override
        public void run() {
            if((mAction == 1234) || (mAction == 2222)) {
                AirNewsInfoManager.getInstance().cleanDBInfo(mContext);
            }

            AirNewsInfoManager.getInstance().saveAirNewsInfo(mContext,mSavedInfo);
            Log.i("cc","pause");
        }
    }

    /**
     * Starts one ADRequester for each news item that announces a following ad with a non-zero type
     * and count. Example: for three news items where only the second has type 2 and count 3, one
     * native-ad request for three ads is made, and those ads are placed after the second item.
     */
    public void requestADVIfNecessary(ArrayList<AirNewsBaseInfo> newInfo,int type,int what) {
        ArrayList<AirNewsNewsInfo> newsInfo = getAirNewsNewsInfo(newInfo);
        for (int i = 0;i < newsInfo.size();i++) {
            final AirNewsNewsInfo aInfo = newsInfo.get(i);
            int advID = aInfo.getNextAddADType();
            if (advID != 0) {
                int count = aInfo.getNextAddADCount();
                if (count == 0) {
                    continue;
                }
                String sourceID = aInfo.getNextAddSourceID();
                int mType = aInfo.getNextAddADType();
                ADRequester adRequester = new ADRequester(mContext,aInfo,count,sourceID,mType);
                adRequester.doRequest(type,what);
            }
        }
    }

    /**
     * Keeps only AirNewsNewsInfo entries, in their original order. Ads and other entries are
     * dropped, and an empty input gives an empty list.
     */
    public ArrayList<AirNewsNewsInfo> getAirNewsNewsInfo(ArrayList<AirNewsBaseInfo> info) {
        ArrayList<AirNewsNewsInfo> returnInfo = new ArrayList<AirNewsNewsInfo>();
        for (int i = 0;i < info.size();i++) {
            AirNewsBaseInfo aInfo = info.get(i);
            if (AirNewsNewsInfo.class.isInstance(aInfo)) {
                returnInfo.add((AirNewsNewsInfo)aInfo);
            }
        }
        return returnInfo;
    }

    /**
     * Releases every ad object held by ad entries, but leaves the entries in the list. A null list
     * is ignored.
     */
    public static void cleanADV(ArrayList<AirNewsBaseInfo> info) {
        if (info != null) {
            for(int i = 0; i < info.size(); i ++) {
                AirNewsBaseInfo item = info.get(i);
                if (item instanceof AirNewsAdvInfo) {
                    if (((AirNewsAdvInfo) item).getGoogleAD() != null) {
                        ((AirNewsAdvInfo) item).getGoogleAD().destroy();
                    }
                    if (((AirNewsAdvInfo) item).getNativeExpressAdView() != null) {
                        ((AirNewsAdvInfo) item).getNativeExpressAdView().destroy();
                    }
                    if (((AirNewsAdvInfo) item).getFacebookAD() != null) {
                        ((AirNewsAdvInfo) item).getFacebookAD().destroy();
                    }
                }
            }
        }
    }
    /**
     * Each ad is inserted at the index after attachInfo, so several ads end up in reverse order.
     * Example: with attachInfo at index 4, ad A goes to 5, then ad B goes to 5 and A moves to 6.
     * If attachInfo is no longer in the list, for example after a refresh replaced it, the ad is
     * dropped. When no list exists yet, an empty one is created and the ads and the listener
     * callback are not used.
     */
    public void onADLoaded(AirNewsBaseInfo attachInfo,ArrayList<AirNewsAdvInfo> advInfo,int type,int what) {
        if (mCurrentAirNewsInfo == null) {
            mCurrentAirNewsInfo = new ArrayList<AirNewsBaseInfo>();
        } else {
            for (int i = 0;i < advInfo.size();i++) {
                AirNewsAdvInfo aInfo = advInfo.get(i);
                // only one Google ad is kept in the list at a time
                if ((!isGoogleAirNewsInfo(aInfo) || !hasGoogleAirNewsInfo(mCurrentAirNewsInfo)) && (attachInfo != null) ) {
                    int index = mCurrentAirNewsInfo.indexOf(attachInfo);
                    if (index != -1) {
                        mCurrentAirNewsInfo.add(index+1,aInfo);
                    }
                }
            }
            if (mNewsItemControllerIF != null) {
                mNewsItemControllerIF.onGetNewsData(type,what,mCurrentAirNewsInfo,true,null);
            }
        }
    }

    private boolean hasGoogleAirNewsInfo(ArrayList<AirNewsBaseInfo> array) {
        if (array != null) {
            for(int i = 0;i < array.size();i++) {
                if (isGoogleAirNewsInfo(array.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private boolean isGoogleAirNewsInfo(AirNewsBaseInfo info) {
        if (info != null) {
            if (info instanceof AirNewsAdvInfo) {
                // An entry counts as a Google ad if it holds either kind of Google ad object.
                return (((AirNewsAdvInfo)info).getGoogleAD() != null || ((AirNewsAdvInfo)info).getNativeExpressAdView() != null);
            }
        }
        return false;
    }

    public void onADLoadedError() {

    }

    /**
     * Requests the ads for one slot and reports them to onADLoaded together with the slot's
     * attachInfo. An mType of 2 uses the Facebook native ads manager, 1 uses a Google native
     * express view, and any other value requests nothing.
     */
    class ADRequester {
        String mSourceID = null;
        int    mAdCount  = 0;
        int    mType     = 0;
        Context mContext = null;
        AirNewsBaseInfo attachInfo = null;

        public ADRequester(Context context,AirNewsBaseInfo info,int count,String sourceID,int type) {
            mAdCount = count;
            mSourceID = sourceID;
            mType = type;
            // The application context is kept, so pending ad callbacks hold no reference to a
            // shorter-lived context.
            mContext = context.getApplicationContext();
            attachInfo = info;
        }

        public void doRequest(final int type, final int what) {
            if (mType == 2) {
                final NativeAdsManager adsManager = new NativeAdsManager(mContext, mSourceID, mAdCount);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // One entry is built for each unique ad the manager returned, which may be
                        // fewer than mAdCount.
                        int count = adsManager.getUniqueNativeAdCount();

                        ArrayList<AirNewsAdvInfo> advInfos = new ArrayList<AirNewsAdvInfo>();
                        while (count > 0) {
                            AirNewsAdvInfo info = new AirNewsAdvInfo();
                            info.setInfoTyple(2);
                            NativeAd ad = adsManager.nextNativeAd();
                            info.setFacebookAD(ad);
                            count --;
                            advInfos.add(info);
                        }

                        onADLoaded(attachInfo,advInfos,type,what);
                    }

                    @Override
                    public void onAdError(AdError paramAdError) {
                        Log.e("cc", "FbNotificationNativeAd:onError:" + paramAdError.getErrorCode() + ", " + paramAdError.getErrorMessage());
                        String errorText = "FbNotificationNativeAd:onError:" + paramAdError.getErrorCode() + ", " + paramAdError.getErrorMessage();
                        onADLoadedError();
                    }
                });

                Log.e("cc", "request FaceBook adv sourceID:" + mSourceID);
                // The listener is attached in every case, but ads are loaded only when the
                // Facebook SDK is enabled in preferences. When it is disabled no callback arrives.
                if (AirNewsSharedpreferences.getInstance().getSDKFaceBookEnable(mContext)) {
                    adsManager.loadAds();
                }
            }

            if (mType == 1) {
                // No request is made while a Google ad is already in the list. onADLoaded checks
                // again because another request may have finished in the meantime.
                if (!AirNewsItemController.this.hasGoogleAirNewsInfo(AirNewsItemController.this.mCurrentAirNewsInfo)) {
                    NativeExpressAdView adView = new NativeExpressAdView(mContext);
                    adView.setAdUnitId(mSourceID);
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm;
                    wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Converts the screen width from pixels to dp for AdSize. For example, 1080 px
                    // at density 3.0 gives 360, so the ad is 360 by 132 dp.
                    int w = (int)((float)dm.widthPixels /  dm.density);
                    adView.setAdSize(new AdSize(w, 132));

                    final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e("Marek", "onAdFailedToLoad errorCode:" + errorCode);
                            onADLoadedError();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            ArrayList<AirNewsAdvInfo> advInfos = new ArrayList<AirNewsAdvInfo>();
                            AirNewsAdvInfo info = new AirNewsAdvInfo();
                            info.setInfoTyple(1);
                            info.setNativeExpressAdView(adView);
                            advInfos.add(info);
                            onADLoaded(attachInfo,advInfos,type,what);
                        }
                    });

                    try {
                        // Load failures thrown here are swallowed; failures reported later go
                        // through onAdFailedToLoad.
                        adView.loadAd(adRequestBuilder.build());
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public interface ADLoadListener {
        public void onADLoaded(ArrayList<AirNewsAdvInfo> advInfo);
        public void onADLoadedError();
    }

    /**
     * Treats null, an empty string, the text "null", an empty JSON array and an array holding one
     * empty string as missing.
     */
    public static boolean isValid(String param) {
        return !((param == null) || param.equals("") || param.equals("null") || param.equals("[]") || param.equals("[\"\"]"));
    }

    public static AirNewsBaseInfo dataJsonToAirNews(JSONObject info) {
        AirNewsBaseInfo returnInfo = AirNewsBaseInfo.createAirNewsInfo(info,0);
        return returnInfo;
    }

    /**
     * Copies each recognised key into a new toolbar item and leaves a field at its default when
     * its value fails isValid. A JSONException stops the loop and returns the fields filled so
     * far. A non-numeric id or show throws NumberFormatException, which this method does not
     * catch.
     */
    public static AirNewsToolbar.ToolbarItem dataJsonToToolbarItem(JSONObject info) {
        AirNewsToolbar.ToolbarItem returnItem = new AirNewsToolbar.ToolbarItem();
        try {
            Iterator<String> it = info.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals("id")) {
                    String mIndex = info.getString("id");
                    if (AirNewsItemController.isValid(mIndex)) {
                        returnItem.index = Integer.valueOf(mIndex);
                    }
                }

                if (key.equals("name")) {
                    String name = info.getString("name");
                    if (AirNewsItemController.isValid(name)) {
                        returnItem.keyString = name;
                    }
                }

                if (key.equals("icon")) {
                    String image_url = info.getString("icon");
                    if (AirNewsItemController.isValid(image_url)) {
                        returnItem.imageUrl = image_url;
                    }
                }

                if (key.equals("focusicon")) {
                    String image_focus_url =  info.getString("focusicon");
                    if (AirNewsItemController.isValid(image_focus_url)) {
                        returnItem.imageFocusUrl = image_focus_url;
                    }
                }

                if (key.equals("url")) {
                    String action_url = info.getString("url");
                    if (AirNewsItemController.isValid(action_url)) {
                        returnItem.actionUrl = action_url;
                    }
                }

                if (key.equals("show")) {
                        String show = info.getString("show");
                        if (AirNewsItemController.isValid(show)) {
                            returnItem.show = Integer.valueOf(show);
                        }
                    }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return returnItem;
    }

    /**
     * Each entry point first asks the preloader for toolbar info and then requests news with the
     * code for the feed type.
     */
    public void doInit(int index) {
        this.mAirNewsPreloader.getToolbarInfo(mContext);
        int what = 0;
        if (index == 0) {
            what = 2222;
        } else {
            what = 5555;
        }

        this.mAirNewsPreloader.refreshOrInitNewsInfo(mContext,index,what);
    }

    public void doRefresh(int index) {
        this.mAirNewsPreloader.getToolbarInfo(mContext);
        int what = 0;
        if (index == 0) {
            what = 1234;
        } else {
            what = 3333;
        }

        this.mAirNewsPreloader.refreshOrInitNewsInfo(mContext,index,what);
    }

    /**
     * loadID is passed to the preloader unchanged; the preload callback uses 0.
     */
    public void doLoadMore(int index,int loadID) {
        this.mAirNewsPreloader.getToolbarInfo(mContext);

        int what = 0;

        if (index == 0) {
            what = 4321;
        } else {
            what = 4444;
        }

        this.mAirNewsPreloader.loadMoreNews(mContext,index,loadID,what);
    }

    public NewsItemControllerIF getItemControllerIF() {
        return mNewsItemControllerIF;
    }

    public void setNewsItemControllerIF(NewsItemControllerIF mItemControllerIF) {
        this.mNewsItemControllerIF = mItemControllerIF;
    }

    public ToolbarItemControllerIF getToolbarItemControllerIF() {
        return mToolbarItemControllerIF;
    }

    public void setToolbarItemControllerIF(ToolbarItemControllerIF mItemControllerIF) {
        this.mToolbarItemControllerIF = mItemControllerIF;
    }
    public static interface ToolbarItemControllerIF {
        public void onGetToolbarItems(ArrayList<AirNewsToolbar.ToolbarItem> infos, boolean dataIsOK, Throwable error);
    }
    public static interface NewsItemControllerIF {
        public void onGetNewsData(int pos,int what,ArrayList<AirNewsBaseInfo> newsInfo,boolean loadIsSuccess,Throwable error);
        public void onPreloadFinish(int pos,boolean loadIsSuccess,Throwable error);
        public boolean isPreloadNeedRefresh();
    }

    /**
     * Counts only news entries, so ads inserted into the list do not change the count.
     */
    public int getCurrentNewsCount() {
        int returnCount = 0;
        if (mCurrentAirNewsInfo != null) {
            for (int i = 0;i < mCurrentAirNewsInfo.size();i++) {
                AirNewsBaseInfo info = mCurrentAirNewsInfo.get(i);
                if (info instanceof AirNewsNewsInfo) {
                    returnCount ++;
                }
            }
        }
        return returnCount;
    }

    /**
     * Drops the list and both listeners, so later preloader callbacks reach no listener. The
     * controller itself stays registered with the preloader.
     */
    public void cleanAdvNews() {
        cleanADV(mCurrentAirNewsInfo);
        mCurrentAirNewsInfo = null;
        mNewsItemControllerIF = null;
        mToolbarItemControllerIF = null;
    }
}
