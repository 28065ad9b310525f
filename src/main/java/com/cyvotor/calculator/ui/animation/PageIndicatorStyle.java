/*
 * Paint settings and drawing for the dots of a pager indicator.
 */
package com.cyvotor.calculator.ui.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The dots of a PageIndicator: the current page's dot is blue and larger, the others grey.
 */
public class PageIndicatorStyle {
    /**
     * radius and spacing are raw canvas pixels, not scaled for screen density.
     */
    public final float radius = 8f;
    public final float spacing = 32f;
    /**
     * One Paint serves every dot, and its colour is reset on each call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void drawDot(Canvas canvas, float centerX, float centerY, boolean current) {
        paint.setColor(current ? Color.rgb(0, 101, 255) : Color.LTGRAY);
        // The current dot is a quarter larger: radius 10 instead of 8.
        canvas.drawCircle(centerX, centerY, current ? radius * 1.25f : radius, paint);
    }
}
