/*
 * Stand-in for Google Mobile Ads (RewardedVideoAd). Ad services are not rebuilt here: nothing goes to a
 * network; a load answers "loaded" on the main thread and a show puts up a plain placeholder that
 * reads "Ad".
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the id and request and never fails. The listener is read now, so a listener set
     * later misses this load.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener target = listener;
        AdActivity.MAIN.post(() -> {
            loaded = true;
            if (target != null) {
                target.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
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
        final RewardedVideoAdListener target = listener;
        AdActivity.show(context, AdActivity.class, () -> {
            if (target != null) {
                target.onRewardedVideoAdClosed();
            }
        });
        if (target != null) {
            target.onRewardedVideoAdOpened();
            target.onRewardedVideoStarted();
            // This RewardItem carries no type or amount.
            target.onRewarded(new RewardItem());
            target.onRewardedVideoCompleted();
        }
    }
}
