/*
 * Stand-in for Facebook Audience Network (InterstitialAd), under the names the app calls. Ad services are
 * not rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a
 * show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;

public class h implements a_2 {
    private final Context context;
    private j listener;
    private boolean loaded;

    public h(Context context, String placementId) {
        this.context = context;
    }

    public void a(j listener) {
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

    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) {
                listener.e(this);
            }
        });
        if (listener != null) {
            listener.d(this);
        }
    }
}
