/*
 * Tracks the display's rotation as 0, 90, 180 or 270 degrees and reports each change through
 * onDegreesChanged. An OrientationEventListener fires as the device moves, but only a change in
 * the Display's rotation value triggers an update, so small tilts are ignored. enable must be
 * called with a Display before sensor events do anything, and disable stops the sensor and drops
 * the display.
 */
package com.cyvotor.calculator.ui.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * 用于监听屏幕方向的旋转，使用OrientationEventListener监听
 */
abstract class DisplayOrientationDetector {
    private final OrientationEventListener orientationListener;

    Display display;

    //present camera view degrees
    private int degrees = 0;

    public DisplayOrientationDetector(Context context) {
        this.orientationListener = new OrientationEventListener(context) {
            // Starts at -1, so the first known rotation always counts as a change. disable does
            // not reset it.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (display == null) return;
                int rotation = display.getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    updateDegrees(ROTATION_DEGREES.get(rotation));
                }
            }
        };
    }

    public void enable(Display display) {
        this.display = display;
        orientationListener.enable();
        // Reports the current rotation at once instead of waiting for the next sensor event.
        updateDegrees(ROTATION_DEGREES.get(display.getRotation()));
    }

    public void disable() {
        orientationListener.disable();
        display = null;
    }

    public int getDegrees() {
        return degrees;
    }

    void updateDegrees(int degrees) {
        // Stored before the callback, so getDegrees already returns the new value inside
        // onDegreesChanged.
        this.degrees = degrees;
        onDegreesChanged(degrees);
    }

    public abstract void onDegreesChanged(int degees);

    /**
     * Maps the Surface rotation constants to degrees.
     */
    final static SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }
}
