package com.galtenor.open;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * The game shell's start activity: LBMain does the work, this forwards the lifecycle, the keys and the handler's
 * messages to it. Its meta-data mainActivity names the activity to open once the start is done.
 */
public class KXQP extends Activity {
    private final LBMain main = new LBMain(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main.setActivity(this);
        main.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                main.handleMessage(msg);
            }
        });
        main.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        main.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        main.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        main.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        main.onStop();
    }

    @Override
    protected void onDestroy() {
        main.clear();
        main.onDestroy();
        super.onDestroy();
    }

    /** Back asks before leaving (LBMain's exit dialog). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        main.onKeyDown(keyCode, event);
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
