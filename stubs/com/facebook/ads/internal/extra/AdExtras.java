/* Stand-in for the Facebook Audience Network SDK: it loads no ads. */
package com.facebook.ads.internal.extra;

public class AdExtras {
}
