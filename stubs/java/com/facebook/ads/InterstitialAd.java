/*
 * Stand-in for Facebook Audience Network (InterstitialAd). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never reports onError. The SDK's load can fail and report it there.
     */
    public void loadAd() {
        AdActivity.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
    }
}
