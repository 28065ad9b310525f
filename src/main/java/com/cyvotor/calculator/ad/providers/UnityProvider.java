/*
 * Serves only rewarded video through Unity-backed ads. Insert and native loads report failure at
 * once, their show methods do nothing, and their availability checks return false. Scene suffixes
 * map to ordered lists of unit ids, and the only entry maps the incentive video scene to the
 * reward app id. Loading walks that list until one unit loads, while show and availability checks
 * look for the first unit whose reward is ready. createAd keeps one ad per unit id in loaders, so
 * load state carries over between these calls.
 */
package com.cyvotor.calculator.ad.providers;

import android.content.Context;
import android.view.View;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.network.BaseAd;
import com.cyvotor.calculator.ad.network.UnityAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UnityProvider extends AdProvider {

    /**
     * Keyed by scene suffix; list order decides which unit is tried first, both for loading and
     * for showing.
     */
    private HashMap<String, List<String>> listsByPlacement = new HashMap<>();

    public UnityProvider() {
        listsByPlacement.put(AdConfig.SceneIds.INCENTIVE_VIDEO,
                Arrays.asList(AdConfig.RewardIds.REWARD_APP_ID));
    }

    @Override
    public void loadInsertAd(Context context, String suffix, AdManager.AdCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void loadNativeAd(Context context, String suffix, AdManager.AdCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void loadRewardAd(Context context, String suffix, AdManager.AdListener listener) {
        List<String> list = listsByPlacement.get(suffix);
        if (list.isEmpty()) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        loadRewardChain(context, suffix, listener, list, 0);
    }

    // Tries the unit ids one after another until one of them loads.
    private void loadRewardChain(final Context context, final String suffix, final AdManager.AdListener listener
            , final List<String> list, final int index) {
        // Example with the single configured unit: index 0 requests it; if that load fails, the
        // next call gets index 1, and since 1 >= 1 it reports one onFailed to the caller.
        if (index >= list.size()) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        BaseAd ad = createAd(list.get(index), AdConfig.AdType.REWARD, suffix);
        // Every event except failure is forwarded unchanged, so after a successful load the caller
        // also receives show, click, close, reward and completion events from that unit.
        ad.loadReward(context, new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailed() {
                loadRewardChain(context, suffix, listener, list, index+1);
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });

    }

    @Override
    public void showInsertAd(Context context, String suffix) {
    }

    @Override
    public void showNativeAd(Context context, String suffix, View parent) {
    }

    @Override
    public void showRewardAd(Context context, String suffix) {
        List<String> list = listsByPlacement.get(suffix);
        if (list.isEmpty()) {
            return;
        }
        for (String unitId : list) {
            BaseAd ad = createAd(unitId, AdConfig.AdType.REWARD, suffix);
            if (ad.isRewardLoaded()) {
                ad.showReward(context);
                break;
            }
        }
    }

    @Override
    public BaseAd createAd(String unitId, AdConfig.AdType format, String suffix) {
        BaseAd ad = loaders.get(unitId);
        if (ad == null) {
            ad = new UnityAd(format, unitId, suffix);
            loaders.put(unitId, ad);
        }
        return ad;
    }

    @Override
    public boolean hasInsertAd(String suffix) {
        return false;
    }

    @Override
    public boolean hasNativeAd(String suffix) {
        return false;
    }

    @Override
    public boolean hasRewardAd(String suffix) {
        List<String> list = listsByPlacement.get(suffix);
        if (list.isEmpty()) {
            return false;
        }
        for (String unitId : list) {
            BaseAd ad = createAd(unitId, AdConfig.AdType.REWARD, suffix);
            if (ad.isRewardLoaded()) {
                return true;
            }
        }
        return false;
    }


}
