package com.valnerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valnerel.launcher3.Launcher;

/**
 * A widget that fills a page of its own beside the home page; the launcher hands it the keys and
 * touches while it is shown.
 */
public abstract class FullWidgetFrame extends FrameLayout {

    public FullWidgetFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the key is taken; false leaves it to the launcher. */
    public boolean onExcuteKeyEvent(Launcher.CallLauncherAction launcherAction, KeyEvent event) {
        return false;
    }

    /** True when the touch is taken; false leaves it to the launcher. */
    public boolean onExcuteTouchEvent(Launcher.CallLauncherAction launcherAction, MotionEvent event) {
        return false;
    }

    public void onDestroy() {
    }
}
