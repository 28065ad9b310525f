package com.cyvotor.calculator.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvotor.calculator.ad.providers.AdProvider;
import com.cyvotor.calculator.ad.providers.AdmobProvider;
import com.cyvotor.calculator.ad.providers.FacebookProvider;
import com.cyvotor.calculator.ad.providers.UnityProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Ties the three networks together: Facebook first, then AdMob, then Unity (rewards only), each
 * ad gated by the scene's policy (AdManager2, AdPolicyStore).
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    private static final List<String> INSERT_SCENES = Arrays.asList(AdConfig.SceneIds.BG_INSERT,
            AdConfig.SceneIds.CALC_RESULT_INSERT, AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT, AdConfig.SceneIds.MAIN_INSERT);
    private static final List<String> NATIVE_SCENES = Arrays.asList(AdConfig.SceneIds.CALC_RESULT_NATIVE,
            AdConfig.SceneIds.UPLOAD_FAIL_RESULT_NATIVE, AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, AdConfig.SceneIds.SETTING_NATIVE_BANNER);

    private FacebookProvider facebookProvider;
    private AdmobProvider admobProvider;
    private UnityProvider unityProvider;
    private boolean initialized;

    public interface AdCallback {
        void onSuccess();

        void onFailure();
    }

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
        AdManager2.loadAdIds();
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
        return "1".equals(code) ? facebookProvider : admobProvider;
    }

    /**
     * None before init: a screen may ask for ads before they are set up.
     */
    private List<AdProvider> insertAndNativeProviders() {
        return initialized ? Arrays.asList(facebookProvider, admobProvider) : Collections.<AdProvider>emptyList();
    }

    private static boolean policyAllows(String scene) {
        return AdManager2.isAdReady(AdPolicyStore.getPolicy(scene));
    }

    /**
     * Loads the scene's ad from the first network that has one to give.
     */
    private void load(final Context context, final String scene, final boolean nativeAd, final int index) {
        List<AdProvider> providers = insertAndNativeProviders();
        if (index >= providers.size()) {
            return;
        }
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
        if (!AdManager2.canShowAd(AdConfig.SceneIds.MAIN_INSERT)) {
            return;
        }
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
        if (policyAllows(scene)) {
            load(context, scene, true, 0);
        }
    }

    private void showNative(Context context, String scene, View container) {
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
        return initialized ? Arrays.asList(admobProvider, unityProvider) : Collections.<AdProvider>emptyList();
    }

    public boolean hasBottomNativeBanner() {
        for (AdProvider provider : insertAndNativeProviders()) {
            if (provider.hasNativeAd(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasIncentiveVideo() {
        for (AdProvider provider : rewardProviders()) {
            if (provider.hasRewardAd(AdConfig.SceneIds.INCENTIVE_VIDEO)) {
                return true;
            }
        }
        return false;
    }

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
        if (!initialized || !policyAllows(scene)) {
            listener.onFailed();
            return;
        }
        admobProvider.loadRewardAd(activity, scene, new AdListener() {
            @Override
            public void onLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onFailed() {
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
}
