/*
 * Thin analytics front for OperateTalkingData: a lazily created shared instance offers createPoint
 * calls that record named events, with or without one key/value pair. Whichever createPoint call
 * comes first initialises OperateTalkingData with its context; later calls reuse it.
 */
package com.valnerel.widget.airnews;

import android.content.Context;

import com.valnerel.util.OperateTalkingData;

public class AirnewsTDHelper {

    private static AirnewsTDHelper mInstance = null;

    /**
     * Event names sent as-is to OperateTalkingData; editing a string sends a different event name.
     */
    public static String KEY_AIRNEWS_PAGE_VISIT = "News_AirNewsPageVisit";// 新闻页面访问量
    public static String KEY_AIRNEWS_PAGE_REFRESH = "News_AirNewsPageRefresh";  // 新闻页面刷新次数
    public static String KEY_AIRNEWS_LOADING = "News_AirNewsLoading";  // 新闻获取用时
    public static String KEY_AIRNEWS_DRAWER_PAGE = "News_AirNewsDrawerPage";    // 新闻抽屉页面访问量
    public static String KEY_DRAWERPAGE_GIFTBOX_CLICK = "News_DrawerPage_GiftBoxClick"; //抽屉礼包页面点击量
    public static String KEY_DRAWERPAGE_APP_CLICK = "News_DrawerPage_AppClick"; //抽屉应用管理页面点击量
    public static String KEY_DRAWERPAGE_CLICK = "News_DrawerPage_Click";    //抽屉点击量
    public static String KEY_NEWS_TITLE_CLICK = "News_NewsTitleClick";  //新闻标题点击量
    public static String KEY_NEWS_AD_CLICK = "News_AD_Click";   //新闻广告点击量
    public static String KEY_FIRSTPAGE_FACEBOOKAD_CLICK = "News_FirstPage_FacebookAD_Click";    //首页facebook广告点击量
    public static String KEY_FIRSTPAGE_ADMOBAD_CLICK = "News_FirstPageAD_ClickAmount";  //首页admob广告点击量
    public static String KEY_REFRESH_PAGEAD_CLICK_AMOUNT = "News_RefreshPageAD_ClickAmount";   //刷页admob广告点击量
    public static String KEY_REFRESH_PAGE_FACEBOOKAD_CLICK = "News_RefreshPage_FacebookAD_Click"; //刷页facebook广告点击量
    public static String KEY_REFRESH_PAGE_ADMOBAD_CLICK = "News_RefreshPage_AdmobAD_Click"; //刷页admob广告点击量


    private AirnewsTDHelper() {
    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static AirnewsTDHelper get() {
        if(mInstance == null) {
            mInstance = new AirnewsTDHelper();
        }

        return mInstance;
    }

    private OperateTalkingData mTD = null;

    private boolean mInited = false;

    public void createPoint(final Context context,final String action) {
        if(!mInited) {
            mTD = OperateTalkingData.get();
            mTD.init(context);
            mInited = true;
        }

        mTD.onEvent(context, action);
    }

    /**
     * key and value are sent as one pair; the toolbar passes an entry's index and title.
     */
    public void createPoint(final Context context,final String action, final String key, final String value) {
        if(!mInited) {
            mTD = OperateTalkingData.get();
            mTD.init(context);
            mInited = true;
        }
        mTD.onEvent(context, action, key, value);
    }
}
