/*
 * Adapts the UnityAds SDK to the app's BaseAd contract for the single rewarded placement
 * RewardIds.REWARD_CAM_PLACEMENT. loadReward first initializes the SDK with an Activity if needed,
 * then stores the AdListener and reports readiness right away. Later SDK events arrive on
 * UnityListener and are forwarded to that same stored listener. showReward plays the ad only when
 * the placement is ready, and the caller learns the outcome through onShown, onRewarded, onClosed
 * or onFailed. Each load and show step is logged and queued to StatsQueue under the unit's suffix.
 */
package com.cyvotor.calculator.ad.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdConfig.AdType;
import com.cyvotor.calculator.ad.AdConfig.RewardIds;
import com.cyvotor.calculator.ad.AdManager.AdCallback;
import com.cyvotor.calculator.ad.AdManager.AdListener;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.framework.utils.log.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Only rewarded ads are supported. The insert and native methods do nothing and always report not
 * loaded.
 */
public class UnityAd extends BaseAd {

    public UnityAd(AdType format, String unitId, String suffix) {
        super(format, unitId, suffix, 3);
    }

    @Override
    public void loadInsert(Context context, AdCallback listener) {

    }

    @Override
    public boolean isInsertLoaded() {
        return false;
    }

    @Override
    public boolean showInsert(Context context) {
        return false;
    }

    @Override
    public boolean showNative(Context context, View container) {
        return false;
    }

    @Override
    public boolean isNativeLoaded() {
        return false;
    }

    @Override
    public void loadNative(Context context, AdCallback listener) {
    }

    /**
     * Shared by loadReward and every UnityListener callback. It stays null until the first
     * loadReward, and each callback does nothing while it is null.
     */
    AdListener rewardListener;

    /**
     * Initialization runs only once per process. ADS_ENABLED is passed as debug mode, test mode
     * is on only while ads are off, and unitId is used as the game ID.
     */
    public void initUnityAds(final Activity activity) {
        if (!UnityAds.isInitialized()) {
            UnityAds.setDebugMode(AdConfig.ADS_ENABLED);
            // The UnityListener is registered only on the first initialization. It reads
            // rewardListener when each event happens, so later loads that replace the listener
            // still receive the events.
            UnityAds.initialize(activity, unitId, new UnityListener(), !AdConfig.ADS_ENABLED);
        }
    }

    @Override
    public boolean loadReward(Context context, AdListener listener) {
        StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                withSuffix("unity_reward_loading"), RewardIds.REWARD_CAM_PLACEMENT, false);
        // The loading event is queued before initialization, so it is recorded even if the
        // Activity cast below throws.
        Logger.info("AdMgr", withSuffix("unity_reward_loading"));
        // context must be an Activity, or this cast throws ClassCastException.
        initUnityAds((Activity) context);
        // The listener is stored for all later SDK events; each call replaces the previous one.
        rewardListener = listener;
        // Readiness is reported at once. If not ready, onFailed is sent with the placement state's
        // ordinal, but onUnityAdsReady may still call onLoaded later on the same listener.
        if (UnityAds.isReady(RewardIds.REWARD_CAM_PLACEMENT)) {
            if (rewardListener != null) {
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                        withSuffix("unity_reward_done"), RewardIds.REWARD_CAM_PLACEMENT, false);
                Logger.info("AdMgr", withSuffix("unity_reward_done"));
                rewardListener.onLoaded();
            }
        } else {
            if (rewardListener != null) {
                StatsQueue.getInstance().enqueueWithParam("ad_preload_result",
                        withSuffix("unity_reward_failed"), String.valueOf(UnityAds.getPlacementState(RewardIds.REWARD_CAM_PLACEMENT).ordinal()), false);
                Logger.info("AdMgr", withSuffix("unity_reward_failed"));
                rewardListener.onFailed();
            }
        }
        // Always true, whether the placement was ready or not.
        return true;
    }

    @Override
    public boolean showReward(Context context) {
        if (isRewardLoaded()) {
            // Here too, context must be an Activity for the cast to succeed.
            UnityAds.show((Activity) context, RewardIds.REWARD_CAM_PLACEMENT);
            Logger.info("AdMgr", withSuffix("unity_reward_show"));
            StatsQueue.getInstance().enqueueWithParam("ad_result",
                    withSuffix("unity_reward_show"), RewardIds.REWARD_CAM_PLACEMENT, false);
        }
        // Returns false even after show() was called. The outcome arrives through the listener
        // events.
        return false;
    }

    @Override
    public boolean isRewardLoaded() {
        // Asks the SDK on every call instead of caching, so the answer follows the current
        // placement state.
        return UnityAds.isReady(RewardIds.REWARD_CAM_PLACEMENT);
    }

    public class UnityListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Logger.info("AdMgr", "onUnityAdsReady,placementId=" + placementId);
            // Ready events for any other placement are ignored.
            if (rewardListener != null && RewardIds.REWARD_CAM_PLACEMENT.equals(placementId)) {
                rewardListener.onLoaded();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (rewardListener != null) {
                // Unlike the ready event, this forwards the start of any placement without
                // checking its id.
                rewardListener.onShown();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // ERROR and SKIPPED both end in onClosed with no reward; only COMPLETED calls
            // onRewarded.
            switch (result) {
                case ERROR:
                case SKIPPED:
                    if (rewardListener != null) {
                        rewardListener.onClosed();
                    }
                    break;

                case COMPLETED:
                    if (rewardListener != null) {
                        rewardListener.onRewarded();
                    }
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Logger.info("AdMgr", error + message);
            // Any SDK error reported here ends in onFailed on whichever listener is current.
            if (rewardListener != null) {
                rewardListener.onFailed();
            }
        }
    }

}
