/*
 * Builds GET URLs from the device locale, sends them through an AsyncHttpClient with a single
 * worker thread, parses the JSON replies into news items or toolbar items, and reports every
 * outcome through NetManagerIF. A news request runs getNewsByType, getNewsData, requestNewsData,
 * then doRequest. Each news request gets a fresh handler carrying its type, action and URL, so the
 * reply is reported with the right values; toolbar requests share one handler. The network check
 * runs before any request is sent. Failures reach the listener with success false and a Throwable,
 * and results are delivered only if setNetManagerIF was called first.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirNewsNetManager {
    private AsyncHttpClient mHttpClient;
    private NetManagerIF mNetManagerIF = null;
    /**
     * Replaced on every news request in requestNewsData; this first instance is never sent.
     */
    AirnewsResponseHandler mNewsHandler = new AirnewsResponseHandler();
    /**
     * Shared by all toolbar requests because it holds no per-request state.
     */
    AirnewsToolBarResponseHandler mNewsToolbarHandler = new AirnewsToolBarResponseHandler();

    private static final String REQUEST_HOME_PAGE_URL = "http://news.sample-host.example/news/new/getNew";
    private static final String REQUEST_AND = "&";

    public AirNewsNetManager() {
        initHttpClient();
    }

    /**
     * Retries are set to 0, so a failed request is reported once. The connection and socket
     * timeouts of 10000 ms are set on the underlying HttpClient parameters.
     */
    private void initHttpClient() {
        mHttpClient = new AsyncHttpClient();
        mHttpClient.setMaxRetriesAndTimeout(0, 500);
        // One request at a time: the client's requests share one HttpContext
        mHttpClient.setThreadPool((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        HttpClient client = mHttpClient.getHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(),
                10000);
    }

    /**
     * A request is dropped silently if the client is null, and no callback fires.
     */
    private void doRequest(Context context, String url,
            AsyncHttpResponseHandler handler) {
        if (mHttpClient != null) {
            mHttpClient.get(context, url, handler);
        }
    }

    /**
     * Returns an empty string when no locale is set, which still produces a "country=" parameter
     * with no value.
     */
    private String getCountry(Context context) {
        Locale curLocale = context.getResources().getConfiguration().locale;
        return (curLocale == null)?"":curLocale.getCountry();
    }
    private String getLanguage(Context context){
        Locale curLocale = context.getResources().getConfiguration().locale;
        String local = (curLocale == null)?"":curLocale.getLanguage();
        return local;
    }
    /**
     * Uses the base URL with no type segment, for example ".../getNew?country=US&languages=en".
     */
    public void getToolbarItems(Context context) {
        String country = getCountry(context);
        String language = getLanguage(context);
        StringBuilder url = new StringBuilder(REQUEST_HOME_PAGE_URL);
        url.append("?").append("country=").append(country).append("&").
        append("languages=").append(language);
        requestToolbarItems(context, url.toString());
    }

    public void getNewsByType(Context context, int action, int type, int index, int count) {
        String country = getCountry(context);
        String language = getLanguage(context);
        StringBuilder url = new StringBuilder(REQUEST_HOME_PAGE_URL);
        // Pages hold 10 items; also request the rest of the current page
        int page = index / 10;
        int singleCount = 10 - index % 10;
        // For index 25 and count 10: page = 2 and singleCount = 10 - 5 = 5, giving
        // ".../getNew/3?...&Page=2&PageSize=15" for type 3. An index on a page boundary such as 20
        // gives singleCount 10.
        url.append("/").append(type).append("?").append("country=")
                .append(country).append(REQUEST_AND)
                .append("languages=").append(language).append(REQUEST_AND)
                .append("Page=").append(page).append(REQUEST_AND)
                .append("PageSize=").append(count + singleCount);
        getNewsData(context,url.toString(),type,action);
    }

    /**
     * A null body, an empty body or one starting with "[]" is reported as failure with "no json"
     * before parsing, so an empty result never arrives as a success with an empty list. A body
     * that fails to parse as an array reports the parse exception instead.
     */
    private void handleNewsJson(int type, String news, int action) {
        JSONArray jsonArray = null;
        if ((news == null) || news.equals("") || news.startsWith("[]")){
            if(mNetManagerIF != null){
                mNetManagerIF.finishGetNewsData(type,action, null, false,new Throwable("no json"));
            }
            return;
        }
        ArrayList<AirNewsBaseInfo> newsArray = null;
        try {
            if (news != null)
                jsonArray = new JSONArray(news);
        } catch (Exception e) {
            // 获取json异常
            if(mNetManagerIF != null){
                mNetManagerIF.finishGetNewsData(type,action, null, false,e);
            }
            return;
        }
        if (jsonArray == null) {
            mNetManagerIF.finishGetNewsData(type,action, null, false,new Throwable("no json"));
            return;
        }
        newsArray = new ArrayList<AirNewsBaseInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject opNews = null;
            try {
                // Each array element is cast to JSONObject. If get fails, the whole batch is
                // reported as failure and no partial list is delivered.
                opNews = (JSONObject) jsonArray.get(i);
            } catch (JSONException e) {
                if(mNetManagerIF != null){
                    mNetManagerIF.finishGetNewsData(type,action, null, false,e);
                }
                return;
            }
            AirNewsBaseInfo parsedNews = AirNewsItemController.dataJsonToAirNews(opNews);
            newsArray.add(parsedNews);
        }
        Log.i("cc", "jsonArray:" + jsonArray.toString());
        if (mNetManagerIF != null)
            mNetManagerIF.finishGetNewsData(type,action, newsArray, true, null);
    }

    /**
     * The body must be a JSON object with both a "types" and a "recommends" array; getJSONArray
     * throws if either is missing. Items from "types" come first in the resulting list, followed
     * by items from "recommends".
     */
    private void handleTypeJson(String typeJson){
        JSONArray typeJsonArray = null;
        JSONArray recomendsJsonArray = null;
        ArrayList<AirNewsToolbar.ToolbarItem> toolbarArray = null;
        try{
            if (typeJson != null){
                typeJsonArray = new JSONObject(typeJson).getJSONArray("types");
                recomendsJsonArray = new JSONObject(typeJson).getJSONArray("recommends");
            }
        }catch (Exception e){
            if(mNetManagerIF != null){
                mNetManagerIF.finishGetToolItems( null, false, e);
                return;
            }
        }
        if (typeJsonArray == null || recomendsJsonArray == null) {
            mNetManagerIF.finishGetToolItems( null, false,new Throwable("no json"));
            return;
        }
        toolbarArray = new ArrayList<AirNewsToolbar.ToolbarItem>();
        for (int i = 0; i < typeJsonArray.length(); i ++) {
            JSONObject op = null;
            try {
                op = (JSONObject) typeJsonArray.get(i);
            } catch (JSONException e) {
                if(mNetManagerIF != null){
                    mNetManagerIF.finishGetToolItems(null, false,e);
                }
                return;
            }
            AirNewsToolbar.ToolbarItem toolbar = AirNewsItemController.dataJsonToToolbarItem(op);
            toolbarArray.add(toolbar);
        }
        for (int i = 0; i < recomendsJsonArray.length(); i ++) {
            JSONObject op = null;
            try {
                op = (JSONObject) recomendsJsonArray.get(i);
            } catch (JSONException e) {
                if(mNetManagerIF != null){
                    mNetManagerIF.finishGetToolItems(null, false,e);
                }
                return;
            }
            AirNewsToolbar.ToolbarItem toolbar = AirNewsItemController.dataJsonToToolbarItem(op);
            toolbarArray.add(toolbar);
        }
        if (mNetManagerIF != null)
            mNetManagerIF.finishGetToolItems(toolbarArray, true, null);
    }

    private void getNewsData(Context context, String url, int type,int action) {
        requestNewsData(context,url,type,action);
    }

    /**
     * A fresh handler is created and filled in before doRequest, so requests waiting on the single
     * worker thread each keep their own type, action and URL. The handler's index field holds the
     * news type.
     */
    private void requestNewsData(Context mContext, String url,
            int type,int action) {
        if (!checkNetworkAvailable(mContext)) {
            if (mNetManagerIF != null) {
                mNetManagerIF.finishGetNewsData(type,action, null, false,new Throwable("net inavailable"));
            }
            return;
        }
        mNewsHandler = new AirnewsResponseHandler();
        mNewsHandler.url = url;
        mNewsHandler.index = type;
        mNewsHandler.action = action;
        Log.e("cc","do request airnews:" + url);
        doRequest(mContext, url, mNewsHandler);
    }

    /**
     * Reports "net inavailable" without sending anything when neither Wi-Fi nor mobile data is
     * connected.
     */
    private void requestToolbarItems(Context mContext, String url) {
        if (!checkNetworkAvailable(mContext)) {
            if (mNetManagerIF != null) {
                mNetManagerIF.finishGetToolItems(null, false,new Throwable("net inavailable"));
            }
            return;
        }
        doRequest(mContext, url, mNewsToolbarHandler);
    }

    /**
     * Any failure goes straight to finishGetToolItems. A successful body is passed to
     * handleTypeJson, which reports either the items or a parse error.
     */
    public class AirnewsToolBarResponseHandler extends AsyncHttpResponseHandler{
        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if(mNetManagerIF != null){
                mNetManagerIF.finishGetToolItems(null, false,error);
            }
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            handleTypeJson(content);
        }
    }

    public class AirnewsResponseHandler extends AsyncHttpResponseHandler{
        /**
         * Holds the news type, not a list position, and is passed back as the type argument of
         * finishGetNewsData.
         */
        public int index;
        public int action;
        public String url;

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] binaryData) {
            Log.e("cc","request airnews Success");
            // A null body goes through this handler's own onFailure, so the listener gets the same
            // failure callback as for a network error.
            if(binaryData == null){
                onFailure(new Throwable("responseBody null"));
                return;
            }else{
                // The bytes are decoded with the platform default charset.
                String result = new String(binaryData);
                // For type 0, a body that starts with "{" is first parsed as toolbar data and then
                // still passed to handleNewsJson. There the JSONArray constructor rejects the
                // object, so the listener also receives a news failure.
                if(index == 0 && result.trim().startsWith("{"))
                    handleTypeJson(result);
                handleNewsJson(index, result, action);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            Log.e("cc","request airnews onFailure:"+error.toString());
            Log.e("cc","Failure url:"+url);
            if(mNetManagerIF != null){
                mNetManagerIF.finishGetNewsData(index,action, null, false,error);
            }
        }
    }

    public NetManagerIF getNetManagerIF() {
        return mNetManagerIF;
    }

    public void setNetManagerIF(NetManagerIF netManagerCallback) {
        this.mNetManagerIF = netManagerCallback;
    }

    /**
     * Each method reports one request: success true with a list and null throwable, or success
     * false with a null list and a Throwable.
     */
    public interface NetManagerIF {
        void finishGetToolItems(ArrayList<AirNewsToolbar.ToolbarItem> items,boolean success, Throwable throwable);

        void finishGetNewsData(int type, int action, ArrayList<AirNewsBaseInfo> newsList, boolean success, Throwable throwable);
    }

    /**
     * Returns true only when some connected network is Wi-Fi or mobile. Other connected types do
     * not count, and a missing ConnectivityManager gives false.
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] nsi = cm.getAllNetworkInfo();
            if (nsi != null) {
                for (int i = 0; i < nsi.length; i++) {
                    if (nsi[i].getState() == NetworkInfo.State.CONNECTED) {
                        NetworkInfo netWorkInfo = nsi[i];
                        if(netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                            return true;
                        }
                        else if(netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
