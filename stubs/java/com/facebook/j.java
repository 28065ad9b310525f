/*
 * Stand-in for the Facebook SDK's initialiser, under the name the app calls (com.facebook.j).
 * The real SDK is not served; initialising this one does nothing.
 */
package com.facebook;

import android.content.Context;

public class j {
    public static void a(Context context) {
    }
}
