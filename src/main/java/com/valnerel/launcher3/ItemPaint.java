package com.valnerel.launcher3;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints an effect (download progress, play, pause...) over an item's icon; the painters are made from an XML
 * resource by ItemPaintUtils.
 */
public abstract class ItemPaint {

	public enum State {
		NONE, PROGRESS, PLAYING, PAUSED, INSTALL, PREPARING, ERROR
	}

	/** A frame drawable (by name) and the progress value it stands for. */
	public class DrawableInfo {
		public String drawableIdStr;
		public float value;
	}

	/** What to paint: the state, its progress (0-100) and a text. */
	public static class ItemPaintInfo {
		public State state = State.NONE;
		public int progress;
		public String content;
	}

	protected Context mContext;
	protected int backgroundColor;
	protected float radius;
	protected float density = 1f;
	protected List<DrawableInfo> mDrawableInfoList;

	public ItemPaint() {
	}

	public ItemPaint(Context context) {
		mContext = context;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setDrawableInfoList(ArrayList<DrawableInfo> list) {
		mDrawableInfoList = list;
	}

	/** The effect layer, w x h, for the icon and the info. */
	protected abstract Bitmap paintContent(Bitmap orgBmp, int w, int h, ItemPaintInfo data);

	protected void recycle() {
	}
}
