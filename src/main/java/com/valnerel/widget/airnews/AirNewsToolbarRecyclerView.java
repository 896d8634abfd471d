/*
 * ListView subclass with no behaviour of its own; its three constructors chain to ListView so it
 * can be built in code or inflated from XML.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AirNewsToolbarRecyclerView extends ListView {

    public AirNewsToolbarRecyclerView(Context context) {
        this(context, null);
    }

    public AirNewsToolbarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirNewsToolbarRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
