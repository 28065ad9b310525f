/*
 * Stand-in for Google Mobile Ads (UnifiedNativeAd). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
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
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public String getHeadline() {
        return "Ad";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(solid(Color.LTGRAY));
    }

    public String getBody() {
        return "Advertisement placeholder";
    }

    public NativeAd.Image getIcon() {
        return solid(Color.GRAY);
    }

    public String getCallToAction() {
        return "Open";
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {
    }
}
