/*
 * Stand-in for Google Mobile Ads (AdListener), under the names the app calls. Ad services are not
 * rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a show
 * puts up a plain placeholder that reads "Ad".
 */
package com.google.android.gms.ads;

/**
 * a() loaded, b() opened, c() closed, d() left the app, e() clicked.
 */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
