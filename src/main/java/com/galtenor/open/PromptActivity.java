package com.galtenor.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galtenor.open.platform.DialogBuilder;

import java.io.File;

/**
 * The prompt for a component update found in the background (extras detail, dataConnection): update now (the
 * download shows in NextChapter), or later (the update is kept for the next check); "don't prompt again" is
 * kept in excl_lb_prompt/gameUpdate.
 */
public class PromptActivity extends Activity {

    /** Whether the update can't be used: no component, or nowhere to put it. */
    static boolean gameException(ConfigInfo detail) {
        return detail == null || detail.gameLib == null || detail.savePath == null;
    }

    /** Keeps the update for later: its .cfg goes to downloading/, where the pending updates are. */
    static void saveDetail(Context context, ConfigInfo detail) {
        String jar = detail.savePath;
        VersionManager.writeConfigFile(jar.substring(0, jar.indexOf("jar/")) + "downloading" + File.separator
                + detail.gameLib + ".cfg", detail, true);
    }

    private String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConfigInfo detail = (ConfigInfo) getIntent().getSerializableExtra("detail");
        if (getSharedPreferences("excl_lb_prompt", 0).getBoolean("gameUpdate", false)) {
            if (!gameException(detail)) {
                saveDetail(this, detail);
            }
            finish();
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = string("lebian_update_available");
        builder.message = String.format(string(getIntent().getBooleanExtra("dataConnection", false)
                ? "lebian_update_available_update_hint_size" : "lebian_update_available_update_hint"),
                detail.size / 1024.0 / 1024.0);
        builder.setPositive(string("lebian_next_no_prompt"), new GameUpdateCheckListener(this));
        builder.setPositive(string("lebian_button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new SwitchToUpdateThread(PromptActivity.this, detail).start();
            }
        });
        builder.setNegative(string("lebian_button_cancel"), new PromptCancelClickListener(this, detail, false, false));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new KeyBlocker(this));
        dialog.show();
    }
}
