/*
 * Keeps an in-memory cache of news items per type index and hands them to one listener in pages of
 * DEFAULT_FETCH_COUNT. Callers use refreshOrInitNewsInfo, loadMoreNews or checkNewsNeedPreload.
 * These serve from the cache when it holds items and otherwise start a request on
 * AirNewsNetManager. The manager answers through mNetManagerIF, which merges new items into the
 * cache without duplicate main URLs. It then passes a page, an empty result or a preload outcome
 * to AirNewsPreloaderIF. Only one news request runs at a time: mIsLoadingNews is set before
 * sending and cleared in finishGetNewsData, and requests made meanwhile are dropped.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.util.Log;

import com.valnerel.launcher3.LauncherApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class AirNewsPreloader {

    /**
     * Single shared instance, created on the first get() call and reused afterwards.
     */
    private static AirNewsPreloader mInstance = null;
    /**
     * Cached items per type index; lists are created in handleLoad and shrink as
     * getNewsListByCount hands pages out.
     */
    private HashMap<Integer, ArrayList<AirNewsBaseInfo>> mTypeAirNewsInfos = null;
    private ArrayList<AirNewsToolbar.ToolbarItem> mCurrentToolbarItem = null;
    private AirNewsNetManager mNetManager = null;
    /**
     * The one listener for all results; setting a new one replaces the old, and results are
     * dropped while it is null.
     */
    private AirNewsPreloaderIF mAirNewsPreloaderIF = null;
    /**
     * True from the moment a news request is sent until finishGetNewsData runs; loadNews and
     * preloadNews do nothing while it is set.
     */
    private boolean mIsLoadingNews = false;

    public static final int DEFAULT_FETCH_COUNT = 10;
    /**
     * Offset for requests that start from an empty cache, so they load from the first item.
     */
    public static final int DEFAULT_PRELOAD_COUNT = 0;

    /**
     * Receives AirNewsNetManager results; it is registered in the constructor, so every request
     * sent through mNetManager reports here.
     */
    private AirNewsNetManager.NetManagerIF mNetManagerIF = new AirNewsNetManager.NetManagerIF() {

        @Override
        public void finishGetNewsData(int typeIndex, int reqAction, ArrayList<AirNewsBaseInfo> newsInfos, boolean success, Throwable throwable) {
            // Cleared before handling, so a request started during the handling, including one
            // started by the listener, is not dropped.
            mIsLoadingNews = false;
            if (success) {
                handleGetNewsSuccess(typeIndex, reqAction, newsInfos);
            } else {
                handleGetNewsFailed(typeIndex, reqAction, throwable);
            }
        }

        @Override
        public void finishGetToolItems(ArrayList<AirNewsToolbar.ToolbarItem> toolbarItems, boolean success, Throwable throwable) {
            if (mAirNewsPreloaderIF != null) {
                mAirNewsPreloaderIF.finishGetToolItems(toolbarItems, success, throwable);
            }
        }

        // Merges a network page into the type's cached list and returns how many items were new.
        // Codes 1234, 3333, 2222 and 5555 replace the list; other codes append. Either way, items
        // whose main URL is already cached are skipped, so a page of 10 with 3 known URLs returns
        // 7.
        private int handleLoad(int typeIndex, int reqAction, ArrayList<AirNewsBaseInfo> newsInfos) {
            int pureCount = 0;
            ArrayList<AirNewsBaseInfo> typeNewsInfo = mTypeAirNewsInfos.get(typeIndex);
            if (typeNewsInfo == null) {
                typeNewsInfo = new ArrayList<AirNewsBaseInfo>();
            }
            if (reqAction == 1234 || reqAction == 3333) {
                typeNewsInfo.clear();
            }
            if (reqAction == 2222 || reqAction == 5555) {
                typeNewsInfo.clear();
            }
            pureCount = addNews(newsInfos, typeNewsInfo);
            // Stores the list back, which is needed when it was created just above.
            mTypeAirNewsInfos.put(typeIndex, typeNewsInfo);
            return pureCount;
        }

        public void handleGetNewsSuccess(int typeIndex, int reqAction, ArrayList<AirNewsBaseInfo> newsInfos) {
            boolean refresh = false;
            if (handleLoad(typeIndex, reqAction, newsInfos) == 0) {
                refresh = false;
            } else {
                refresh = true;
            }
            // Codes 1234 to 5555 fall through to one shared body, 6666 is the code preloadNews
            // sends, and any other code is ignored.
            switch (reqAction) {
                case 1234:
                case 2222:
                case 3333:

                case 4321:
                case 4444:
                case 5555:
                    // a load that brought nothing new ends here rather than loading again
                    if (!refresh) {
                        if (mAirNewsPreloaderIF != null) {
                            mAirNewsPreloaderIF.finishGetNewsData(typeIndex, reqAction, new ArrayList<AirNewsBaseInfo>(), true, null);
                        }
                        break;
                    }
                    // At least one item was added, so getNewsInfo finds the cache non-empty. It
                    // reports the first DEFAULT_FETCH_COUNT items and removes them from the cache
                    // instead of sending another request.
                    getNewsInfo(LauncherApplication.getLauncherAppContext(), typeIndex, reqAction, DEFAULT_PRELOAD_COUNT, DEFAULT_FETCH_COUNT);
                    break;
                // preload request
                case 6666:
                    if (mAirNewsPreloaderIF == null) {
                        return;
                    }
                    if (mAirNewsPreloaderIF != null) {
                        Throwable throwable = null;
                        if (!refresh) {
                            // A preload that added nothing is reported as failed.
                            throwable = new Throwable("no news");
                        }
                        mAirNewsPreloaderIF.finishPreload(typeIndex, refresh, throwable);
                    }
                    break;
            }
        }

        // Failures carry no items: 6666 reports a failed preload, the other listed codes report
        // failed news data, and unknown codes are ignored.
        public void handleGetNewsFailed(int typeIndex, int reqAction, Throwable throwable) {
            switch (reqAction) {
                case 1234:
                case 2222:
                case 3333:
                case 4321:
                case 4444:
                case 5555:
                    if (mAirNewsPreloaderIF != null) {
                        mAirNewsPreloaderIF.finishGetNewsData(typeIndex, reqAction, null, false, throwable);
                    }
                    break;
                // preload request
                case 6666:
                    if (mAirNewsPreloaderIF == null) {
                        return;
                    }
                    if (mAirNewsPreloaderIF != null) {
                        mAirNewsPreloaderIF.finishPreload(typeIndex, false, throwable);
                    }
                    break;
            }
        }
    };

    /**
     * Private so that get() is the only way to obtain an instance.
     */
    private AirNewsPreloader() {
        mTypeAirNewsInfos = new HashMap<Integer, ArrayList<AirNewsBaseInfo>>();
        mCurrentToolbarItem = new ArrayList<AirNewsToolbar.ToolbarItem>();

        // Each preloader owns one net manager and listens to all of its results.
        mNetManager = new AirNewsNetManager();
        mNetManager.setNetManagerIF(mNetManagerIF);
    }

    /**
     * Appends each item of addInfos that addToInfos does not already hold, in order, and returns
     * how many were appended; a null list on either side gives 0. Items appended earlier in the
     * same call are checked too, so two items sharing a URL are added once.
     */
    public static int addNews(ArrayList<AirNewsBaseInfo> addInfos, ArrayList<AirNewsBaseInfo> addToInfos) {
        if (addInfos == null || addToInfos == null) {
            return 0;
        }
        int pureCount = 0;
        for (int i = 0; i < addInfos.size(); i++) {
            AirNewsBaseInfo addInfo = addInfos.get(i);
            AirNewsBaseInfo temp = containNews(addToInfos, addInfo);
            if (temp == null) {
                addToInfos.add(addInfo);
                pureCount++;
            }
        }
        return pureCount;
    }

    /**
     * Single-item form: returns 1 if the item was appended, and 0 if the item or list was null or
     * the item was already present.
     */
    public static int addNews(AirNewsBaseInfo addInfo, ArrayList<AirNewsBaseInfo> addToInfos) {
        if (addInfo == null || addToInfos == null) {
            return 0;
        }
        int pureCount = 0;
        AirNewsBaseInfo temp = containNews(addToInfos, addInfo);
        if (temp == null) {
            addToInfos.add(addInfo);
            pureCount++;
        }
        return pureCount;
    }

    /**
     * Returns the cached news item whose main URL matches info's, ignoring case, or null. Adverts
     * in the list are skipped, and an info that is not an AirNewsNewsInfo never matches, so such
     * items are always added.
     */
    public static AirNewsBaseInfo containNews(ArrayList<AirNewsBaseInfo> infos, AirNewsBaseInfo info) {
        if (infos == null) {
            return null;
        }
        for (int i = 0; i < infos.size(); i++) {
            AirNewsBaseInfo sourceInfo = infos.get(i);
            if (sourceInfo instanceof AirNewsAdvInfo) {
                continue;
            } else if (sourceInfo instanceof AirNewsNewsInfo) {
                if (info instanceof AirNewsNewsInfo) {
                    AirNewsNewsInfo desNewsInfo = (AirNewsNewsInfo) sourceInfo;
                    AirNewsNewsInfo sourNewsInfo = (AirNewsNewsInfo) info;
                    if (comparedString(desNewsInfo.getNewsMainUrl(), sourNewsInfo.getNewsMainUrl())) {
                        return desNewsInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares ignoring case; a null on either side never matches, so items without a URL are
     * never treated as duplicates.
     */
    private static boolean comparedString(String str1, String str2) {
        if (str1 != null && str2 != null) {
            if (str1.toLowerCase().equals(str2.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static AirNewsPreloader get() {
        if (mInstance == null) {
            mInstance = new AirNewsPreloader();
        }
        return mInstance;
    }

    /**
     * Serves the next page from the cache; when the cache is empty, currentNewsCount becomes the
     * offset of the network request.
     */
    public void loadMoreNews(Context context, int typeIndex, int currentNewsCount, int reqAction) {
        getNewsInfo(context, typeIndex, reqAction, currentNewsCount, DEFAULT_FETCH_COUNT);
    }

    /**
     * Empties the type's cache and asks the network for the first page at offset 0, so nothing
     * cached is served.
     */
    public void refreshOrInitNewsInfo(Context context, int typeIndex, int reqAction) {
        ArrayList<AirNewsBaseInfo> typeInfos = getTypeNewsInfo(typeIndex);
        if (typeInfos != null) {
            typeInfos.clear();
        }
        loadNews(context, typeIndex, reqAction, DEFAULT_PRELOAD_COUNT, DEFAULT_FETCH_COUNT);
    }

    /**
     * Takes up to fetchCount items from the head of the cache and reports them, or loads from the
     * network when none are left. With 15 cached items and fetchCount 10, the first call reports
     * 10 and leaves 5, the second reports 5, and the third sends a request.
     */
    private void getNewsInfo(Context context, int typeIndex, int reqAction, int preloadCount, int fetchCount) {
        ArrayList<AirNewsBaseInfo> typeInfos = getTypeNewsInfo(typeIndex);
        ArrayList<AirNewsBaseInfo> ret = getNewsListByCount(typeInfos, fetchCount, true);
        if (ret == null || ret.size() == 0) {
            // ret is empty only when the cache is null or empty, so the size added here is 0 and
            // the request starts at preloadCount.
            loadNews(context, typeIndex, reqAction, preloadCount + (typeInfos == null ? 0 : typeInfos.size()), fetchCount);
        } else {
            if (mAirNewsPreloaderIF != null) {
                mAirNewsPreloaderIF.finishGetNewsData(typeIndex, reqAction, ret, true, null);
            }
        }
    }

    public void getToolbarInfo(Context context) {
        mNetManager.getToolbarItems(context);
    }

    private ArrayList<AirNewsBaseInfo> getTypeNewsInfo(int typeIndex) {
        return mTypeAirNewsInfos.get(typeIndex);
    }

    /**
     * Copies the first min(needCount, size) items; with needRemove they are also taken out of
     * newsInfo.
     */
    private ArrayList<AirNewsBaseInfo> getNewsListByCount(ArrayList<AirNewsBaseInfo> newsInfo, int needCount, boolean needRemove) {
        if (newsInfo == null) {
            return null;
        }
        ArrayList<AirNewsBaseInfo> ret = new ArrayList<AirNewsBaseInfo>();
        ArrayList<AirNewsBaseInfo> tempRemoved = new ArrayList<AirNewsBaseInfo>();
        int dealCount = needCount;
        if (dealCount > newsInfo.size()) {
            dealCount = newsInfo.size();
        }
        for (int i = 0; i < dealCount; i++) {
            AirNewsBaseInfo info = newsInfo.get(i);
            ret.add(info);
            tempRemoved.add(info);
        }
        if (needRemove) {
            // removeAll drops every element equal to a taken one, including any equal element
            // further down the list.
            newsInfo.removeAll(tempRemoved);
        }
        return ret;
    }

    /**
     * Returns false while a request is running, and otherwise whether a load was needed. A preload
     * starts only when a load is needed and needPreload is set. getAirNewsCount counts from zero,
     * so only a type with no stored list sets needLoad.
     */
    public boolean checkNewsNeedPreload(Context context, int typeIndex, boolean needPreload, int currentNewsCount) {
        if (mIsLoadingNews) {
            return false;
        }
        ArrayList<AirNewsBaseInfo> typeInfo = getTypeNewsInfo(typeIndex);
        int newsCount = getAirNewsCount(typeInfo);
        boolean needLoad = false;
        Log.i("cc", "typeIndex:" + typeIndex+",newsCount:"+newsCount);
        if (typeInfo == null || newsCount < 0) {
            needLoad = true;
        }
        if (needLoad) {
            if (needPreload) {
                // The preload request is sent with a count of 0.
                int needLoadCount = 0;
                preloadNews(context, typeIndex, currentNewsCount, needLoadCount);
            }
        }
        return needLoad;
    }

    private void preloadNews(Context context, int typeIndex, int currentNewsCount, int needLoadCount) {
        if (mIsLoadingNews) {
            return;
        }
        Log.e("cc", "AirNewsPreload_loadCount:"+needLoadCount);
        mIsLoadingNews = true;
        // Sent with code 6666 so that its answer is handled as a preload.
        mNetManager.getNewsByType(context, 6666, typeIndex, currentNewsCount, needLoadCount);
    }

    private void loadNews(Context context, int typeIndex, int reqAction, int currentNewsCount, int needLoadCount) {
        if (mIsLoadingNews) {
            return;
        }
        mIsLoadingNews = true;
        mNetManager.getNewsByType(context, reqAction, typeIndex, currentNewsCount, needLoadCount);
    }

    /**
     * Counts only AirNewsNewsInfo entries, so adverts are left out; a null list gives 0.
     */
    private int getAirNewsCount(ArrayList<AirNewsBaseInfo> typeInfos) {
        int ret = 0;
        if (typeInfos == null) {
            ret = 0;
        } else {
            for (int i = 0; i < typeInfos.size(); i++) {
                AirNewsBaseInfo info = typeInfos.get(i);
                if (info instanceof AirNewsNewsInfo) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Implemented by the single listener held in mAirNewsPreloaderIF; its methods are called from
     * mNetManagerIF and from getNewsInfo.
     */
    public interface AirNewsPreloaderIF {
        public void finishGetToolItems(ArrayList<AirNewsToolbar.ToolbarItem> toolbarItems, boolean success, Throwable mThrowable);

        public void finishPreload(int typeIndex, boolean preloadSuccess, Throwable mThrowable);

        public void finishGetNewsData(int typeIndex, int requestFlag, ArrayList<AirNewsBaseInfo> newsInfos, boolean success, Throwable mThrowable);
    }

    public AirNewsPreloaderIF getAirNewsPreloaderIF() {
        return mAirNewsPreloaderIF;
    }

    public void setAirNewsPreloaderIF(AirNewsPreloaderIF airNewsPreloaderIF) {
        this.mAirNewsPreloaderIF = airNewsPreloaderIF;
    }

    public boolean isLoadingNews() {
        return mIsLoadingNews;
    }

    /**
     * Counts every cached entry, adverts included, unlike getAirNewsCount.
     */
    public int getTypeNewsCount(int typeIndex) {
        ArrayList<AirNewsBaseInfo> typeInfos = mTypeAirNewsInfos.get(typeIndex);
        return typeInfos == null ? 0 : typeInfos.size();
    }
}
