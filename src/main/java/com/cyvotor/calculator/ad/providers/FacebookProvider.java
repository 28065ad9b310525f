/*
 * Serves Facebook ads with one unit id per scene, using the same shape as AdmobProvider. Load
 * requests run a callback-driven chain over the scene's unit list, and the has and show methods
 * look through the ad objects that createAd caches per unit id. Reward video is not offered: no
 * reward scene is mapped, loadRewardAd reports failure at once, hasRewardAd returns false and
 * showRewardAd does nothing. Native display tries showNative on each unit and stops at the first
 * one that returns true, without checking isNativeLoaded first.
 */
package com.cyvotor.calculator.ad.providers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.InsertAdHandlerActivity;
import com.cyvotor.calculator.ad.network.BaseAd;
import com.cyvotor.calculator.ad.network.FacebookAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FacebookProvider extends AdProvider {
    /**
     * Maps each scene to a list holding a single unit id. INCENTIVE_VIDEO has no entry here.
     */
    private HashMap<String, List<String>> adUnitsByPlacement;
    /**
     * Unit ids are captured from AdConfig.FacebookAdIds when this runs. Ids applied later through
     * AdManager.applyAdId do not reach this instance.
     */
    public FacebookProvider() {
        adUnitsByPlacement = new HashMap<>();
        adUnitsByPlacement.put(AdConfig.SceneIds.BG_INSERT, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.BG_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.CALC_RESULT_INSERT, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.CALC_RESULT_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.MAIN_INSERT, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.MAIN_INSERT
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.CALC_RESULT_NATIVE, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.CALC_RESULT_NATIVE
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.UPLOAD_FAIL_RESULT_NATIVE, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_NATIVE
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.BOTTOM_NATIVE_BANNER, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.BOTTOM_BANNER
    }));
        adUnitsByPlacement.put(AdConfig.SceneIds.SETTING_NATIVE_BANNER, Arrays.asList(new String[] {
        AdConfig.FacebookAdIds.SETTING_BOTTOM_BANNER
    }));
    }

    @Override
    public void loadInsertAd(final Context context, final String scene, final AdManager.AdCallback callback) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        // With one id per mapped scene, the chain makes a single attempt. A failure at index 0
        // recurses with index 1, which equals the size, and reports failure.
        if (adUnits.isEmpty()) {
            AdManager.notifyFailure(callback);
            return;
        } else {
            loadInsertChain(context, scene, callback, adUnits, 0);
            return;
        }
    }

    // Tries each ad unit in turn, moving on to the next one when loading fails.
    private void loadInsertChain(final Context context, final String scene, final AdManager.AdCallback callback, final List<String> adUnits, final int index) {
        if (index >= adUnits.size()) {
            AdManager.notifyFailure(callback);
            return;
        }
        // Goes through createAd, so hasInsertAd and showInsertAd later check this same instance.
        BaseAd baseAd = createAd(adUnits.get(index), AdConfig.AdType.INSERT, scene);
        baseAd.loadInsert(context, new AdManager.AdCallback() {
            @Override
            public void onSuccess() {
                AdManager.notifySuccess(callback);
            }
            @Override
            public void onFailure() {
                // The next attempt starts only from this failure callback, which keeps attempts
                // sequential.
                loadInsertChain(context, scene, callback, adUnits, index + 1);
            }
        });
    }


    @Override
    public void showInsertAd(Context context, String scene) {
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty())
            return;
        Iterator<String> iterator = adUnits.iterator();
        while (iterator.hasNext()) {
            String adUnitId = iterator.next();
            // Starts InsertAdHandlerActivity for the first unit with a loaded insert, passing the
            // constant "1" where AdmobProvider passes "2".
            if (createAd(adUnitId, AdConfig.AdType.INSERT, scene).isInsertLoaded()) {
                InsertAdHandlerActivity.start(scene, adUnitId, "1");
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
        String adUnitId;
        // Returns true at the first unit whose cached ad reports a loaded insert, and false once
        // the list runs out.
        do {
            if (!iterator.hasNext())
                return false;
            adUnitId = iterator.next();
        } while (!createAd(adUnitId, AdConfig.AdType.INSERT, scene).isInsertLoaded());
        return true;
    }

    @Override
    public synchronized BaseAd createAd(String unitId, AdConfig.AdType adType, String scene) {
        // Keyed by unit id only, so the first call fixes the type, scene and banner style for that
        // id. Because the method is synchronized, the get and put cannot create two ads for one
        // id.
        BaseAd baseAd = loaders.get(unitId);
        if (baseAd == null) {
            baseAd = new FacebookAd(adType, unitId, scene);
            // Banner style is applied only for the two bottom banner scenes.
            if (TextUtils.equals(scene, AdConfig.SceneIds.BOTTOM_NATIVE_BANNER) || TextUtils.equals(scene, AdConfig.SceneIds.SETTING_NATIVE_BANNER))
                baseAd.setBannerStyle(true);
            loaders.put(unitId, baseAd);
        }
        return baseAd;
    }

    @Override
    public void loadNativeAd(Context context, String scene, AdManager.AdCallback callback) {
        // Same single-attempt chain as for inserts, using native ads.
        List<String> adUnits = adUnitsByPlacement.get(scene);
        if (adUnits.isEmpty()) {
            AdManager.notifyFailure(callback);
            return;
        } else {
            loadNativeChain(context, scene, callback, adUnits, 0);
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
        String adUnitId;
        // Stops at the first unit whose showNative returns true. If every unit returns false, the
        // loop breaks when the iterator is empty and nothing else happens.
        do {
            if (!iterator.hasNext())
                break;
            adUnitId = iterator.next();
        } while (!createAd(adUnitId, AdConfig.AdType.NATIVE, scene).showNative(context, view));
    }

    @Override
    public void loadRewardAd(Context context, String scene, AdManager.AdListener listener) {
        // Nothing is loaded here: the listener, if present, gets onFailed synchronously.
        if (listener != null)
            listener.onFailed();
    }

    /**
     * No-op, since no reward unit is ever loaded by this provider.
     */
    @Override
    public void showRewardAd(Context context, String scene) {

    }

    @Override
    public boolean hasRewardAd(String scene) {
        // Always false, matching loadRewardAd, which never loads anything.
        return false;
    }
}
