/* Stand-in for Google Mobile Ads: it loads no ads. */
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
