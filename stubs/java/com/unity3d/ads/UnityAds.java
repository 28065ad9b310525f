/*
 * Stand-in for Unity Ads (UnityAds), under the names the app calls. Ad services are not rebuilt
 * here: nothing goes to a network; after initialize every placement is ready, and a show puts up a
 * plain placeholder that reads "Ad" and reports the video as completed.
 */
package com.unity3d.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;

/**
 * Holds only the listener from initialize. Once it is set, every placement counts as ready, and
 * show reports a start and a completed finish at once, unlike Unity Ads.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { }

    public enum PlacementState { READY, NOT_AVAILABLE }

    private static IUnityAdsListener listener;

    public static boolean isInitialized() {
        return listener != null;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return isInitialized();
    }

    public static PlacementState getPlacementState(String placementId) {
        return isInitialized() ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, String placementId) {
        if (!isInitialized()) {
            return;
        }
        AdActivity.show(activity, AdActivity.class, null);
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
