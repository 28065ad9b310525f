/*
 * Builds the update prompt from an UpdateConfig: the joined update notes, OK to act on the update,
 * and Later unless the update is forced.
 */
package com.cyvotor.calculator.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.update.UpdateConfig;
import com.cyvotor.calculator.work.update.UpdateHelper;

/**
 * Offers the update the server configured: its notes, and on OK what the update type asks for
 * (install the downloaded APK, or the market page). A forced update can't be put off.
 */
public class UpdateDialog extends AlertDialog {
    public UpdateDialog(final Context context, final UpdateConfig config) {
        super(context);
        setTitle(R.string.txt_update_title);
        setMessage(UpdateHelper.joinUpdateInfo(config.updateInfo));
        // A forced update can't be cancelled by back or an outside tap and gets no Later button.
        setCancelable(!config.forceUpdate);
        setButton(BUTTON_POSITIVE, context.getString(R.string.txt_update_now), (dialog, which) -> {
            // Type 1003 installs from jumpUrl; every other type is passed to handleUpdateAction
            // with the package name.
            if (config.type == 1003) {
                UpdateHelper.installApk(context, config.jumpUrl);
            } else {
                UpdateHelper.handleUpdateAction(context, config.type, config.packageName);
            }
        });
        if (!config.forceUpdate) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.txt_update_later), (dialog, which) -> dismiss());
        }
    }
}
