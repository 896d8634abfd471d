package com.galtenor.open;

import android.widget.CompoundButton;

/** "Don't prompt again" in the APK update dialog, kept in excl_lb_prompt/sdkUpdate. */
final class NoPromptListener implements CompoundButton.OnCheckedChangeListener {
    final LBMain main;

    NoPromptListener(LBMain main) {
        this.main = main;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        main.getSharedPreferences("excl_lb_prompt", 0).edit().putBoolean("sdkUpdate", isChecked).commit();
    }
}
