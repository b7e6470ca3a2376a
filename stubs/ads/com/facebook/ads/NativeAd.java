/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose ad server
 * can't be reached: only the members this app calls. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * With no ad server, loadAd() answers "no fill" through onError. A test may hand over one ad with
 * offerAd(); the next loadAd() delivers it through onAdLoaded.
 */
public class NativeAd implements Ad {
    private static String[] offered;

    private NativeAdListener listener;
    private String[] texts;

    public NativeAd(Context context, String placementId) {
    }

    /** advertiser name, social context, body, call to action, sponsored label */
    public static void offerAd(String... texts) {
        offered = texts;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The real SDK loads over the network and answers later; this stub calls the listener at once,
     * inside loadAd().
     */
    public void loadAd() {
        texts = offered;
        offered = null;
        if (texts == null) {
            listener.onError(this, AdError.NO_FILL);
        } else {
            listener.onAdLoaded(this);
        }
    }

    public String getAdvertiserName() {
        return texts[0];
    }

    public String getAdSocialContext() {
        return texts[1];
    }

    public String getAdBodyText() {
        return texts[2];
    }

    public boolean hasCallToAction() {
        return texts[3] != null && !texts[3].isEmpty();
    }

    public String getAdCallToAction() {
        return texts[3];
    }

    public String getSponsoredTranslation() {
        return texts[4];
    }

    /** Clicks on the given views are reported to the listener. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
        listener.onLoggingImpression(this);
    }
}
