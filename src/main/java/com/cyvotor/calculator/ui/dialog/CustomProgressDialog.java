/*
 * Shows the dialog_progress layout in the custom_dialog style; it can't be cancelled, so the
 * caller must dismiss it.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cyvotor.calculator.R;

/**
 * A spinner over the screen while work goes on; it does not go away by itself.
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
    }
}
