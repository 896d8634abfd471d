/*
 * Checkbox listener that saves its checked state to the prompt preferences each time it changes.
 */
package com.galtenor.open;

import android.widget.CompoundButton;

final class SpaceErrorCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LBMain main;

    SpaceErrorCheckListener(LBMain param) {
        this.main = param;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // Mode 0 is MODE_PRIVATE. The state is stored as "spaceError" in "excl_lb_prompt", and
        // commit writes it synchronously.
        this.main.getSharedPreferences("excl_lb_prompt", 0).edit().putBoolean("spaceError", isChecked).commit();
    }
}
