/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here and whose ad server
 * can't be reached: only the members this app calls. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
