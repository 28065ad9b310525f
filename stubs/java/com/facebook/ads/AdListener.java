/*
 * Stand-in for Facebook Audience Network (AdListener, the events every ad reports). Ad services are not rebuilt here: nothing goes
 * to a network; a load answers "loaded" on the main thread and a show puts up a plain placeholder
 * that reads "Ad".
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
