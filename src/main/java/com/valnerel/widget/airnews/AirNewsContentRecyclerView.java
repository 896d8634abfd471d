/*
 * A RecyclerView that turns on nested scrolling in its one real constructor, which every other
 * constructor reaches; the four-argument form drops defStyleRes. It also carries a linear layout
 * manager that can be given the header controller of the enclosing pull-header layout.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AirNewsContentRecyclerView extends RecyclerView implements NestedScrollingChild {

	public AirNewsContentRecyclerView(Context context) {
		this(context, null);
	}

	public AirNewsContentRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public AirNewsContentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setNestedScrollingEnabled(true);
	}

	public AirNewsContentRecyclerView(Context context, AttributeSet attrs,
									  int defStyleAttr, int defStyleRes) {
		this(context, attrs, defStyleAttr);
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing AirNewsContentRecyclerView, as
	 * in recyclerView.new AirNewsContentLayoutManager(context).
	 */
	class AirNewsContentLayoutManager extends LinearLayoutManager {
		private HeaderController mHeaderController = null;

		public AirNewsContentLayoutManager(Context context) {
			super(context);
		}

		public AirNewsContentLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public AirNewsContentLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		public void setHeaderController(HeaderController headerController) {
			this.mHeaderController = headerController;
		}

		@Override
		public boolean canScrollVertically() {
			return super.canScrollVertically();
		}
	}
}
