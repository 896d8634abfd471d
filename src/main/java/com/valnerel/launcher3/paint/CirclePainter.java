/*
 * Renders an item as its background color masked by the source bitmap's alpha, then cuts state
 * indicators out of it as transparent shapes: a ring with a play triangle, a pause pair or a
 * progress pie. The public paintContent passes the data's state to the private overload. That
 * overload maps the state to an effect code, draws into a bitmap and canvas kept between calls,
 * and returns that same bitmap. Effect geometry and paints are built lazily on the first effect
 * and reused, and recycle frees the cached bitmap.
 */
package com.valnerel.launcher3.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.valnerel.launcher3.ItemPaint;

public class CirclePainter extends ItemPaint {
	
	private Paint mPaint;
	private Paint clearPaint;
	private RectF mOutlineOval;
	private RectF mPausedOutlineOval;
    private Paint mOutlinePaint;
    private Paint mEffectPaint;
    private Path mArrowPath;
    private int mEffect = EFFECT_NONE;
    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_PLAY = 1;
    private static final int EFFECT_PROGRESS = 2;
    private static final int EFFECT_PAUSE = 3;
    private static final int EFFECT_INSTALL = 4;
    private static final int EFFECT_PREPARING = 5;
    private static final int EFFECT_ERR = 6;
    static final int EFFECT_COLOR_STRESSED = 0xFFFFFFFF;
    static final int EFFECT_COLOR = 0xCCFFFFFF;
    
    private Bitmap newBmp;
    private Canvas canvas;
    
	private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);;
	
	@Override
	public Bitmap paintContent(Bitmap orgBmp, int w, int h, ItemPaintInfo data) {
		return paintContent(orgBmp, w, h, data, data.state);
	}
	
	protected void recycle(){
		if (newBmp != null && !newBmp.isRecycled()) {
			newBmp.recycle();
			newBmp = null;
		}
	}
	
	/**
	 * The output bitmap takes w and h only when first created and is reused until recycle, so
	 * later calls draw into the same pixels after clearing them.
	 */
	private Bitmap paintContent(Bitmap orgBmp, int w, int h, ItemPaintInfo data, State state) {
		onStateChange(state);
		
		if(newBmp == null) newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		
		if(canvas == null){
			canvas = new Canvas(newBmp);
			mPaint = new Paint();
		}
		
		if(clearPaint==null){
			clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		
		canvas.drawPaint(clearPaint);
		canvas.drawColor(backgroundColor);
		
		// DST_IN keeps the background only where the source bitmap is opaque, giving the
		// background color in the shape of the source's alpha.
		mPaint.setXfermode(dstInMode);
		canvas.drawBitmap(orgBmp, 0, 0, mPaint);
		mPaint.setXfermode(null);
		
		
		drawEffect(canvas, data.progress);
		
		return newBmp;
	}
	
	 private void drawEffect(Canvas canvas, float progress) {
        if (mEffect != EFFECT_NONE) {
            initEffect();
            mOutlinePaint.setColor(EFFECT_COLOR);
            mEffectPaint.setColor(EFFECT_COLOR);
            // The ring is drawn for play, progress, pause and error. Install and preparing draw
            // nothing at all.
            if (isProgressEffect()) {
                canvas.drawCircle(mOutlineOval.centerX(), mOutlineOval.centerY(), mOutlineOval.width() / 2, mOutlinePaint);
            }
            switch (mEffect) {
            	// 绘制播放标志-三角形
                case EFFECT_PLAY:
                    canvas.save();
                    canvas.translate(mOutlineOval.centerX(), mOutlineOval.centerY());
                    canvas.drawPath(mArrowPath, mEffectPaint);
                    canvas.restore();
                    break;
                // 绘制下载进度
                case EFFECT_PROGRESS:
                    // Sweeps clockwise from the top, so progress 25 gives 90 degrees, a quarter
                    // pie.
                    int currentDegree = getCurrentDegree(progress);
                    canvas.drawArc(mOutlineOval, -90, currentDegree, true, mEffectPaint);
                    break;
                // 绘制暂停标志-两个矩形
                case EFFECT_PAUSE:
                    float centerX = mOutlineOval.centerX();
                    float centerY = mOutlineOval.centerY();
                    // Two rounded bars, 6 wide and 22 tall, spanning x from -10 to -4 and from 4
                    // to 10 around the center.
                    float l = 10;
                    float t = 11;
                    float r = 4;
                    float b = 11;
                    float rx = 3;
                    float ry = 3;
                    canvas.save();
                    canvas.translate(centerX, centerY);
                    canvas.drawRoundRect(new RectF(-l, -t, -r, b), rx, ry, mEffectPaint);
                    canvas.drawRoundRect(new RectF(r, -t, l, b), rx, ry, mEffectPaint);
                    canvas.restore();
                    break;
                case EFFECT_ERR:
                    break;
            }
        }
    }
	 
	private boolean isProgressEffect() {
	    return (mEffect != EFFECT_NONE && mEffect != EFFECT_INSTALL && mEffect != EFFECT_PREPARING);
	}
	 
	private int getCurrentDegree(float progress) {
	    return (int) ((progress / 100) * 360);
	}
	 
	private void initEffect() {
	    if (mOutlineOval == null) {
	         // Built once from the first output bitmap's size and the inherited radius, inset on
	         // each side by (1 - radius) of the size. A 100 by 100 bitmap with radius 0.8 gets an
	         // oval from 20 to 80, 60 across.
	         mOutlineOval = new RectF(0, 0, newBmp.getWidth(), newBmp.getHeight());
	         mOutlineOval.inset(mOutlineOval.width() * (1.0f - radius), mOutlineOval.height() * (1.0f - radius));
	         
	         mEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	         mEffectPaint.setStyle(Paint.Style.FILL);
	         mEffectPaint.setColor(EFFECT_COLOR);
	         // CLEAR makes every shape drawn with this paint, and with the outline copied from it,
	         // transparent, so the indicators appear as cut-outs.
	         mEffectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	
	         mOutlinePaint = new Paint(mEffectPaint);
	         mOutlinePaint.setStyle(Paint.Style.STROKE);
	         mOutlinePaint.setStrokeWidth(5f * density);
	
	         // The triangle is equilateral with its centroid at the origin. For a 60-wide oval,
	         // the half-height is 10, dX is about 5.77 and the tip is at about 11.55, so the three
	         // x values average to zero.
	         float pathRadius = mOutlineOval.width() / 6;
	         float tanHalfAngleRadians = (float) Math.tan(Math.toRadians(30));
	         float dX = pathRadius * tanHalfAngleRadians;
	
	         mArrowPath = new Path();
	         mArrowPath.moveTo(-dX, pathRadius);
	         mArrowPath.lineTo(pathRadius / tanHalfAngleRadians - dX, 0);
	         mArrowPath.lineTo(-dX, -pathRadius);
	         mArrowPath.close();
	     }
	}
	 
	private boolean onStateChange(State state) {
		// Reset first, so a null or unlisted state draws no effect; the return value is always
		// false.
		mEffect = EFFECT_NONE;
		 if(state == State.PROGRESS) {
         	mEffect = EFFECT_PROGRESS;
         } else if(state == State.PLAYING) {
             mEffect = EFFECT_PLAY;
         } else if(state == State.PAUSED) {
             mEffect = EFFECT_PAUSE;
         } else if(state == State.INSTALL) {
             mEffect = EFFECT_INSTALL;
         } else if(state == State.PREPARING) {
        	 mEffect = EFFECT_PREPARING;
         } else if(state == State.ERROR) {
        	 mEffect = EFFECT_ERR;
         }
		 
		 return false;
	}
	 
}
