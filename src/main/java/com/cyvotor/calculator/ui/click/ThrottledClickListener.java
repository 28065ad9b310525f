/*
 * Drops any click that comes within 500 ms of the last accepted click and passes the others to
 * onSafeClick.
 */
package com.cyvotor.calculator.ui.click;

import android.view.View;

/**
 * 具备防抖的点击
 */

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentClickTimie = System.currentTimeMillis();

        // Strictly greater, so a click exactly 500 ms later is dropped. Clicks at t, t+300 and
        // t+600 ms: the second is dropped and the third passes, since it is 600 ms after the last
        // accepted one.
        if ((currentClickTimie - lastClickTime) > 500) {
            lastClickTime = currentClickTimie;
            onSafeClick(v);
        }

    }

    public abstract void onSafeClick(View v);
}
