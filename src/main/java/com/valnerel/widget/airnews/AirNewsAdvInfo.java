/*
 * Represents an ad row in the news list and holds up to three ad objects: a banner AdView, a
 * NativeExpressAdView and a Facebook NativeAd. Callers set these with the setters, and setupView
 * then binds whichever are present into the row's view holder. The Google path moves the express
 * ad view into the row's FrameLayout. The Facebook path fills the title, body, icon and button
 * from the native ad and registers the row for taps. Both paths attach listeners that record click
 * points through AirnewsTDHelper, and those listeners use the context saved by setupView.
 */
package com.valnerel.widget.airnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.internal.extra.AdExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valnerel.launcher3.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AirNewsAdvInfo extends AirNewsBaseInfo {
	
	private AdView mGoogleAd;
	
	private NativeExpressAdView mNativeExpressAdView;
	
	private NativeAd mFacebookAd;
	/**
	 * Position value kept for callers; it starts at 0 and nothing in this class reads it.
	 */
	private int mIndex = 0;
	private int mAttachIndex;
	
	private Context mContext;
	
	public AirNewsAdvInfo() {
		super();
	}
	
	public AirNewsAdvInfo(JSONObject object) {
		super(object);
	}
	
	public AirNewsAdvInfo(Cursor cursor) { 
		super(cursor);
	}
	
	@Override
	public void setupView(Context context, AirNewsRowViewHolder holder) {
		// Saved first because the click listeners created below run later and read mContext, not
		// the context argument.
		mContext = context;
		if (getGoogleAD() != null) {
			handleGoogleAD(context, holder);
		}
		if (getNativeExpressAdView() != null) {
			handleGoogleAD(context, holder);
		}
		if (getFacebookAD() != null) {
			handleFacebookAD(context, holder);
		}
	}
	
	@Override
	public ContentValues getContentValues(Context context) {
		// No database values are built for ad rows; callers get null.
		return null;
	} 
	
	public void handleGoogleAD(Context context, AirNewsRowViewHolder holder) {
		// Only the native express view is placed here; with none set, the Google container is left
		// untouched.
		if (getNativeExpressAdView() == null) {
			return;
		}
		FrameLayout googleAdLayout = (FrameLayout) holder.itemView.findViewById(R.id.airnews_adv_layout_google);
		googleAdLayout.setVisibility(View.VISIBLE);
        // Clears the container so a recycled row does not keep an earlier ad view.
        googleAdLayout.removeAllViews();
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.CENTER;
        NativeExpressAdView adView = getNativeExpressAdView();
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the ad view is detached from the row that held it before.
        if (adView.getParent() != null) {
        	ViewGroup admobParent = (ViewGroup) adView.getParent();
        	admobParent.removeView(adView);
        }
        googleAdLayout.addView(adView, layoutParams);
        // Replaces any earlier listener on this ad view. Opening the ad counts as a click and is
        // logged under both the first-page AdMob key and the general news-ad key.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_FIRSTPAGE_ADMOBAD_CLICK);
                AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_NEWS_AD_CLICK);
            }
        });
	}
	
	/**
	 * Shows the Facebook container, fills its title, body, icon and button from the native ad,
	 * then registers the row so taps reach the ad.
	 */
	public void handleFacebookAD(Context context, final AirNewsRowViewHolder holder) {
		View view = holder.itemView;
		View facebookAd = view.findViewById(R.id.airnews_adv_fb);
		facebookAd.setVisibility(View.VISIBLE);
		NativeAd ad = getFacebookAD();
		
		// Set an AdListener for the NativeAd object
		ad.setAdListener(new com.facebook.ads.AdListener() {
		    
		    @Override
		    public void onError(Ad ad, AdError error) {
		    }
		    
		    @Override
		    public void onAdLoaded(Ad ad) {
		    }
		    
		    @Override
		    public void onAdClicked(Ad ad) {
		    	AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_FIRSTPAGE_FACEBOOKAD_CLICK);
                AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_NEWS_AD_CLICK);
                // The holder is captured, so mLoadId is read at click time: 11 adds the
                // refresh-page point, while 10 logs only the two points above.
                if (holder.mLoadId > 10) {
                	AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_REFRESH_PAGE_FACEBOOKAD_CLICK);
                }
		    }
		});
		
		// All these fields are read for logging, but only the body, title, icon URL and
		// call-to-action are shown in the row.
		NativeAd.Image adCoverImage = ad.getAdCoverImage();
		NativeAd.Image adIcon 	= ad.getAdIcon();
		NativeAd.Image choicesIcon = ad.getAdChoicesIcon();
		String adChoicesLinkUrl = ad.getAdChoicesLinkUrl();
		String adBody = ad.getAdBody();
		String adCallToAction = ad.getAdCallToAction();
		AdExtras adExtras = ad.getAdExtras();
		String adSocialContext = ad.getAdSocialContext();
		NativeAd.Rating rating = ad.getAdStarRating();
		String title = ad.getAdTitle();
		String subTitle = ad.getAdSubtitle();
		NativeAdViewAttributes attr = ad.getAdViewAttributes();
		ad.getId();
		
		Log.e("cc", "adCoverImage.url:" + adCoverImage.getUrl());
		Log.e("cc", "adIcon.url:" + adIcon.getUrl());
		Log.e("cc", "choicesIcon.url:" + choicesIcon.getUrl());
		Log.e("cc", "adChoicesLinkUrl:" + adChoicesLinkUrl);
		Log.e("cc", "adBody:" + adBody);
		Log.e("cc", "adCallToAction:" + adCallToAction);
		Log.e("cc", "adExtras:" + adExtras);
		Log.e("cc", "adSocialContext:" + adSocialContext);
		Log.e("cc", "rating:" + rating);
		Log.e("cc", "title:" + title);
		Log.e("cc", "subTitle:" + subTitle);
		Log.e("cc", "attr:" + attr);
		
		ImageView admobImageIcon = (ImageView) view.findViewById(R.id.airnews_adv_main_image);
		TextView admobTitle = (TextView) view.findViewById(R.id.airnews_adv_title);
		TextView admobContent = (TextView) view.findViewById(R.id.airnews_adv_content);
		Button admobButton = (Button) view.findViewById(R.id.airnews_adv_download_btn);
		// A null or empty body hides the content view, leaving the title, icon and button.
		if (adBody != null && !adBody.equals("")) {
			admobContent.setVisibility(View.VISIBLE);
			admobContent.setText(adBody);
		} else {
			admobContent.setVisibility(View.GONE);
		}
		admobTitle.setText(title);
		displayOneImage(context, adIcon.getUrl(), admobImageIcon);
		admobButton.setText(adCallToAction);
		admobButton.setTextColor(mContext.getResources().getColor(R.color.airnews_adv_button_text));
		
		// Both the whole row and the button are clickable, so a tap on either goes to the ad.
		ViewGroup viewGroup =(ViewGroup) view;
		ArrayList<View> clickableViews = new ArrayList<View>();
		clickableViews.add(viewGroup);
		clickableViews.add(admobButton);
		
		// Register the ViewGroup and a list of clickable views
		ad.registerViewForInteraction(viewGroup, clickableViews);
		// Records on the holder which native ad is registered with this row's views.
		holder.mNativeAD = ad;
		
		// Line limits come from integer resources, so they can differ per configuration.
		int titleMaxLines = context.getResources().getInteger(R.integer.airnews_adv_title_maxline);
        int contentMaxLines = context.getResources().getInteger(R.integer.airnews_adv_content_maxline);
        admobTitle.setMaxLines(titleMaxLines);
        admobContent.setMaxLines(contentMaxLines);
    }
	
	/**
	 * Loads the URL with the shared loader and the news display options, both taken from the
	 * singleton for this context.
	 */
	private void displayOneImage(Context context, String imgUrl, ImageView imageView) {
		AirNewsImageLoader.getInstance(context).getLoader().displayImage(imgUrl, 
				imageView, AirNewsImageLoader.getInstance(context).getNewsDisplayImageOptions());
	}
	
	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public NativeAd getFacebookAD() {
		return mFacebookAd;
	}

	public void setFacebookAD(NativeAd facebookad) {
		this.mFacebookAd = facebookad;
	}
	
	public AdView getGoogleAD() {
		return mGoogleAd;
	}

	public void setGoogleAD(AdView googlead) {
		this.mGoogleAd = googlead;
	}
	
	public NativeExpressAdView getNativeExpressAdView() {
		return mNativeExpressAdView;
	}

	public void setNativeExpressAdView(NativeExpressAdView googlead) {
		this.mNativeExpressAdView = googlead;
	}

}
