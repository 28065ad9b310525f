/*
 * Builds an intent for the system app-details settings screen, with a package: URI naming this
 * app, and starts it from the given activity.
 */
package com.cyvotor.framework.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SdCardUtils {
    /**
     * Opens the app's system settings, where the user can grant a permission.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
