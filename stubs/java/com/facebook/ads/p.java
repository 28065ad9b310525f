/*
 * Stand-in for Facebook Audience Network (RewardedVideoAd), under the names the app calls. Ad services are
 * not rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a
 * show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;

public class p implements a_2 {
    private final Context context;
    private r listener;
    private boolean loaded;

    public p(Context context, String placementId) {
        this.context = context;
    }

    public void a(r listener) {
        this.listener = listener;
    }

    public void a() {
        AdActivity.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.a(this);
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    /**
     * Shows the video placeholder, which plays to its end at once and reports the reward.
     */
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) {
                listener.c();
            }
        });
        if (listener != null) {
            listener.c(this);
            listener.b();
        }
    }
}
