/*
 * Overlay holding one invisible ring view; focus moves the ring's centre to the tapped point,
 * shows it fully and fades it out.
 */
package com.cyvotor.calculator.ui.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws a ring where the preview was tapped to focus, fading out.
 */
public class FocusMarkerLayout extends FrameLayout {
    private final View marker;
    private final int size;

    public FocusMarkerLayout(Context context) {
        super(context);
        // 64 dp in pixels: density 2 gives 128 px, and size / 16 gives an 8 px stroke.
        size = (int) (64 * context.getResources().getDisplayMetrics().density);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(size / 16, Color.WHITE);
        marker = new View(context);
        marker.setBackground(ring);
        marker.setAlpha(0f);
        addView(marker, new LayoutParams(size, size));
    }

    public void focus(float x, float y) {
        // Shifting by half the size each way puts the ring's centre on (x, y).
        marker.setTranslationX(x - size / 2f);
        marker.setTranslationY(y - size / 2f);
        // Cancelling a running fade lets a quick second tap restart the whole cycle: 500 ms fully
        // shown, then a 500 ms fade.
        marker.animate().cancel();
        marker.setAlpha(1f);
        marker.animate().alpha(0f).setStartDelay(500).setDuration(500).start();
    }
}
