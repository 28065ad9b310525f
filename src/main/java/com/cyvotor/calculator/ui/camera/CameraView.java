/*
 * A FrameLayout that hosts a camera preview and forwards its settings and actions to a
 * CameraController built around a CameraPreviewImpl. The constructor reads facing, aspect ratio,
 * autofocus and flash from XML attributes. It also creates a DisplayOrientationDetector that,
 * while the view is attached, pushes display rotation to the controller, and it adds a
 * FocusMarkerLayout that takes touches. onMeasure sizes the view and the preview from the
 * controller's aspect ratio and the current rotation. Controller events reach the registered
 * CameraListeners through CallbackBridge, and settings survive view recreation through SavedState.
 */
package com.cyvotor.calculator.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvotor.calculator.R;

import java.util.ArrayList;
import java.util.Set;

public class CameraView extends FrameLayout {
    /**
     * Replaced by recreateCamera when opening fails; every getter, setter and action below goes
     * through whichever instance is current.
     */
    CameraCallbacks camera;

    private boolean adjustViewBounds;

    private final CallbackBridge callbacks;

    private final DisplayOrientationDetector orientationDetector;


    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public CameraView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // In the layout editor no camera is built, so callbacks, orientationDetector and camera
        // stay null. The window and measure overrides check isInEditMode before touching them.
        if (isInEditMode()) {
            callbacks = null;
            orientationDetector = null;
        } else {

            PreviewImpl cameraImpl = createPreviewImpl(context);
            callbacks = new CallbackBridge();
            // callbacks has to exist before the controller, because the controller reports its
            // events to it.
            camera = new CameraController(callbacks, cameraImpl);

            // Defaults when an attribute is absent: facing 0, autofocus on, flash 3, and
            // DEFAULT_ASPECT_RATIO when no ratio string is set. A malformed ratio string throws
            // IllegalArgumentException from parse.
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.CameraView,
                    defStyleAttr, R.style.Widget_CameraView);
            adjustViewBounds = a.getBoolean(R.styleable.CameraView_cameraAdjustViewBounds, false);
            setFacing(a.getInt(R.styleable.CameraView_cameraFacing, 0));

            String ratio = a.getString(R.styleable.CameraView_cameraAspectRatio);
            if (ratio != null) {
                setAspectRatio(AspectRatio.parse(ratio));
            } else {
                setAspectRatio(DefaultRatios.DEFAULT_ASPECT_RATIO);
            }
            setAutoFocus(a.getBoolean(R.styleable.CameraView_cameraAutoFocus, true));
            setFlash(a.getInt(R.styleable.CameraView_cameraFlash, 3));
            a.recycle();

            // Forwards each rotation change to the controller. The detector only listens between
            // onAttachedToWindow and onDetachedFromWindow.
            orientationDetector = new DisplayOrientationDetector(context) {
                @Override
                public void onDegreesChanged(int degrees) {
                    camera.setDisplayOrientation(degrees);
                }
            };

            FocusMarkerLayout focusMarkerLayout = new FocusMarkerLayout(getContext());
            addView(focusMarkerLayout);

            // Every touch on the marker layout is routed through handleTouch.
            focusMarkerLayout.setOnTouchListener((view, motionEvent) ->
                    handleTouch(focusMarkerLayout, cameraImpl, view, motionEvent));
        }
    }

    /**
     * Lifting a finger draws the focus marker at the touch point and consumes the event. Every
     * other action, such as down or move, is passed to the preview's own view, and that view's
     * result is returned.
     */
    private static boolean handleTouch(FocusMarkerLayout focusMarkerLayout, PreviewImpl previewImpl, final View view, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            focusMarkerLayout.focus(motionEvent.getX(), motionEvent.getY());
            return true;
        }
        return previewImpl.getView().dispatchTouchEvent(motionEvent);
    }

    private PreviewImpl createPreviewImpl(Context context) {
        return new CameraPreviewImpl(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Enabling also pushes the current rotation once, so the controller learns it without
            // waiting for the device to move.
            orientationDetector.enable(ViewCompat.getDisplay(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            orientationDetector.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // With adjustViewBounds on, one exact dimension fixes the other from the ratio. For
        // example, an exact width of 1080 with ratio 4:3 (1.333) gives a height of 1440, which is
        // then capped by an AT_MOST limit if there is one.
        if (adjustViewBounds) {
            // While the camera is closed, the view measures normally and flags the bridge, which
            // requests another layout once the camera opens.
            if (!isCameraOpen()) {
                callbacks.markLayoutPending();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                AspectRatio ratio = getAspectRatio();
                assert ratio != null;
                int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio.getRatio());
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                AspectRatio ratio = getAspectRatio();
                assert ratio != null;
                int width =(int) (MeasureSpec.getSize(heightMeasureSpec) * ratio.getRatio());
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // The preview child is then sized to fill this view at the ratio, running past one side
        // instead of leaving empty bands.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        AspectRatio ratio = getAspectRatio();
        // At 0 or 180 degrees the ratio is inverted, so 4:3 becomes 3:4 before the preview is
        // sized.
        if (orientationDetector.getDegrees() % 180 == 0) {
            ratio = ratio.inverse();
        }

        assert ratio != null;
        // Example with ratio 3:4 on a 1080x1200 view: 1080*4/3 = 1440, which is more than 1200, so
        // the preview gets 1080x1440 and extends vertically. Otherwise the width is derived from
        // the full height.
        if (measuredHeight < measuredWidth * ratio.getDenominator() / ratio.getNumerator()) {

            camera.getView().measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredWidth * ratio.getDenominator() / ratio.getNumerator(), MeasureSpec.EXACTLY)
            );
        } else {
            camera.getView().measure(
                    MeasureSpec.makeMeasureSpec(measuredHeight * ratio.getNumerator() / ratio.getDenominator(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Settings are read back from the controller. On restore they override the values the
        // constructor took from XML.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.facing = getFacing();
        state.aspectRatio = getAspectRatio();
        state.autoFocus = getAutoFocus();
        state.flash = getFlash();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setFacing(ss.facing);
        setAspectRatio(ss.aspectRatio);
        setAutoFocus(ss.autoFocus);
        setFlash(ss.flash);
    }

    /**
     * If open fails, the current settings are captured, a fresh controller and preview are built,
     * the settings are applied to them, and open is tried once more; the result of that second try
     * is not checked.
     */
    public void recreateCamera() {
        if (!camera.open()) {
            Parcelable state = onSaveInstanceState();

            camera = new CameraController(callbacks, createPreviewImpl(getContext()));
            // Must come after the new controller is assigned, because each setter writes to
            // camera.
            onRestoreInstanceState(state);

            camera.open();
        }
    }

    public void start() {
        camera.start();
    }

    public void stop() {
        camera.stop();
    }

    public void release() {
        camera.release();
    }


    public boolean isCameraOpen() {
        return camera.isCameraOpened();
    }

    public void addCallback(CameraListener listener) {
        callbacks.addListener(listener);
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (this.adjustViewBounds != adjustViewBounds) {
            this.adjustViewBounds = adjustViewBounds;
            requestLayout();
        }
    }

    public boolean getAdjustViewBounds() {
        return adjustViewBounds;
    }

    public void setFacing(int facing) {
        camera.setFacing(facing);
    }

    public int getFacing() {
        return camera.getFacing();
    }

    public Set<AspectRatio> getSupportedAspectRatios() {
        return camera.getSupportedAspectRatios();
    }

    /**
     * Layout is redone only when the controller reports that the ratio changed.
     */
    public void setAspectRatio(AspectRatio ratio) {
        if (camera.setAspectRatio(ratio)) {
            requestLayout();
        }
    }

    public AspectRatio getAspectRatio() {
        return camera.getAspectRatio();
    }

    public void setAutoFocus(boolean autoFocus) {
        camera.setAutoFocus(autoFocus);
    }

    public boolean getAutoFocus() {
        return camera.getAutoFocus();
    }

    public void setFlash(int flash) {
        camera.setFlash(flash);
    }

    public int getFlash() {
        return camera.getFlash();
    }

    public void takePicture() {
        camera.takePicture();
    }

    protected static class SavedState extends BaseSavedState {

        int facing;
        AspectRatio aspectRatio;
        boolean autoFocus;
        int flash;

        /**
         * Reads fields in the exact order writeToParcel writes them: facing, ratio, autofocus
         * byte, flash.
         */
        public SavedState(Parcel source, ClassLoader loader) {
            super(source);
            facing = source.readInt();
            aspectRatio = source.readParcelable(loader);
            autoFocus = source.readByte() != 0;
            flash = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(facing);
            out.writeParcelable(aspectRatio, 0);
            // The boolean is stored as a byte, 1 or 0.
            out.writeByte((byte) (autoFocus ? 1 : 0));
            out.writeInt(flash);
        }

        public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(
                new ParcelableCompatCreatorCallbacks<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                });
    }

    /**
     * Every method has an empty body, so a listener overrides only the events it needs.
     */
    public abstract static class CameraListener {
        public void onCameraOpened(CameraView camera) {
        }

        public void onCameraClosed(CameraView camera) {
        }

        public void onPictureTaken(CameraView camera, byte[] data) {
        }

        public void onPictureCaptureStarted() {
        }

    }

    /**
     * Sends each controller event to every listener in registration order; a listener added twice
     * is called twice.
     */
    private class CallbackBridge implements CameraCallbacks.Callback {
        private final ArrayList<CameraListener> listeners = new ArrayList<>();
        private boolean pendingLayout;

        CallbackBridge() {
        }

        public void addListener(CameraListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onCameraOpened() {
            // Repeats the layout that onMeasure deferred while the camera was closed, now that the
            // controller can supply the ratio.
            if (pendingLayout) {
                pendingLayout = false;
                requestLayout();
            }

            for (CameraListener listener : listeners) {
                listener.onCameraOpened(CameraView.this);
            }
        }

        @Override
        public void onCameraClosed() {
            for (CameraListener listener : listeners) {
                listener.onCameraClosed(CameraView.this);
            }
        }

        @Override
        public void onPictureTaken(byte[] bs) {
            for (CameraListener listener : listeners) {
                listener.onPictureTaken(CameraView.this, bs);
            }
        }

        @Override
        public void onPictureCaptureStarted() {
            for (CameraListener listener : listeners) {
                listener.onPictureCaptureStarted();
            }
        }

        public void markLayoutPending() {
            pendingLayout = true;
        }
    }
}
