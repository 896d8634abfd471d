package com.galtenor.open.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.open.ConfigInfo;
import com.galtenor.open.DownloadComponentService;

/**
 * The download/update screen (layout lebian_next_chapter): the broadcast {@code <pkg>.action.NextChapter.Download}
 * (extras detail, dlType) starts the component's download in the background service, whose progress and error
 * broadcasts it shows to the end.
 */
public class NextChapter extends Activity {
    private ProgressBar mProgress;
    private TextView mPercent;
    private TextView mStatus;
    private ConfigInfo mDetail;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.endsWith(".action.NextChapter.Download")) {
                mDetail = (ConfigInfo) intent.getSerializableExtra("detail");
                download(mDetail);
            } else if (mDetail != null && mDetail.gameId.equals(intent.getStringExtra("gameid"))) {
                if (DownloadComponentService.ERROR_ACTION.equals(action)) {
                    mStatus.setText(intent.getStringExtra("error"));
                    return;
                }
                int progress = intent.getIntExtra("progress", 0);
                mProgress.setProgress(progress);
                mPercent.setText(progress + "%");
                if (progress == 100) {
                    mStatus.setText(string("lebian_dl_status_downloaded", "string"));
                }
            }
        }
    };

    private int id(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private String string(String name, String type) {
        return getString(id(name, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("lebian_next_chapter", "layout"));
        mProgress = (ProgressBar) findViewById(id("lebian_progressBar", "id"));
        mPercent = (TextView) findViewById(id("lebian_text_progress", "id"));
        mStatus = (TextView) findViewById(id("lebian_text_status", "id"));
        mStatus.setText(string("lebian_loading_pls_wait", "string"));
        IntentFilter filter = new IntentFilter(getPackageName() + ".action.NextChapter.Download");
        filter.addAction(DownloadComponentService.PROGRESS_ACTION);
        filter.addAction(DownloadComponentService.ERROR_ACTION);
        registerReceiver(mReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /** Asks the background service for the component, with this screen following its progress. */
    private void download(ConfigInfo detail) {
        Intent intent = DownloadComponentService.downloadIntent(this, detail);
        intent.putExtra("autodl", false);
        startService(intent);
    }
}
