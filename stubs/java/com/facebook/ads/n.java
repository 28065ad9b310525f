/*
 * Stand-in for Facebook Audience Network (NativeAdListener), under the names the app calls. Ad services are
 * not rebuilt here: nothing goes to a network; a load answers "loaded" on the main thread and a
 * show puts up a plain placeholder that reads "Ad".
 */
package com.facebook.ads;

/**
 * a(ad, error) failed, a(ad) loaded, b clicked, c logged, d media downloaded.
 */
public interface n {
    void a(a_2 ad, c_2 error);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
