/*
 * Stand-in for the Facebook SDK's initialiser, under the name the app calls (com.facebook.j).
 * The real SDK is not served; this one only records that it was initialised.
 */
package com.facebook;

import android.content.Context;

public class j {
    public static boolean initialized;

    public static void a(Context context) {
        initialized = true;
    }
}
