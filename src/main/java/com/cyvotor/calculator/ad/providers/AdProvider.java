/*
 * Abstract base for one ad source. Subclasses map scene names to unit ids and build one BaseAd per
 * unit id through createAd. They answer load, availability and show requests for the insert,
 * native and reward formats. Loads report back through AdManager callbacks or listeners, and the
 * has and show methods work on the same cached BaseAd objects that the loads used.
 */
package com.cyvotor.calculator.ad.providers;

import android.content.Context;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.network.BaseAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdProvider {
    /**
     * Concurrent map from unit id to its ad object, filled by the subclasses inside createAd with
     * at most one entry per id.
     */
    protected Map<String, BaseAd> loaders;

    public AdProvider() {
        loaders = new ConcurrentHashMap<>();
    }

    /**
     * In the shown subclasses this returns the cached ad for unitId, creating it on first use.
     */
    public abstract BaseAd createAd(String unitId, AdConfig.AdType format, String scene);

    public abstract boolean hasInsertAd(String scene);
    public abstract boolean hasNativeAd(String scene);

    public abstract boolean hasRewardAd(String scene);

    public abstract void loadInsertAd(Context context, String scene, AdManager.AdCallback callback);

    public abstract void loadNativeAd(Context context, String scene, AdManager.AdCallback callback);

    public abstract void loadRewardAd(Context context, String scene, AdManager.AdListener listener);
    public abstract void showInsertAd(Context context, String scene);

    public abstract void showNativeAd(Context context, String scene, View view);

    public abstract void showRewardAd(Context context, String scene);
}
