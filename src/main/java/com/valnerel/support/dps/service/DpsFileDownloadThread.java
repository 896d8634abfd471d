/*
 * Downloads a list of URLs one after another on whatever thread runs it, and hands each response
 * body to DpsEnvironment.writeRemoteDataToFile under the configured download path. The constructor
 * builds one HttpClient and one HttpGet that every request reuses. Progress goes back to the
 * caller's Handler as messages whose what is STATUS_HTTP_DONE or STATUS_HTTP_ERROR. The first
 * failure sends one error message and stops the whole loop. The setters for path and update mode
 * take effect only if called before run.
 */
package com.valnerel.support.dps.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DpsFileDownloadThread implements Runnable {
    
    /**
     * Values placed in Message.what for the caller's Handler: done is 0 and error is -1.
     */
    public static final int STATUS_HTTP_DONE = 0;
    public static final int STATUS_HTTP_ERROR = -1;
    
    /**
     * Both timeouts are in milliseconds, so 30 * 1000 gives 30 seconds for connecting and for each
     * socket read.
     */
    public static final int HTTP_CONNECTIONTIMEOUT = 30 * 1000;
    public static final int HTTP_SOTIMEOUT = 30 * 1000;
    public static final int HTTP_SOCKETBUFFERSIZE = 4096;
    
    /**
     * Proxy address applied only when DpsEnvironment.getNetStatus reports one of the three WAP
     * names checked in initHttpClient.
     */
    private String proxy_host = "10.0.0.172";
    private int proxy_port = 80;
    
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own list object, which is what
     * run iterates.
     */
    ArrayList<String> iconUrls = new ArrayList<String>();
    private HttpClient httpClient = null;
    private HttpGet httpGet = null;
    private Handler handler ;
    /**
     * When true, one done message is sent after the whole list. When false, a done message follows
     * each saved file and none is sent at the end.
     */
    private boolean bUpdateOnce = true; // 要不要一次性更新
    
    /**
     * Passed unchanged as the first argument to writeRemoteDataToFile, and stays the empty string
     * unless setDownloadPath is called.
     */
    private String downloadPath = ""; // 保存路径
    
    /**
     * mContext is assigned before the client is built because initHttpClient reads it to decide on
     * the WAP proxy.
     */
    public DpsFileDownloadThread(Context context, ArrayList<String> urls, Handler mHandler){
        mContext = context;
        iconUrls = urls;
        handler = mHandler;
        // Http相关设置
        initHttpClient();
        
        httpGet = new HttpGet();
    }
    
    public void setbUpdateOnce(boolean bUpdateOnce) {
        this.bUpdateOnce = bUpdateOnce;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
    
    /**
     * Builds a client with the timeouts and buffer size above, redirects followed,
     * browser-compatible cookies and, on a WAP connection, a default proxy route. With a null
     * context the proxy check is skipped and requests go direct.
     */
    private void initHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        
        // conn time out
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTIONTIMEOUT);
        // so time out
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_SOTIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, HTTP_SOCKETBUFFERSIZE);
        
        HttpClientParams.setRedirecting(httpParams, true);

        // setup client
        httpClient = new DefaultHttpClient(httpParams);
        HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        // For WAP
        if(mContext!=null){
	        String netStatus = DpsEnvironment.getNetStatus(mContext);
	        // The comparison ignores case, so "CMWAP" matches as well as "cmwap"; a null status
	        // leaves the client without a proxy.
	        if(netStatus!=null && (netStatus.equalsIgnoreCase("cmwap")||netStatus.equalsIgnoreCase("3gwap")||netStatus.equalsIgnoreCase("uniwap"))){
		     HttpHost httpHost = new HttpHost(proxy_host, proxy_port);
		     // tempHttpClient is the same object as httpClient, so setting the parameter here
		     // changes the shared client's route.
		     HttpClient tempHttpClient = httpClient;
		     tempHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
	        }
        }

    }

    public void run() {

       downloadFiles(iconUrls);
    }

    private void downloadFiles(ArrayList<String> iconUrls) {
        HttpContext localContext = new BasicHttpContext();
        
        // Each entry serves both as the request URL and as the identifier passed to
        // writeRemoteDataToFile.
        for (String indetifier:iconUrls) {
	        try {
	            URI uriUrl = new URI(indetifier);
	            // URLs rejected by Utilities.isUrlAvailable are skipped and count neither as done
	            // nor as an error.
	            if (!Utilities.isUrlAvailable(uriUrl)) {
	                // this icon url is not available, just skip
	                continue;
	            }
	            
	            httpGet.setURI(uriUrl);
	            HttpResponse response = httpClient.execute(httpGet, localContext);
	            int httpStatusCode = response.getStatusLine().getStatusCode();
	            
	            // Only 200 and 206 count as success; any other status ends the run.
	            if (httpStatusCode == HttpStatus.SC_OK || httpStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
	                
	                HttpEntity entity = response.getEntity();
	                InputStream is = entity.getContent();
	                int offset = 0;
	                // getContentLength returns -1 when the server sent no length, which selects
	                // the whole-body read below.
	                int count = (int) entity.getContentLength();
	                
	                // without a content length the body is read to its end
	                byte[] datas = count < 0 ? org.apache.http.util.EntityUtils.toByteArray(entity) : new byte[count];
	                // Setting offset to the buffer length skips the read loop, since toByteArray
	                // has already consumed the body. Example: a 500-byte body without a length
	                // gives offset 500 and datas.length 500, so the loop never runs.
	                if (count < 0) offset = datas.length;
	                while (offset < datas.length) {
	                    // A read may return fewer bytes than asked, so each pass requests the
	                    // remaining count - offset. Example: with count 4096, a first read of 1500
	                    // leaves a request for 2596 at offset 1500.
	                    int actualReadBytes = is.read(datas, offset, (count - offset));
	                    // The stream ended before count bytes arrived. An error is sent and the
	                    // remaining URLs are not tried.
	                    if (actualReadBytes == -1) {
	                        handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
	                        return;
	                    }
	                    
	                    offset += actualReadBytes;
	                }
	                DpsEnvironment.writeRemoteDataToFile(downloadPath, indetifier, datas);
	                // Releases the entity so the connection can serve the next request on the same
	                // client.
	                entity.consumeContent();
	                // 如果不是一次性更新
	                if(!bUpdateOnce){
	                    handleMessage(buildMessage(STATUS_HTTP_DONE, null));
	                }
	                
	            } else {
	                // After the abort and the connection-manager shutdown the client cannot be
	                // used again, so the field is cleared and the method returns instead of
	                // continuing the loop.
	                httpGet.abort();
	                if (httpClient != null) {
	                    httpClient.getConnectionManager().shutdown();
	                    httpClient = null;
	                }
	                
	                handleMessage( buildMessage(STATUS_HTTP_ERROR, null));
	                return;
	            }
	            
	        } catch (URISyntaxException e) {
	            // An unparsable URL or an I/O failure also ends the run with one error message;
	            // files saved earlier in the loop stay written.
	            e.printStackTrace();
	            handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
	            return;
	        } catch (IOException e) {
	            e.printStackTrace();
	            handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
	            return;
	        } 
        }
        // Reached only when nothing returned early, including an empty list or one where every URL
        // was skipped, so those cases still report done.
        if(bUpdateOnce){
            handleMessage( buildMessage(STATUS_HTTP_DONE, null));
        }
        
    }
    
    
    /**
     * msg.obj is left unset when no object is given; every caller here passes null.
     */
    private Message buildMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        return msg;
    }
    
    /**
     * Does nothing when no Handler was supplied. It always returns false, and callers ignore the
     * result.
     */
    private boolean handleMessage(Message msg) {
        
        if (handler != null) {
            handler.sendMessage(msg);
        }
        
        return false;
    }

}
