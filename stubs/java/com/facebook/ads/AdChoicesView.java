/*
 * Stand-in for Facebook Audience Network (AdChoicesView). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
