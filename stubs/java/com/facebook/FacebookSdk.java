/*
 * Stand-in for the Facebook SDK's initialiser (FacebookSdk). The real SDK needs the app's
 * Facebook app id and Facebook's servers, which can't be had here; initialising this one does
 * nothing.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
