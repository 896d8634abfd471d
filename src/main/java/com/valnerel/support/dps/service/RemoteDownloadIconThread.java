/*
 * Downloads icons named by a map from icon name to URL and saves each body as the name plus ".png"
 * in DpsEnvironment.getDownloadPath, but only while external storage is mounted. One HttpClient
 * and one HttpGet are reused across the whole map, with the same request and read steps as
 * DpsFileDownloadThread. Status messages go only to this class's own handleMessage, which acts on
 * none of them, so nothing is reported outward. setContext rebuilds the client so a WAP proxy can
 * be applied. The first non-success status or exception stops the remaining downloads.
 */
package com.valnerel.support.dps.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RemoteDownloadIconThread implements Runnable, Handler.Callback {
    
    /**
     * Private status codes, used only as Message.what values passed to this class's own
     * handleMessage.
     */
    private static final int STATUS_ICON_DONE = 0;
    private static final int STATUS_HTTP_ERROR = -1;
    
    public static final int HTTP_CONNECTIONTIMEOUT = 30 * 1000;
    public static final int HTTP_SOTIMEOUT = 30 * 1000;
    public static final int HTTP_SOCKETBUFFERSIZE = 4096;
    
    private String proxy_host = "10.0.0.172";
    private int proxy_port = 80;
    
    private Context mContext;
    /**
     * Keys are icon names and values are their URLs; the constructor replaces this empty map with
     * the caller's map.
     */
    private HashMap<String, String> iconUrls = new HashMap<String, String>();
    private HttpClient httpClient = null;
    private HttpGet httpGet = null;
    
    /**
     * No context is known yet, so the client built here never gets the WAP proxy.
     */
    public RemoteDownloadIconThread(HashMap<String, String> map){
        iconUrls = map;
        // Http相关设置
        initHttpClient();
        
        httpGet = new HttpGet();
    }
    
    /**
     * Replaces the constructor's client with one that checks this context's network type for a WAP
     * proxy. It has to be called before run for the proxy to apply.
     */
    public void setContext(Context ctx){
        mContext = ctx;
        initHttpClient();
    }
    
    /**
     * Same timeouts, buffer size and redirect setting as DpsFileDownloadThread, but no cookie
     * policy is set on this client.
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
        // For WAP
        if(mContext!=null){
	        String netStatus = DpsEnvironment.getNetStatus(mContext);
	        // Matching ignores case; any other value, or null, leaves the client connecting
	        // directly.
	        if(netStatus!=null && (netStatus.equalsIgnoreCase("cmwap")||netStatus.equalsIgnoreCase("3gwap")||netStatus.equalsIgnoreCase("uniwap"))){
		     HttpHost httpHost = new HttpHost(proxy_host, proxy_port);
		     HttpClient tempHttpClient = httpClient;
		     tempHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
	        }
        }

    }

    /**
     * Messages are delivered here by direct calls, not through a Handler. Both cases only break,
     * and false is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
        case STATUS_HTTP_ERROR:
            break;
        case STATUS_ICON_DONE:
            break;
        }
        return false;
    }

    public void run() {

        downloadIcons(iconUrls);
    }

    /**
     * The try surrounds the whole loop, so a URISyntaxException or IOException on any key ends the
     * downloads for all keys still to come.
     */
    private void downloadIcons(HashMap<String, String> urls) {
        String name = "";
        String localUrl = "";
        HttpContext localContext = new BasicHttpContext();
        
        // HashMap iteration order is unspecified, so icons are fetched in no fixed order, and
        // which ones were saved before a failure depends on that order.
        Iterator<String> it = urls.keySet().iterator();
        
        try {
            while (it.hasNext()) {
                name = it.next();
                localUrl = urls.get(name);
                // The extension is added after the URL lookup, so the map key itself stays the
                // lookup key. Example: key "weather" saves to "weather.png".
                name += ".png";
                
                URI uriUrl = new URI(localUrl);
                // URLs rejected here are skipped without counting as errors.
                if (!Utilities.isUrlAvailable(uriUrl)) {
                    // this icon url is not available, just skip
                    continue;
                }
                
                httpGet.setURI(uriUrl);
                HttpResponse response = httpClient.execute(httpGet, localContext);
                int httpStatusCode = response.getStatusLine().getStatusCode();
                
                if (httpStatusCode == HttpStatus.SC_OK || httpStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    int offset = 0;
                    // -1 here means the server sent no Content-Length.
                    int count = (int) entity.getContentLength();
                    
                    // without a content length the body is read to its end
                    byte[] bitmapDatas = count < 0 ? org.apache.http.util.EntityUtils.toByteArray(entity) : new byte[count];
                    // With an unknown length, toByteArray has already read everything, so starting
                    // offset at the array length skips the loop below.
                    if (count < 0) offset = bitmapDatas.length;
                    while (offset < bitmapDatas.length) {
                        // Example: a 3000-byte icon that arrives as 1200 then 1800 bytes takes two
                        // passes, asking for 3000 and then 1800 bytes.
                        int actualReadBytes = is.read(bitmapDatas, offset, (count - offset));
                        // A stream that ends short leaves this icon unsaved and stops the
                        // remaining downloads.
                        if (actualReadBytes == -1) {
                            handleMessage( buildMessage(STATUS_HTTP_ERROR, null));
                            return;
                        }
                        
                        offset += actualReadBytes;
                    }
                    
                    // If writing throws, consumeContent is skipped and the IOException catch ends
                    // the loop.
                    writePngFile(name, bitmapDatas);
                    entity.consumeContent();
                    
                } else {
                    // Shutting down and clearing the client means this object cannot download
                    // again until setContext builds a new one.
                    httpGet.abort();
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                        httpClient = null;
                    }
                    
                    handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
                    return;
                }
                
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
        } catch (IOException e) {
            e.printStackTrace();
            handleMessage(buildMessage(STATUS_HTTP_ERROR, null));
        } 

    }
    
    /**
     * Writes nothing when external storage is not mounted, so a successful download can leave no
     * file. Missing directories are created, and an existing file with the same name is
     * overwritten because FileOutputStream truncates it.
     */
    private void writePngFile(String iconName, byte[] bitmapDatas) throws IOException {
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            
            File mediaDir = new File(DpsEnvironment.getDownloadPath());
            if (!mediaDir.exists()) {
                // create directories
                mediaDir.mkdirs();
            }
            
            File pngBitmap = new File(mediaDir, iconName);
            if (!pngBitmap.exists()) {
                pngBitmap.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pngBitmap));
            try {
                bos.write(bitmapDatas);
                bos.flush();
            } finally {
                bos.close();
            }
        }
        
    }
    
    /**
     * obj is attached only when non-null; every caller here passes null.
     */
    private Message buildMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        return msg;
    }

}
