/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad server can't be
 * reached: only the members this app calls. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
