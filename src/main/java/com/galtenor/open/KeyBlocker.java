package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBlocker implements DialogInterface.OnKeyListener {
    final PromptActivity activity;

    KeyBlocker(PromptActivity promptactivity) {
        activity = promptactivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        return i == KeyEvent.KEYCODE_SEARCH;
    }
}
