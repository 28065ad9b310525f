/*
 * Puts text on the system clipboard as a plain-text clip labelled "cal", using the application
 * context.
 */
package com.cyvotor.calculator.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyvotor.calculator.application.SuperCalcApplication;

public class ClipboardHelper {
	
	public static void copyToClipboard(CharSequence charSequence) {
		// Any exception, such as from a null clipboard service, is swallowed, so a failed copy
		// gives the caller no signal.
		try {
			ClipboardManager clipboard = (ClipboardManager) SuperCalcApplication
					.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(
					"cal", charSequence);
			clipboard.setPrimaryClip(clip);
		} catch (Exception e) {
		}
	}
}
