/*
 * Renders an item as its background color with the source bitmap drawn over it. It then overlays a
 * drawable chosen by the item's progress from the configured value list, plus centered content
 * text. The output bitmap, canvas and paint are created on the first call, sized by that call's w
 * and h, and reused; recycle frees the bitmap.
 */
package com.valnerel.launcher3.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

import com.valnerel.launcher3.ItemPaint;
import com.valnerel.launcher3.R;
import com.valnerel.util.BitmapUtilities;
import com.valnerel.util.ResourcesUtil;
import com.valnerel.util.StringUtil;

public class DrawablePainter extends ItemPaint {
	
	private Paint mPaint;
	private Paint clearPaint;
    
    private Bitmap newBmp;
    private Canvas canvas;
    
    private float[] progressArray = null;
    

    public DrawablePainter(Context context) {
		super(context);
	}
	
	@Override
	protected void recycle() {
		if (newBmp != null && !newBmp.isRecycled()) {
			newBmp.recycle();
			newBmp = null;
		}
	}

	@Override
	protected Bitmap paintContent(Bitmap orgBmp, int w, int h, ItemPaintInfo data) {
		int bitmapw = orgBmp.getWidth();
		int bitmaph = orgBmp.getHeight();
		
		if(newBmp == null) newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		if(canvas == null){
			canvas = new Canvas(newBmp);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int textSize = (int) mContext.getResources().getDimension(R.dimen.workspace_item_content_size);
			mPaint.setTextSize(textSize);
		}
		
		
		if(clearPaint==null){
			clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		
		canvas.drawPaint(clearPaint);
		
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(orgBmp, 0, 0, mPaint);
		
		int progress = data.progress;
		String content = data.content;
		drawContent(canvas, progress, content);
		
		return newBmp;
	}
	
	private void drawContent(Canvas canvas, int progress, String content) {
		// Selection runs only when the list is non-empty and its first value is not negative, so a
		// first item whose value was missing (-1) disables it.
		int size = mDrawableInfoList != null ? mDrawableInfoList.size() : 0;
		boolean flag = size > 0 ? mDrawableInfoList.get(0).value >= 0 : false;
		int id = 0;
		Bitmap orgBmp = null;
		if (flag) {
			ItemPaint.DrawableInfo f;
			ItemPaint.DrawableInfo s;
			for (int i = 0; i < size; i++) {
				f = mDrawableInfoList.get(i);
				s = (i + 1) < size ? mDrawableInfoList.get(i + 1) : f;
				
				// Picks the nearer end of the bracketing pair. With values 0, 50, 100 and progress
				// 30, the pair is 0 and 50 with midpoint 25, so the 50 entry wins; at 20 the 0
				// entry does.
				if (f.value <= progress && progress <= s.value) {
					float halfValue = (s.value - f.value) / 2;
					if (progress < f.value + halfValue) {
						id = ResourcesUtil.getDrawableId(mContext.getResources(), f.drawableIdStr, mContext.getPackageName());
					} else {
						id = ResourcesUtil.getDrawableId(mContext.getResources(), s.drawableIdStr, mContext.getPackageName());
					}
					break;
				}else{
					// At the last entry s equals f, so a progress outside every pair falls through
					// to the last entry's drawable.
					if (i + 1 == size) {
						id = ResourcesUtil.getDrawableId(mContext.getResources(), s.drawableIdStr, mContext.getPackageName());
					}
				}
				
			};
			
			if(id != 0){
				BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().getDrawable(id);
				orgBmp = drawable.getBitmap();
			}
			
		}
		
		int sw = newBmp.getWidth();
		
		if (orgBmp != null) {
			// Scales the drawable to the output width, so a 48-wide image on a 96-wide output gets
			// scale 2. It is drawn at the top left and then recycled.
			float scale = 1f * sw / orgBmp.getWidth();
			Bitmap resultBmp = BitmapUtilities.getScaleBitmap(orgBmp,
	        			scale);
	        
			canvas.drawBitmap(resultBmp, 0, 0, mPaint);
	        
	        if(resultBmp != null && !resultBmp.isRecycled()){
				resultBmp.recycle();
	        }
		}
        
		if (StringUtil.isValid(content)) {
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			float tw = mPaint.measureText(content);
			int x = (int) ((sw - tw) / 2);
			// Centers the text box in a square of side sw and converts that to a baseline. With sw
			// 100, top -30 and bottom 10, the height is 40, y is 60 and the glyphs span 30 to 70.
			int y = (int) (sw - ((sw - fontHeight) / 2) - fontMetrics.bottom);

			canvas.drawText(content, x, y, mPaint);
		}
			
	}
	
	

}
