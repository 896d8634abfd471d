package com.galtenor.open;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class GameUpdateCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PromptActivity activity;

    GameUpdateCheckListener(PromptActivity promptactivity) {
        activity = promptactivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        SharedPreferences sharedpreferences = activity.getSharedPreferences("excl_lb_prompt",
                0);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("gameUpdate", flag);
        editor.commit();
    }
}
