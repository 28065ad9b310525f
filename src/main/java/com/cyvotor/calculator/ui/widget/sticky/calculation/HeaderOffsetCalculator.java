/*
 * Fills a caller's Rect with a header's four margins, taken from MarginLayoutParams when the view
 * has them.
 */
package com.cyvotor.calculator.ui.widget.sticky.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The margins around a header view, from its layout params (none without margin params).
 */
public class HeaderOffsetCalculator {
    public void calculateOffset(Rect offset, View header) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            offset.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            // Every field is overwritten, so a reused Rect keeps no earlier margins.
            offset.set(0, 0, 0, 0);
        }
    }
}
