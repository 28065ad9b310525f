/*
 * Abstract preview surface. Subclasses supply the view, the holder and readiness, and call
 * dispatchSurfaceChanged so that the single listener, set by the camera engine, can attach the
 * camera to the surface.
 */
package com.cyvotor.calculator.ui.camera;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * The surface the camera preview is drawn on.
 */
public abstract class PreviewImpl {
    /**
     * There is only one listener; setting another replaces it.
     */
    private Runnable surfaceListener;

    /**
     * Runs whenever the surface becomes ready or changes size.
     */
    void setSurfaceListener(Runnable listener) {
        surfaceListener = listener;
    }

    protected void dispatchSurfaceChanged() {
        if (surfaceListener != null) {
            surfaceListener.run();
        }
    }

    public abstract View getView();

    /**
     * Package-private, so only classes in this package, such as the engine, reach the holder and
     * readiness.
     */
    abstract SurfaceHolder getSurfaceHolder();

    abstract boolean isReady();
}
