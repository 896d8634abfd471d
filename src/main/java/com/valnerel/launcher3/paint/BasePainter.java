/*
 * Builds an ItemPaint from one parsed paint tag. The type attribute picks the implementation, and
 * init then configures it with the radius, display density, background color and any drawable-list
 * entries. The context must be set before createPainter, because the drawable painter takes it,
 * and the child tags must be stored before init reads them. A rect or unrecognized type leaves no
 * painter, so init does nothing and getItemPaint returns null.
 */
package com.valnerel.launcher3.paint;

import android.content.Context;
import android.util.Log;

import com.valnerel.launcher3.ItemPaint;
import com.valnerel.util.BingoXmlParser;
import com.valnerel.util.StringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Objects;

class BasePainter {

	static final String PAINT_RECT = "rect";
	static final String PAINT_CIRCLE = "circle";
	final static String PAINT_DRAWABLE = "drawable";
	
	private static final String TAG_DRAWABLE_LIST = "drawable-list";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_BACKGROUND_COLOR = "backgroundColor";
	private static final String ATTR_DRAWABLE = "drawable";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_RADIUS = "radius";
	
	private Context mcontext;
	private String type;
	private String backgroundColor;
	private float radius=0f;
	
	private ItemPaint mPainter;
	
	public BasePainter(Context context, BingoXmlParser.BingoXmlTag tag) {
		mcontext = context;
		type = tag.getTagAttribute(ATTR_TYPE);
		mPainter = createPainter(type);
		
		backgroundColor = tag.getTagAttribute(ATTR_BACKGROUND_COLOR);
		// A missing or unparsable radius comes back as -1 and is clamped to 0 below.
		radius = getFloatParam(tag.getTagAttribute(ATTR_RADIUS));
		if(radius < 0){
			radius = 0;
		}
		subTags = tag.subTagArray;
		init();
	}

	private ItemPaint createPainter(String type) {
		ItemPaint paint = null;
		if (PAINT_CIRCLE.equals(type)) {
			paint = new CirclePainter();
		} else if (PAINT_RECT.equals(type)) {
			
		} else if (PAINT_DRAWABLE.equals(type)) {
			paint = new DrawablePainter(mcontext);
		}
		
		return paint;
	}

	private BingoXmlParser.BingoXmlTag[] subTags;
	
	private void init() {
		if (null != mPainter) {
			mPainter.setRadius(radius);
			mPainter.setDensity(mcontext.getResources().getDisplayMetrics().density);
			
			// A six-digit color gets full opacity prefixed, so 336699 becomes ff336699. Any other
			// length leaves the string empty, which parses to -1.
			String bckgColor="";
			if(backgroundColor.length() == 6){
				bckgColor = "ff"+backgroundColor;
			}else if(backgroundColor.length() == 8){
				bckgColor = backgroundColor;
			}
			int color = getHexToIntParam(bckgColor);
            // Opaque white also converts to -1, because intValue keeps the low 32 bits of
            // 4294967295. It is let through explicitly, while an empty or invalid color is not
            // applied.
            if(color != -1 || "ffffffff".equalsIgnoreCase(bckgColor)){
            	mPainter.setBackgroundColor(color);
            }
			if (subTags!=null) {
				// One list gathers items from every drawable-list child, and each
				// setDrawableInfoList call passes that same growing list.
				ArrayList<ItemPaint.DrawableInfo> infoList = new ArrayList<ItemPaint.DrawableInfo>();
				BingoXmlParser.BingoXmlTag[] tags;
				for (BingoXmlParser.BingoXmlTag tag : subTags) {
					if (TAG_DRAWABLE_LIST.equals(tag.tagName)) {
						tags = tag.subTagArray;
						if (tags != null) {
							for (BingoXmlParser.BingoXmlTag t : tags) {
								if (TAG_ITEM.equals(t.tagName)) {
									// DrawableInfo is an inner class of ItemPaint, so each entry
									// is created through the painter instance.
									ItemPaint.DrawableInfo info = Objects.requireNonNull(mPainter).new DrawableInfo();
									String attr = t.getTagAttribute(ATTR_DRAWABLE);
									if (StringUtil.isValid(attr)) {
										info.drawableIdStr = attr;
									}
									
									// A missing or invalid value is stored as -1.
									float value = getFloatParam(t.getTagAttribute(ATTR_VALUE));
									info.value = value;
									infoList.add(info);
								}
							}
						}
						mPainter.setDrawableInfoList(infoList);
					}
				}
			}
		}
	}
	
	public final ItemPaint getItemPaint() {
		return mPainter;
	}
	
	private final float getFloatParam(String floatString) {
		if (floatString == null || floatString.trim().length() == 0) {
			return -1f;
		}
		float ret = -1;
		try {
			ret = Float.parseFloat(floatString);
		} catch (NumberFormatException e) {
			ret = -1f;
			Log.w("CustomizedConfig", "XML has getFloatParam err: " + floatString);
		}
		return ret;
	}
	
	/**
	 * BigInteger lets eight-digit values above the int range parse before the low 32 bits are
	 * kept. Null, blank or invalid text gives -1.
	 */
	private int getHexToIntParam(String intString){
		if (intString == null || intString.trim().length() == 0) {
			return -1;
		}
		
		int ret = -1;
		try {
			ret = new BigInteger(intString, 16).intValue();
		} catch (NumberFormatException e) {
			Log.w("CustomizedConfig", "XML has no relative property: " + intString);
		}
		return ret;
	}
	
}
