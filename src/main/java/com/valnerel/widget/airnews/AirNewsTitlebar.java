package com.valnerel.widget.airnews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The title bar of the news page: the menu button and the title.
 */
public class AirNewsTitlebar extends RelativeLayout {

    public AirNewsTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
