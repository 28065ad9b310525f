/*
 * Stand-in for Google Mobile Ads (RewardedVideoAdListener), under the names the app calls. Ad services are not
 * rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a show
 * puts up a plain placeholder that reads "Ad".
 */
package com.google.android.gms.ads.reward;

/**
 * a() loaded, b() opened, c() started, d() closed, e() completed, f() left the app.
 */
public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
