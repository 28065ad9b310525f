package com.cyvotor.calculator.ad.providers;

import android.content.Context;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.network.BaseAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-network ad source addressed by scene id.
 */
public abstract class AdProvider {
    /**
     * Loaders are cached by ad unit id and shared across scenes and ad types. ConcurrentHashMap
     * rejects null keys, so ad unit ids must be non-null.
     */
    protected Map<String, BaseAd> loaders;

    public AdProvider() {
        loaders = new ConcurrentHashMap();
    }

    /**
     * Returns the cached loader for the unit id, creating it on first use.
     */
    public abstract BaseAd createAd(String s, AdConfig.AdType adtype, String s1);

    public abstract boolean hasInsertAd(String s);
    public abstract boolean hasNativeAd(String s);

    public abstract boolean hasRewardAd(String s);

    public abstract void loadInsertAd(Context context, String s, AdManager.AdCallback adcallback);

    public abstract void loadNativeAd(Context context, String s, AdManager.AdCallback adcallback);

    public abstract void loadRewardAd(Context context, String s, AdManager.AdListener adlistener);
    public abstract void showInsertAd(Context context, String s);

    public abstract void showNativeAd(Context context, String s, View view);

    public abstract void showRewardAd(Context context, String s);
}
