/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose ad server
 * can't be reached: only the members this app calls. See README.md.
 */
package com.facebook.ads;

public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
