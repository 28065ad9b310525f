/*
 * Listens for package-added broadcasts and passes the installed package's name to UpdateHelper,
 * which deletes the matching update APK.
 */
package com.cyvotor.calculator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotor.calculator.work.update.UpdateHelper;

/**
 * Once the package of a downloaded update APK is installed, the APK is deleted.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            // The scheme-specific part of a package URI is the bare package name.
            UpdateHelper.deleteUpdateApk(intent.getData().getSchemeSpecificPart());
        }
    }
}
