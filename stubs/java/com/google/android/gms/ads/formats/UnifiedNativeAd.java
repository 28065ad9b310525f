/*
 * Stand-in for Google Mobile Ads (UnifiedNativeAd), under the names the app calls. Ad services are not
 * rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a show
 * puts up a plain placeholder that reads "Ad".
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * A placeholder native ad: the headline "Ad", a body, a call to action and solid images.
 */
public class UnifiedNativeAd {
    public UnifiedNativeAd(Context context) {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private static NativeAd.Image solid(final int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable a() {
                return new ColorDrawable(color);
            }
        };
    }

    public String a() {
        return "Ad";
    }

    public List<NativeAd.Image> b() {
        return Collections.singletonList(solid(Color.LTGRAY));
    }

    public String c() {
        return "Advertisement placeholder";
    }

    public NativeAd.Image d() {
        return solid(Color.GRAY);
    }

    public String e() {
        return "Open";
    }

    public VideoController j() {
        return new VideoController();
    }

    public void k() {
    }
}
