/*
 * Defines the common contract for a single ad unit: per-format load, readiness and show methods.
 * It holds shared fields for the unit id, configured format, priority, banner styling and a scene
 * suffix that tags analytics events. Subclasses check the format themselves, and the helpers here
 * build event names and announce a bottom native banner load.
 */
package com.cyvotor.calculator.ad.network;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.framework.utils.AppContext;

public abstract class BaseAd {

    protected AdConfig.AdType format;

    protected int priority = 2;
    protected boolean bannerStyle = false;
    protected String unitId;
    protected String suffix;

    public BaseAd(AdConfig.AdType format, String unitId, String suffix, int priority) {
        this.unitId = unitId;
        this.format = format;
        this.suffix = suffix;
        this.priority = priority;
    }

    public void setBannerStyle(boolean bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    /**
     * Sends a broadcast with action bottom_native_banner_loaded through the application context,
     * so receivers need no reference to this ad.
     */
    public void broadcastLoaded() {
        Intent intent = new Intent();
        intent.setAction("bottom_native_banner_loaded");
        AppContext.getContext().sendBroadcast(intent);
    }

    /**
     * Appends three underscores and the suffix; for example, event admob_native_show with suffix x
     * gives admob_native_show___x.
     */
    public String withSuffix(String event) {
        return event + "___" + suffix;
    }

    public abstract boolean isInsertLoaded();
    public abstract boolean isRewardLoaded();
    public abstract boolean isNativeLoaded();

    public abstract void loadInsert(Context context, AdManager.AdCallback callback);
    public abstract boolean loadReward(Context context, AdManager.AdListener listener);
    public abstract void loadNative(Context context, AdManager.AdCallback callback);

    public abstract boolean showInsert(Context context);
    public abstract boolean showReward(Context context);
    public abstract boolean showNative(Context context, View parent);
}
