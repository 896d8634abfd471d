/*
 * A search entry screen that reads a search engine template from a settings content provider,
 * shows the keyboard, and runs a search when the icon is tapped or Enter is pressed. A search
 * replaces the placeholder key in the template with the URL-encoded text and hands the URL to
 * whichever app handles ACTION_VIEW. If the provider does not supply a URL that starts with http,
 * a built-in template is used instead.
 */
package com.valnerel.widget.searchbar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnerel.launcher3.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBarActivity extends Activity{

    EditText mEditText;
    
    ImageView mSearchImg;
    
    private String searchUrl;
    
    private String searchKey;
    
    String mSearchText;
    
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before updateSearchEngine(), which uses it to get the content resolver.
        mContext = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.widget_search_bar_activity);
        // 显示键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.mEditText = (EditText) this.findViewById(R.id.searchbar_activity_edit);
        this.mSearchImg = (ImageView) this.findViewById(R.id.searchbar_activity_img);
        // Runs before the listeners are attached, so searchUrl and searchKey are loaded before any
        // search can start.
        this.updateSearchEngine();
                
        mSearchImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ACTION_DOWN triggers a search, so one Enter press does not search twice on
                // down and up; returning true consumes the key.
                if(KeyEvent.KEYCODE_ENTER == keyCode&&event.getAction()==KeyEvent.ACTION_DOWN){
                    startSearch();
                    result = true;
                }
                return result;
            }
        });
    }
    
    void startSearch(){
        mSearchText  = mEditText.getText().toString();
        String urlString  =  searchUrl.replace(searchKey, Uri.encode(mSearchText));
        Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(urlString); 
        newIntent.setData(content_url);
        // If no app can open the URL or starting it is refused, the error is printed and this
        // screen stays open.
        try{
            // 此处还是有可能启动出错
            startActivity(newIntent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }catch (SecurityException e2) {
            e2.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("SearchBar", "----------->onKeyDown:keyCode = "+keyCode);
        // Back finishes the activity and is still passed on to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void updateSearchEngine() {
        Uri CONTENT_CONFIG_URI = Uri.parse("content://com.valnerel.dps.settings/config");
        // Stays empty when the cursor is null or has no rows; an empty string fails JSON parsing,
        // and that exception is caught below.
        String settings = "";
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(CONTENT_CONFIG_URI, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                settings = c.getString(c.getColumnIndex("searchBarEngine"));
            }
            c.close();
        }
        // getString returns null when the column value is null, which skips parsing.
        if (settings != null) {
            try {
                JSONObject jsonObject = new JSONObject(settings);
                searchUrl = jsonObject.getString("url");
                searchKey = jsonObject.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Used when no URL was read or the configured one does not start with "http".
        if (searchUrl == null || !searchUrl.startsWith("http")) {
            searchUrl = "http://google.com?q=%keyword%";
            searchKey = "%keyword%";
        }
    }
}
