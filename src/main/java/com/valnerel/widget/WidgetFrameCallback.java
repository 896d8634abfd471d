package com.valnerel.widget;

/**
 * What the launcher tells a widget over its life on the home screen.
 */
public interface WidgetFrameCallback {

    boolean needCallback();

    /** The launcher is shown (resumed). */
    void bindData();

    /** The launcher is hidden (paused). */
    void unbindData();

    void onWidgetDestroy();

    void onWidgetInflated(long id);
}
