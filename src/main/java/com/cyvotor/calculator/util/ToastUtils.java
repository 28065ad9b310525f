/*
 * Shows short or timed toasts through the context from AppContext, so callers need no context of
 * their own.
 */
package com.cyvotor.calculator.util;

import android.widget.Toast;

import com.cyvotor.framework.utils.AppContext;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId, int duration) {
        Toast.makeText(AppContext.getContext(), resId, duration).show();
    }
}
