/*
 * Chooses which ad network fills each scene and decides whether an ad may appear at all. init
 * restores the stored unit ids into AdConfig and then builds one provider per network. load walks
 * the providers Facebook then AdMob, moving on only when an AdCallback reports failure, and the
 * show methods hand the ad to the first provider in that same order that has one cached; rewards
 * go AdMob then Unity. The static half gates shows on install age, the shared insert interval and
 * AdPolicyStore's per-scene policy, and recordAdShown writes the times those gates read back.
 */
package com.cyvotor.calculator.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvotor.calculator.ad.providers.AdProvider;
import com.cyvotor.calculator.ad.providers.AdmobProvider;
import com.cyvotor.calculator.ad.providers.FacebookProvider;
import com.cyvotor.calculator.ad.providers.UnityProvider;
import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ties the three networks together: Facebook first, then AdMob, then Unity (rewards only), each
 * ad gated by the scene's policy (canShowAd, AdPolicyStore).
 */
public class AdManager {
    /**
     * Created eagerly, but its provider fields stay null until init runs.
     */
    private static final AdManager instance = new AdManager();

    /**
     * Scenes preloadAds loads as interstitials; CALORIE_RESULT_INSERT and INCENTIVE_VIDEO are not
     * among them.
     */
    private static final List<String> INSERT_SCENES = Arrays.asList(AdConfig.SceneIds.BG_INSERT,
            AdConfig.SceneIds.CALC_RESULT_INSERT, AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT, AdConfig.SceneIds.MAIN_INSERT);
    private static final List<String> NATIVE_SCENES = Arrays.asList(AdConfig.SceneIds.CALC_RESULT_NATIVE,
            AdConfig.SceneIds.UPLOAD_FAIL_RESULT_NATIVE, AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, AdConfig.SceneIds.SETTING_NATIVE_BANNER);

    private FacebookProvider facebookProvider;
    private AdmobProvider admobProvider;
    private UnityProvider unityProvider;
    /**
     * Set last in init, after all three providers exist; every provider list and showRewardAd read
     * it before touching a provider.
     */
    private boolean initialized;

    /**
     * Result of one load attempt; in load, onFailure is what moves the chain to the next network
     * and onSuccess ends it.
     */
    public interface AdCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Reward-ad events; only the first three must be implemented, the rest default to doing
     * nothing.
     */
    public interface AdListener {
        void onLoaded();

        void onFailed();

        void onRewarded();

        default void onShown() {
        }

        default void onClicked() {
        }

        default void onClosed() {
        }

        default void onCompleted() {
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * A null callback is allowed and simply gets no call; the same holds for notifyFailure.
     */
    public static void notifySuccess(AdCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void notifyFailure(AdCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * The stored ad ids go into AdConfig before the providers read them.
     */
    public void init(Context context) {
        // A second call builds new providers, dropping whatever the old ones had cached.
        loadAdIds();
        facebookProvider = new FacebookProvider();
        admobProvider = new AdmobProvider();
        unityProvider = new UnityProvider();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The provider of a network code as InsertAdHandlerActivity gets it: "1" Facebook, "2" AdMob.
     */
    public AdProvider getProvider(String code) {
        // Every code other than "1", null included, selects AdMob. Before init both fields are
        // null, so this returns null and InsertAdHandlerActivity must only be started after init.
        return "1".equals(code) ? facebookProvider : admobProvider;
    }

    /**
     * None before init: a screen may ask for ads before they are set up.
     */
    private List<AdProvider> insertAndNativeProviders() {
        // The list order sets both the load fallback and which cached ad a show picks: Facebook
        // wins when both have one.
        return initialized ? Arrays.asList(facebookProvider, admobProvider) : Collections.<AdProvider>emptyList();
    }

    /**
     * Uses isAdReady, not canShowAd, so loading ignores install age and both show intervals; only
     * is_show and the scene's new-user window stop it.
     */
    private static boolean policyAllows(String scene) {
        return isAdReady(AdPolicyStore.getPolicy(scene));
    }

    /**
     * Loads the scene's ad from the first network that has one to give.
     */
    private void load(final Context context, final String scene, final boolean nativeAd, final int index) {
        // The list is rebuilt on every step. Example: index 0 is Facebook; its failure calls load
        // with index 1, AdMob; if that fails too, index 2 is not below the size of 2 and the chain
        // ends with no further call.
        List<AdProvider> providers = insertAndNativeProviders();
        if (index >= providers.size()) {
            return;
        }
        // Each attempt gets a fresh callback bound to its own index; success just leaves the ad
        // cached in that provider for a later show.
        AdCallback next = new AdCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                load(context, scene, nativeAd, index + 1);
            }
        };
        if (nativeAd) {
            providers.get(index).loadNativeAd(context, scene, next);
        } else {
            providers.get(index).loadInsertAd(context, scene, next);
        }
    }

    public void preloadAds(Context context) {
        // Each allowed scene starts its own chain at index 0, so a Facebook failure for one scene
        // falls back to AdMob for that scene alone.
        for (String scene : INSERT_SCENES) {
            if (policyAllows(scene)) {
                load(context, scene, false, 0);
            }
        }
        for (String scene : NATIVE_SCENES) {
            if (policyAllows(scene)) {
                load(context, scene, true, 0);
            }
        }
    }

    public void showMainInsert(Context context) {
        // Full gate: install age, shared insert interval, and this scene's policy and show
        // interval.
        if (!canShowAd(AdConfig.SceneIds.MAIN_INSERT)) {
            return;
        }
        // When no provider has a cached main insert, nothing is shown and no load is started.
        for (AdProvider provider : insertAndNativeProviders()) {
            if (provider.hasInsertAd(AdConfig.SceneIds.MAIN_INSERT)) {
                provider.showInsertAd(context, AdConfig.SceneIds.MAIN_INSERT);
                return;
            }
        }
    }

    /**
     * Loads the native ad of the scene, for a show soon after.
     */
    public void showNativeAd(Context context, String scene) {
        // Despite the name this only starts a load; showNative later renders what it cached.
        if (policyAllows(scene)) {
            load(context, scene, true, 0);
        }
    }

    private void showNative(Context context, String scene, View container) {
        // Native banners pass through the policy check alone, so neither the shared insert
        // interval nor the per-scene show interval limits them.
        if (!policyAllows(scene)) {
            return;
        }
        for (AdProvider provider : insertAndNativeProviders()) {
            if (provider.hasNativeAd(scene)) {
                provider.showNativeAd(context, scene, container);
                return;
            }
        }
    }

    public void showBottomNativeBanner(Context context, View container) {
        showNative(context, AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, container);
    }

    public void showSettingNativeBanner(Context context, View container) {
        showNative(context, AdConfig.SceneIds.SETTING_NATIVE_BANNER, container);
    }

    private List<AdProvider> rewardProviders() {
        // Facebook takes no part in rewards here; AdMob is asked first, then Unity.
        return initialized ? Arrays.asList(admobProvider, unityProvider) : Collections.<AdProvider>emptyList();
    }

    public boolean hasBottomNativeBanner() {
        // Policy is not consulted; this only reports whether Facebook or AdMob holds a bottom
        // banner.
        for (AdProvider provider : insertAndNativeProviders()) {
            if (provider.hasNativeAd(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when either reward provider has a video cached under the incentive key; the scene's
     * policy is not checked.
     */
    public boolean hasIncentiveVideo() {
        for (AdProvider provider : rewardProviders()) {
            if (provider.hasRewardAd(AdConfig.SceneIds.INCENTIVE_VIDEO)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No policy check here: any cached incentive video is shown, first from AdMob, else from
     * Unity.
     */
    public void showIncentiveVideo(Activity activity) {
        for (AdProvider provider : rewardProviders()) {
            if (provider.hasRewardAd(AdConfig.SceneIds.INCENTIVE_VIDEO)) {
                provider.showRewardAd(activity, AdConfig.SceneIds.INCENTIVE_VIDEO);
                return;
            }
        }
    }

    /**
     * Loads the scene's reward video, from AdMob or else from Unity, and hands every event on to
     * the listener; the listener's onLoaded is where the video may be shown.
     */
    public void showRewardAd(final Activity activity, final String scene, final AdListener listener) {
        // The listener must not be null, since onFailed is called on it directly; before init this
        // is its only event.
        if (!initialized || !policyAllows(scene)) {
            listener.onFailed();
            return;
        }
        // AdMob's events are relayed one to one through this wrapper, except failure.
        admobProvider.loadRewardAd(activity, scene, new AdListener() {
            @Override
            public void onLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onFailed() {
                // On AdMob failure the caller's own listener goes to Unity, so whatever Unity
                // reports reaches that listener directly, with no further fallback here.
                unityProvider.loadRewardAd(activity, scene, listener);
            }

            @Override
            public void onRewarded() {
                listener.onRewarded();
            }

            @Override
            public void onShown() {
                listener.onShown();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onCompleted() {
                listener.onCompleted();
            }
        });
    }

    /*
     * Static gatekeeping for interstitial ads, plus the ad unit ids that can be overridden from
     * shared preferences.
     */

    /**
     * True once more than the stored insert interval, in minutes, has passed since the last
     * recorded insert. Example: an interval of 3 means 180000 ms must have elapsed.
     */
    private static boolean isRefreshDue() {
        return System.currentTimeMillis() - AppPrefs.getInsertAdTime() > TimeUnit.MINUTES.toMillis(AppPrefs.getInsertedInterval());
    }
    /**
     * True while the app install is younger than the new-user window, which is measured in
     * minutes. If the window comes back as 720, it spans 12 hours.
     */
    public static boolean wasShownRecently() {
        return System.currentTimeMillis() - AppInfo.getInstallTime() < TimeUnit.MINUTES.toMillis(AppPrefs.getAdNewUserAvoidTime(720));
    }

    /**
     * The checks run in order. The install-age window blocks every key, then the shared insert
     * interval applies, then the per-key policy.
     */
    public static boolean canShowAd(String key) {
        if (wasShownRecently())
            return false;
        else {
            // The background insert key is exempt from the shared interval. Every other key must
            // wait until isRefreshDue is true.
            if (!TextUtils.equals(key, "key_background_insert") && !isRefreshDue())
                return false;
            else {
                // The returned policy is dereferenced directly, so getPolicy must return non-null
                // for every key passed here.
                AdPolicyStore.AdPolicy policy = AdPolicyStore.getPolicy(key);
                if (!policy.isShow)
                    return false;
                // The show interval counts from the last-show time recordAdShown stored under the
                // same key. Example: showInterval 5 and a show 2 minutes ago give 120000 < 300000
                // ms, so the ad is held back.
                if (policy.isInNewUserAvoidWindow() || policy.isInShowIntervalWindow(key))
                    return false;
                else
                    return true;
            }
        }
    }

    /**
     * Applies the same policy gates as canShowAd, but without the install-age, shared-interval and
     * per-key show-interval checks.
     */
    public static boolean isAdReady(AdPolicyStore.AdPolicy policy) {
        // A scene with no stored policy passes: isShow defaults to true, and a 0-minute window
        // never holds, since elapsed time is not below 0.
        if (!policy.isShow)
            return false;
        if (policy.isInNewUserAvoidWindow())
            return false;
        return true;
    }

    /**
     * Persists first so that loadAdIds can restore the value on a later start, then applies it to
     * the live config.
     */
    public static void saveAdId(String key, String id) {
        SharedPrefUtil.setString(key, id);
        applyAdId(key, id);
    }

    /**
     * Null or empty values are ignored, so a blank stored entry leaves the current id in place.
     * Unknown keys fall through to default and change nothing.
     */
    public static void applyAdId(String key, String id) {
        // The key must be non-null whenever the id is non-empty, as switching on a null String
        // throws NullPointerException. Keys are the lower-case preference names, not AdConfig
        // field names.
        if (!TextUtils.isEmpty(id))
            switch (key) {
                default:
                    break;
                case "admob_incentive_video":
                    AdConfig.AdUnitIds.INCENTIVE_VIDEO = id;
                    break;
                case "ads_id_app":
                    AdConfig.AdUnitIds.APP_ID = id;
                    break;
                case "admob_bg_insert":
                    AdConfig.AdUnitIds.BG_INSERT = id;
                    break;
                case "admob_upload_fail_result_insert":
                    AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_INSERT = id;
                    break;
                case "admob_calorie_result_insert":
                    AdConfig.AdUnitIds.CALORIE_RESULT_INSERT = id;
                    break;
                case "admob_calc_result_insert":
                    AdConfig.AdUnitIds.CALC_RESULT_INSERT = id;
                    break;
                case "admob_main_insert":
                    AdConfig.AdUnitIds.MAIN_INSERT = id;
                    break;
                case "admob_bottom_banner":
                    AdConfig.AdUnitIds.BOTTOM_BANNER = id;
                    break;
                case "admob_setting_bottom_banner":
                    AdConfig.AdUnitIds.SETTING_BOTTOM_BANNER = id;
                    break;
                case "admob_calc_result_native":
                    AdConfig.AdUnitIds.CALC_RESULT_NATIVE = id;
                    break;
                case "admob_calorie_result_banner":
                    AdConfig.AdUnitIds.CALORIE_RESULT_BANNER = id;
                    break;
                case "admob_math_result_page_native":
                    AdConfig.AdUnitIds.MATH_RESULT_PAGE_NATIVE = id;
                    break;
                case "admob_upload_fail_result_native":
                    AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_NATIVE = id;
                    break;
                case "fb_incentive_video":
                    AdConfig.FacebookAdIds.INCENTIVE_VIDEO = id;
                    break;
                // This key sets the Unity game id, not a placement.
                case "unity_incentive_video":
                    AdConfig.RewardIds.REWARD_APP_ID = id;
                    break;
                // This key spelling must match the one listed in loadAdIds, or the stored value is
                // never reapplied.
                case "fd_bg_insert":
                    AdConfig.FacebookAdIds.BG_INSERT = id;
                    break;
                case "fb_calorie_result_insert":
                    AdConfig.FacebookAdIds.CALORIE_RESULT_INSERT = id;
                    break;
                case "fb_calc_result_insert":
                    AdConfig.FacebookAdIds.CALC_RESULT_INSERT = id;
                    break;
                case "fb_upload_fail_result_insert":
                    AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_INSERT = id;
                    break;
                case "fb_main_insert":
                    AdConfig.FacebookAdIds.MAIN_INSERT = id;
                    break;
                case "fb_bottom_banner":
                    AdConfig.FacebookAdIds.BOTTOM_BANNER = id;
                    break;
                case "fb_setting_bottom_banner":
                    AdConfig.FacebookAdIds.SETTING_BOTTOM_BANNER = id;
                    break;
                case "fb_calc_result_native":
                    AdConfig.FacebookAdIds.CALC_RESULT_NATIVE = id;
                    break;
                case "fb_calorie_result_banner":
                    AdConfig.FacebookAdIds.CALORIE_RESULT_BANNER = id;
                    break;
                case "fb_math_result_page_native":
                    AdConfig.FacebookAdIds.MATH_RESULT_PAGE_NATIVE = id;
                    break;
                case "fb_upload_fail_result_native":
                    AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_NATIVE = id;
                    break;
            }
    }

    /**
     * Restores every overridable id from preferences. This list must cover the same keys as the
     * cases in applyAdId; a key absent here keeps its built-in value after a restart.
     */
    public static void loadAdIds() {
        // A fresh list per call; the order only affects the log order, since each key writes a
        // distinct field.
        ArrayList<String> keys = new ArrayList<>();
        keys.add("ads_id_app");
        keys.add("admob_bg_insert");
        keys.add("admob_calorie_result_insert");
        keys.add("admob_calc_result_insert");
        keys.add("admob_setting_bottom_banner");
        keys.add("admob_upload_fail_result_insert");
        keys.add("admob_main_insert");
        keys.add("admob_incentive_video");
        keys.add("admob_bottom_banner");
        keys.add("admob_calorie_result_banner");
        keys.add("admob_calc_result_native");
        keys.add("admob_math_result_page_native");
        keys.add("admob_upload_fail_result_native");
        keys.add("fd_bg_insert");
        keys.add("fb_calorie_result_insert");
        keys.add("fb_calc_result_insert");
        keys.add("fb_setting_bottom_banner");
        keys.add("fb_upload_fail_result_insert");
        keys.add("fb_main_insert");
        keys.add("fb_incentive_video");
        keys.add("fb_bottom_banner");
        keys.add("fb_calorie_result_banner");
        keys.add("fb_calc_result_native");
        keys.add("fb_math_result_page_native");
        keys.add("fb_upload_fail_result_native");
        keys.add("unity_incentive_video");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Missing entries read as empty, which applyAdId skips.
            String id = SharedPrefUtil.getString(key, "");
            applyAdId(key, id);
            // Every key is logged with its stored value, blanks included, whether or not it was
            // applied.
            Logger.info("AdMgr", "key=" + key + " v=" + id);
        }

    }

    /**
     * Stamps the per-scene last-show time for the five insert scenes, then the shared insert time
     * that isRefreshDue reads.
     */
    public static void recordAdShown(String scene) {
        // The comparisons use the scene constants, but the stored keys are string literals equal
        // to them, so both must change together for canShowAd's interval check to find the time.
        if (AdConfig.SceneIds.CALORIE_RESULT_INSERT.equals(scene))
            AdPolicyStore.saveLastShowTime("key_calorie_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.BG_INSERT.equals(scene))
            AdPolicyStore.saveLastShowTime("key_background_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.CALC_RESULT_INSERT.equals(scene))
            AdPolicyStore.saveLastShowTime("key_calc_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT.equals(scene))
            AdPolicyStore.saveLastShowTime("key_upload_fail_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.MAIN_INSERT.equals(scene))
            AdPolicyStore.saveLastShowTime("key_main_insert", System.currentTimeMillis());
        // The background insert is left out, so it neither resets the shared interval nor is
        // limited by it, matching the exemption in canShowAd. Any other scene string, including
        // unrecognized ones, still refreshes the shared time.
        if (!AdConfig.SceneIds.BG_INSERT.equals(scene))
            AppPrefs.setInsertAdTime(System.currentTimeMillis());
    }
}
