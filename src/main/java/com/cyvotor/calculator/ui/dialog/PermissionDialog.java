/*
 * Shows a one-button alert whose message is a string resource id passed in the fragment arguments
 * under "message". Touches outside the dialog do not close it, and OK just dismisses it.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run by this point in the DialogFragment lifecycle, so
        // getDialog() returns the AlertDialog built there.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set; a missing "message" key makes getInt return 0, which is not a
        // valid resource id.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getInt("message"))
                .setPositiveButton(android.R.string.ok, PermissionDialog::onPositiveClick)
                .create();
    }

    private static void onPositiveClick(DialogInterface dialog, int which) {
        // Nothing to do; the button only closes the dialog
    }
}
