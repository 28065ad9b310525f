/*
 * Base for a camera engine: it keeps the Callback that receives open, close and picture events and
 * the PreviewImpl whose view shows the preview. It declares the controls a camera view calls on
 * the engine. getView hands back the preview's view so the camera view can show it.
 */
package com.cyvotor.calculator.ui.camera;

import android.view.View;

import java.util.Set;

/**
 * The camera engine a CameraView drives, and the events it reports back.
 */
public abstract class CameraCallbacks {
    /**
     * CameraController raises onPictureCaptureStarted before it asks for a capture, and
     * onPictureTaken with the JPEG bytes once they arrive.
     */
    public interface Callback {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);

        void onPictureCaptureStarted();
    }

    protected final Callback callback;
    protected final PreviewImpl preview;

    protected CameraCallbacks(Callback callback, PreviewImpl preview) {
        this.callback = callback;
        this.preview = preview;
    }

    public View getView() {
        return preview.getView();
    }

    /**
     * Opens the camera and starts its preview; true when the camera is open.
     */
    public abstract boolean open();

    public abstract boolean start();

    public abstract void stop();

    public abstract void release();

    public abstract boolean isCameraOpened();

    public abstract void setFacing(int facing);

    public abstract int getFacing();

    public abstract Set<AspectRatio> getSupportedAspectRatios();

    /**
     * In CameraController this returns false for null or an unchanged ratio, and true when the
     * ratio was stored.
     */
    public abstract boolean setAspectRatio(AspectRatio ratio);

    public abstract AspectRatio getAspectRatio();

    public abstract void setAutoFocus(boolean autoFocus);

    public abstract boolean getAutoFocus();

    /**
     * CameraController reads this value as an index into its FLASH_MODES table.
     */
    public abstract void setFlash(int flash);

    public abstract int getFlash();

    /**
     * Throws IllegalStateException while the camera is not open.
     */
    public abstract void takePicture();

    public abstract void setDisplayOrientation(int degrees);
}
