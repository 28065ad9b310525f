/*
 * Stand-in for Facebook Audience Network (RewardedVideoAd). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never reports onError, unlike the SDK's load.
     */
    public void loadAd() {
        AdActivity.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows the video placeholder, which plays to its end at once and reports the reward.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        });
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
        }
    }
}
