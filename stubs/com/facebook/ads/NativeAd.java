/* Stand-in for the Facebook Audience Network SDK: it loads no ads, so none of these is ever filled. */
package com.facebook.ads;

import android.view.View;

import com.facebook.ads.internal.extra.AdExtras;

import java.util.List;

public class NativeAd implements Ad {

    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    public static class Rating {
    }

    public void setAdListener(AdListener listener) {
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public AdExtras getAdExtras() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }

    public String getId() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
