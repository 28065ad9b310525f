/*
 * Stand-in for Facebook Audience Network (NativeAd), under the names the app calls. Ad services are
 * not rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a
 * show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdActivity;

import java.util.List;

/**
 * A placeholder native ad: the title "Ad", a body, a call to action and solid images.
 */
public class l implements a_2 {
    private n listener;

    public l(Context context, String placementId) {
    }

    public void a(n listener) {
        this.listener = listener;
    }

    public void h() {
        AdActivity.MAIN.post(() -> {
            if (listener != null) {
                listener.a(this);
            }
        });
    }

    public String m() {
        return "Ad";
    }

    public String n() {
        return "Advertisement placeholder";
    }

    public String o() {
        return "Open";
    }

    public String p() {
        return "Sponsored";
    }

    public boolean k() {
        return true;
    }

    public void a(View adView, MediaView media, ImageView icon, List<View> clickable) {
        media.setBackgroundColor(Color.LTGRAY);
        icon.setBackgroundColor(Color.GRAY);
    }

    public void a(View adView, MediaView icon, List<View> clickable) {
        icon.setBackgroundColor(Color.GRAY);
    }

    public void t() {
    }

    public void i() {
    }
}
