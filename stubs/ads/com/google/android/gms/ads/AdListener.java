/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad server can't be
 * reached: only the members this app calls. See README.md.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
