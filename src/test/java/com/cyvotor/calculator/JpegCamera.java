/*
 * Robolectric shadow for android.hardware.Camera that answers both takePicture overloads by
 * handing the static scene bytes straight to the JPEG callback, synchronously and with a null
 * camera; the shutter, raw and postview callbacks are never called.
 */
package com.cyvotor.calculator;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera as Robolectric plays it, but the picture it takes is the JPEG a test puts
 * in front of it (Robolectric's own camera hands back no bytes).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    /**
     * Shared by every camera. A test sets it before taking a picture; if it does not, an empty
     * array is handed over.
     */
    public static byte[] scene = new byte[0];

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(scene, null);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(scene, null);
    }
}
