/*
 * Stand-in for Google Mobile Ads (UnifiedNativeAdView). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View imageView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) { iconView = view; }
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setImageView(View view) { imageView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    /**
     * Does nothing, as setNativeAd below also does nothing. In the SDK these show the ad's media
     * and register the ad for clicks and impressions.
     */
    public void setMediaView(MediaView view) { }
    public View getIconView() { return iconView; }
    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getImageView() { return imageView; }
    public View getCallToActionView() { return callToActionView; }
    public void setNativeAd(UnifiedNativeAd ad) { }
}
