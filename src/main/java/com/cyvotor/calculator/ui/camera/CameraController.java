/*
 * Drives one android.hardware.Camera chosen by facing. open finds its id, opens it, applies sizes,
 * focus, flash and orientation, attaches the preview surface, starts the preview and then reports
 * onCameraOpened. The preview calls attachPreview whenever its surface changes, so the surface and
 * the camera can become ready in either order. Aspect ratio, focus and flash are only stored and
 * take effect at the next open, while orientation is also applied at once to an open camera.
 * Methods that touch camera are synchronized on this object.
 */
package com.cyvotor.calculator.ui.camera;

import android.hardware.Camera;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera engine on android.hardware.Camera: one camera of the chosen facing, its preview on
 * the PreviewImpl, and JPEG pictures.
 */
public class CameraController extends CameraCallbacks {
    /**
     * setFlash's value indexes this table: 0 off, 1 on, 2 torch, 3 auto, 4 red-eye.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_RED_EYE};

    private Camera camera;
    /**
     * cameraId fills this for each camera it checks, so after a successful open it holds the
     * opened camera's info, which previewOrientation reads.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * This is compared with CameraInfo.facing; the default 0 equals CAMERA_FACING_BACK.
     */
    private int facing;
    private AspectRatio aspectRatio = DefaultRatios.DEFAULT_ASPECT_RATIO;
    private boolean autoFocus;
    private int flash;
    private int displayOrientation;

    public CameraController(Callback callback, PreviewImpl preview) {
        super(callback, preview);
        // Surface changes re-run attachPreview, which does nothing until a camera is open; open
        // attaches the preview itself, so either can come first.
        preview.setSurfaceListener(this::attachPreview);
    }

    @Override
    public synchronized boolean open() {
        // A second open only restarts the preview and reports success, without another
        // onCameraOpened.
        if (camera != null) {
            start();
            return true;
        }
        int id = cameraId();
        if (id < 0) {
            // No camera has the wanted facing.
            return false;
        }
        try {
            // Camera.open throws when the camera is in use or unavailable, and that is reported as
            // false.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            return false;
        }
        // Parameters are set before the surface is attached and the preview starts.
        applyParameters();
        attachPreview();
        start();
        callback.onCameraOpened();
        return true;
    }

    private int cameraId() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private synchronized void attachPreview() {
        if (camera != null && preview.isReady()) {
            try {
                camera.setPreviewDisplay(preview.getSurfaceHolder());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The largest preview and picture sizes of the aspect ratio, focus, flash and orientation.
     */
    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        CameraSize previewSize = largest(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        }
        CameraSize pictureSize = largest(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when it is both asked for and supported; otherwise
        // the camera keeps its current mode.
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // An unsupported flash mode leaves the camera's mode as it was.
        if (flashModes != null && flashModes.contains(FLASH_MODES[flash])) {
            parameters.setFlashMode(FLASH_MODES[flash]);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(previewOrientation());
    }

    /**
     * Keeps the size of largest area among those aspectRatio.matches accepts: of accepted sizes
     * 1600x1200 and 640x480 it picks 1600x1200. It returns null when none are accepted or the list
     * is null, and the camera then keeps its own size.
     */
    private CameraSize largest(List<Camera.Size> sizes) {
        CameraSize best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                CameraSize candidate = new CameraSize(size.width, size.height);
                if (aspectRatio.matches(candidate) && (best == null || candidate.compareTo(best) > 0)) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    private int previewOrientation() {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: with a sensor at 270 and a display at 90, (270 + 90) % 360 = 0, so the
            // result is (360 - 0) % 360 = 0. Back camera: a sensor at 90 and a display at 0 give
            // (90 - 0 + 360) % 360 = 90.
            return (360 - (cameraInfo.orientation + displayOrientation) % 360) % 360;
        }
        return (cameraInfo.orientation - displayOrientation + 360) % 360;
    }

    @Override
    public synchronized boolean start() {
        if (camera == null) {
            return false;
        }
        camera.startPreview();
        return true;
    }

    @Override
    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public synchronized void release() {
        if (camera != null) {
            // The preview stops before release, and onCameraClosed fires only when a camera was
            // open.
            camera.stopPreview();
            camera.release();
            camera = null;
            callback.onCameraClosed();
        }
    }

    @Override
    public synchronized boolean isCameraOpened() {
        return camera != null;
    }

    @Override
    public void setFacing(int facing) {
        // The same facing does nothing. A change while open reopens on the new facing, and if that
        // open fails no camera is left open.
        if (this.facing != facing) {
            this.facing = facing;
            if (isCameraOpened()) {
                release();
                open();
            }
        }
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public synchronized Set<AspectRatio> getSupportedAspectRatios() {
        Set<AspectRatio> ratios = new HashSet<>();
        // The set stays empty until a camera is open; each preview size becomes a ratio, and equal
        // ratios merge as AspectRatio's equals and hashCode decide.
        if (camera != null) {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                ratios.add(AspectRatio.of(size.width, size.height));
            }
        }
        return ratios;
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null || ratio.equals(aspectRatio)) {
            return false;
        }
        // The new ratio only reaches largest at the next open.
        aspectRatio = ratio;
        return true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setFlash(int flash) {
        this.flash = flash;
    }

    @Override
    public int getFlash() {
        return flash;
    }

    @Override
    public synchronized void takePicture() {
        if (camera == null) {
            throw new IllegalStateException("the camera is not open");
        }
        // The start is reported before the capture is requested, and the JPEG bytes arrive later
        // through onPictureTaken.
        callback.onPictureCaptureStarted();
        camera.takePicture(null, null, (data, shot) -> callback.onPictureTaken(data));
    }

    @Override
    public synchronized void setDisplayOrientation(int degrees) {
        // The value is stored even while the camera is closed, so the next open uses it; an open
        // camera is turned at once.
        displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(previewOrientation());
        }
    }
}
