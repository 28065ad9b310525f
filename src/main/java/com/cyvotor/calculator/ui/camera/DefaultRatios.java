/*
 * Holds the aspect ratio CameraController starts with.
 */
package com.cyvotor.calculator.ui.camera;

public class DefaultRatios {
    /**
     * 4:3, the ratio of most camera sensors.
     */
    public static final AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);
}
