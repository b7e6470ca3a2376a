/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose ad server
 * can't be reached: only the members this app calls. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" label that goes beside a native ad. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
