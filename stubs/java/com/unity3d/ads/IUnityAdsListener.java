/*
 * Stand-in for Unity Ads (IUnityAdsListener), under the names the app calls. Ad services are not
 * rebuilt here: nothing goes to a network.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
