/*
 * Serves AdMob ads for each scene by walking a fixed, ordered list of unit ids. A load request
 * starts an asynchronous chain at unit 0 and moves to the next index on each failure callback. It
 * reports success for the first unit that loads, and failure once the list is used up. The has and
 * show methods scan the same list in order and act on the first unit whose cached ad reports
 * loaded content. Every ad object comes from createAd, which caches one per unit id in the
 * inherited loaders map, so loads and later shows use the same instances.
 */
package com.cyvotor.calculator.ad.providers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.InsertAdHandlerActivity;
import com.cyvotor.calculator.ad.network.AdmobAd;
import com.cyvotor.calculator.ad.network.BaseAd;
import com.cyvotor.framework.utils.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * AdMob ad source. Each scene lists three units, tried in order: primary, secondary, then the id
 * that AdManager.applyAdId can override.
 */
public class AdmobProvider extends AdProvider {
    /**
     * Maps each scene name to its ordered unit ids. It is filled only in the constructor, so every
     * mapped scene has exactly three entries, and a scene that was never put here gets null from
     * get.
     */
    private HashMap<String, List<String>> adUnitsByPlacement;
    /**
     * All ids are captured when this runs. Overrides restored by AdManager.loadAdIds must be
     * applied before construction to take effect here.
     */
    public AdmobProvider() {
        adUnitsByPlacement = new HashMap<>();
        adUnitsByPlacement.put(AdConfig.SceneIds.BG_INSERT, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.BG_INSERT_PRIMARY, AdConfig.AdUnitIds.BG_INSERT_SECONDARY, AdConfig.AdUnitIds.BG_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.CALC_RESULT_INSERT, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.CALC_RESULT_INSERT_PRIMARY, AdConfig.AdUnitIds.CALC_RESULT_INSERT_SECONDARY, AdConfig.AdUnitIds.CALC_RESULT_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_INSERT_PRIMARY, AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_INSERT_SECONDARY, AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.MAIN_INSERT, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.MAIN_INSERT_PRIMARY, AdConfig.AdUnitIds.MAIN_INSERT_SECONDARY, AdConfig.AdUnitIds.MAIN_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.INCENTIVE_VIDEO, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.INCENTIVE_VIDEO_PRIMARY, AdConfig.AdUnitIds.INCENTIVE_VIDEO_SECONDARY, AdConfig.AdUnitIds.INCENTIVE_VIDEO
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.CALC_RESULT_NATIVE, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.CALC_RESULT_NATIVE_PRIMARY, AdConfig.AdUnitIds.CALC_RESULT_NATIVE_SECONDARY, AdConfig.AdUnitIds.CALC_RESULT_NATIVE
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.UPLOAD_FAIL_RESULT_NATIVE, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_NATIVE_PRIMARY, AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_NATIVE_SECONDARY, AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_NATIVE
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.BOTTOM_BANNER_PRIMARY, AdConfig.AdUnitIds.BOTTOM_BANNER_SECONDARY, AdConfig.AdUnitIds.BOTTOM_BANNER
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.SETTING_NATIVE_BANNER, Arrays.asList(new String[] {
        AdConfig.AdUnitIds.SETTING_BOTTOM_BANNER_PRIMARY, AdConfig.AdUnitIds.SETTING_BOTTOM_BANNER_SECONDARY, AdConfig.AdUnitIds.SETTING_BOTTOM_BANNER
    }));
    }

    @Override
    public void loadInsertAd(final Context context, final String scene, final AdManager.AdCallback callback) {
        // A scene missing from the map yields null. The null check sends that, like an empty list,
        // straight to failure without creating any ad.
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits != null && !adUnits.isEmpty()) {
            loadInsertChain(context, scene, callback, adUnits, 0);
            return;
        } else {
            AdManager.notifyFailure(callback);
            return;
        }

    }

    // Tries each ad unit in turn, moving on to the next one when loading fails.
    private void loadInsertChain(final Context context, final String scene, final AdManager.AdCallback callback, final List<String> adUnits, final int index) {
        // End of the list. With three units, a third failure calls this with index 3, which equals
        // the size, so the caller gets exactly one failure notice.
        if (index >= adUnits.size()) {
            AdManager.notifyFailure(callback);
            return;
        }
        // Goes through createAd, so the instance loaded here is the same one that hasInsertAd and
        // showInsertAd check later.
        BaseAd baseAd = createAd(adUnits.get(index), AdConfig.AdType.INSERT, scene);
        baseAd.loadInsert(context, new AdManager.AdCallback() {
            @Override
            public void onSuccess() {
                AdManager.notifySuccess(callback);
            }
            @Override
            public void onFailure() {
                // The recursion runs only inside the failure callback, so attempts are sequential.
                // Example: the primary fails, the secondary then starts and succeeds, and the
                // caller sees a single success while the third unit is never tried.
                loadInsertChain(context, scene, callback, adUnits, index + 1);
            }
        });
    }

    @Override
    public void showInsertAd(Context context, String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return;
        // Checks the units in priority order. The first one with a loaded insert is handed to
        // InsertAdHandlerActivity with its unit id and the constant "2" (FacebookProvider passes
        // "1"). If none is loaded, nothing is shown.
        Iterator<String> iterator = adUnits.iterator();
        while (iterator.hasNext()) {
            String adUnitId = iterator.next();
            if (createAd(adUnitId, AdConfig.AdType.INSERT, scene).isInsertLoaded()) {
                InsertAdHandlerActivity.start(scene, adUnitId, "2");
                break;
            }
        }
    }

    @Override
    public boolean hasInsertAd(String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return false;
        Iterator<String> iterator = adUnits.iterator();
        // The do-while scans in priority order. It returns false when the iterator runs out, and
        // true as soon as one unit's cached ad reports a loaded insert.
        String adUnitId;
        do {
            if (!iterator.hasNext())
                return false;
            adUnitId = iterator.next();
        } while (!createAd(adUnitId, AdConfig.AdType.INSERT, scene).isInsertLoaded());
        return true;
    }

    @Override
    public synchronized BaseAd createAd(String unitId, AdConfig.AdType adType, String scene) {
        // The cache is keyed by unit id alone, so the first call for an id fixes that instance's
        // ad type, scene and banner style, and later calls with another type or scene get the same
        // object. Because the method is synchronized, the lookup and the put act as one step, so
        // two callers cannot build two ads for one id.
        BaseAd baseAd = loaders.get(unitId);
        if (baseAd == null) {
            baseAd = new AdmobAd(adType, unitId, scene);
            // Only the two bottom banner scenes get banner style, and it is set once, at creation.
            if (TextUtils.equals(scene, AdConfig.SceneIds.BOTTOM_NATIVE_BANNER) || TextUtils.equals(scene, AdConfig.SceneIds.SETTING_NATIVE_BANNER))
                baseAd.setBannerStyle(true);
            loaders.put(unitId, baseAd);
        }
        return baseAd;
    }

    @Override
    public void loadNativeAd(final Context context, final String scene, final AdManager.AdCallback callback) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        // Same flow as loadInsertAd but with native ads: an unknown scene fails at once, and
        // otherwise the chain starts at index 0.
        if (adUnits != null && !adUnits.isEmpty()) {
            loadNativeChain(context, scene, callback, adUnits, 0);
            return;
        } else  {
            AdManager.notifyFailure(callback);
            return;
        }
    }

    // Tries each ad unit in turn, moving on to the next one when loading fails.
    private void loadNativeChain(final Context context, final String scene, final AdManager.AdCallback callback, final List<String> adUnits, final int index) {
        if (index >= adUnits.size()) {
            AdManager.notifyFailure(callback);
            return;
        }
        BaseAd baseAd = createAd(adUnits.get(index), AdConfig.AdType.NATIVE, scene);
        baseAd.loadNative(context, new AdManager.AdCallback() {

            @Override
            public void onSuccess() {
                AdManager.notifySuccess(callback);
            }
            @Override
            public void onFailure() {
                // Moves on only after the previous unit reports failure. Success from any unit
                // ends the chain with one notifySuccess.
                loadNativeChain(context, scene, callback, adUnits, index + 1);
            }
        });
    }

    @Override
    public boolean hasNativeAd(String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return false;
        Iterator<String> iterator = adUnits.iterator();
        String adUnitId;
        do {
            if (!iterator.hasNext())
                return false;
            adUnitId = iterator.next();
        } while (!createAd(adUnitId, AdConfig.AdType.NATIVE, scene).isNativeLoaded());
        return true;
    }

    @Override
    public void showNativeAd(Context context, String scene, View view) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return;
        Iterator<String> iterator = adUnits.iterator();
        while (iterator.hasNext()) {
            String adUnitId = iterator.next();
            // createAd is called twice but returns the same cached instance both times, so the ad
            // that was checked is the one rendered into view.
            if (createAd(adUnitId, AdConfig.AdType.NATIVE, scene).isNativeLoaded()) {
                createAd(adUnitId, AdConfig.AdType.NATIVE, scene).showNative(context, view);
                break;
            }
        }
    }

    @Override
    public void loadRewardAd(final Context context, final String scene, final AdManager.AdListener listener) {
            // Failures here go straight to the listener, guarded for null, rather than through
            // AdManager.notifyFailure as the insert and native paths do.
            List<String> rewardAds = adUnitsByPlacement.get(scene);
            if (rewardAds.isEmpty()) {
                if (listener != null)
                    listener.onFailed();
                return ;
            }
            loadRewardChain(context, scene, listener, rewardAds, 0);
    }
    // Tries each ad unit in turn, moving on to the next one when loading fails or cannot start.
    private void loadRewardChain(final Context context, final String scene, final AdManager.AdListener listener, final List<String> rewardAds, final int index) {
            // List used up: the caller's listener gets one onFailed after the last unit has
            // failed.
            if (index >= rewardAds.size()) {
                if (listener != null)
                    listener.onFailed();
                return ;
            }
            // Logs the index being tried, 0 to 2 for a mapped scene.
            Logger.info("AdMgr", "load admob reward : " + index);

            BaseAd rewardAd = createAd(rewardAds.get(index), AdConfig.AdType.REWARD, scene);
            // Both the boolean result and the callbacks of loadReward drive the chain. A false
            // result moves to the next unit at once, without waiting for onFailed. The wrapping
            // listener consumes each unit's onFailed to continue the chain and forwards every
            // other event to the caller's listener when that listener is non-null.
            if (!rewardAd.loadReward(context, new AdManager.AdListener() {
                @Override
                public void onFailed() {
                    loadRewardChain(context, scene, listener, rewardAds, index + 1);
                }
                @Override
                public void onCompleted() {
                    if (listener != null)
                        listener .onCompleted();
                }
                @Override
                public void onClicked() {
                    if (listener != null)
                        listener.onClicked();
                }
                @Override
                public void onClosed() {
                    if (listener != null)
                        listener.onClosed();
                }
                @Override
                public void onLoaded() {
                    if (listener != null)
                        listener.onLoaded();
                }
                @Override
                public void onRewarded() {
                    if (listener != null)
                        listener.onRewarded();
                }
                @Override
                public void onShown() {
                    if (listener != null)
                        listener.onShown();
                }
            }))
                loadRewardChain(context, scene, listener, rewardAds, index + 1);

    }

    @Override
    public void showRewardAd(Context context, String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return;
        Iterator<String> iterator = adUnits.iterator();
        while (iterator.hasNext()) {
            String adUnitId = iterator.next();
            // Shows the first unit whose cached ad reports a loaded reward; the second createAd
            // call returns that same instance.
            if (createAd(adUnitId, AdConfig.AdType.REWARD, scene).isRewardLoaded()) {
                createAd(adUnitId, AdConfig.AdType.REWARD, scene).showReward(context);
                break;
            }
        }
    }

    @Override
    public boolean hasRewardAd(String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return false;
        Iterator<String> iterator = adUnits.iterator();
        String adUnitId;
        do {
            if (!iterator.hasNext())
                return false;
            adUnitId = iterator.next();
        } while (!createAd(adUnitId, AdConfig.AdType.REWARD, scene).isRewardLoaded());
        return true;
    }


}
