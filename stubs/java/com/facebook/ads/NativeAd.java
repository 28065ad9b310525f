/*
 * Stand-in for Facebook Audience Network (NativeAd). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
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
public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdActivity.MAIN.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Advertisement placeholder";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Only colours the media and icon views. adView and the clickable views get none of the click
     * or impression handling that the SDK sets up.
     */
    public void registerViewForInteraction(View adView, MediaView media, ImageView icon, List<View> clickable) {
        media.setBackgroundColor(Color.LTGRAY);
        icon.setBackgroundColor(Color.GRAY);
    }

    public void registerViewForInteraction(View adView, MediaView icon, List<View> clickable) {
        icon.setBackgroundColor(Color.GRAY);
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
