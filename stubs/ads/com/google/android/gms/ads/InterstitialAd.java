/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad server can't be
 * reached: only the members this app calls. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** With no ad server every load answers "no fill", so isLoaded() stays false and show() does nothing. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Fails inside the call, while the real SDK reports later.
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
