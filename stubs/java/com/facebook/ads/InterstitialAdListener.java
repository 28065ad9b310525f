/*
 * Stand-in for Facebook Audience Network (InterstitialAdListener). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
