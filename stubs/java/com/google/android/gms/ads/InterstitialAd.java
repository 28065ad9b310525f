/*
 * Stand-in for Google Mobile Ads (InterstitialAd). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The id is ignored, and loads work without it. The SDK's loadAd throws when no ad unit id was
     * set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdActivity.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Shows the loaded ad once.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, AdActivity.class, () -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
