/*
 * Provides the camera preview as a SurfaceView placed at index 0 of the parent, so the parent's
 * other children draw above it. Readiness follows the surface callbacks: it turns on at
 * surfaceChanged, which also notifies the listener, and off once the surface is destroyed.
 */
package com.cyvotor.calculator.ui.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SurfaceView preview, put under the other children of the camera view.
 */
public class CameraPreviewImpl extends PreviewImpl {
    private final SurfaceView surfaceView;
    private boolean ready;

    public CameraPreviewImpl(Context context, ViewGroup parent) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Readiness waits for surfaceChanged, which comes after creation with the size
                // known.
                ready = true;
                dispatchSurfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ready = false;
            }
        });
        // A preview built again replaces the one before it.
        if (parent.getChildCount() > 0 && parent.getChildAt(0) instanceof SurfaceView) {
            parent.removeViewAt(0);
        }
        // Index 0 puts the surface under the views already in the parent.
        parent.addView(surfaceView, 0);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    boolean isReady() {
        return ready;
    }
}
