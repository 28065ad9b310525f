/*
 * A full-view mask on which the user moves or resizes a rectangular crop region drawn by a
 * CropOverlay. Each size change rebuilds the overlay over the whole view and onDraw paints it. A
 * press records which handle it hit. Each later move of the same finger is passed as a delta to
 * that overlay until the finger lifts or the gesture is cancelled. While dragging, the parent is
 * kept from intercepting the touch.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvotor.calculator.ui.crop.CropOverlay;

public class CropMaskView extends View {
    private CropOverlay overlay;
    RectF defaultRegion;
    Rect bounds;

    public CropMaskView(Context context) {
        super(context);
    }

    public CropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new Rect(0,0, w, h);

        // Computed only once, as the middle three fifths of the width and two fifths of the
        // height. Example: w=1000 and h=2000 give left 200, top 600, right 800, bottom 1400.
        if (defaultRegion == null) {
            defaultRegion = new RectF(w / 5f, h* 3f / 10, w * 4.f / 5f, h * 7f / 10 )    ;
        }

        // A new overlay is built on every size change, so touch handling and getCropRegion need at
        // least one layout to have run.
        overlay = new CropOverlay(this);
        overlay.setFocused(true);
        overlay.setup(new Matrix(),
                bounds,
                defaultRegion,
                false);

        overlay.setColor(0xFF007AFF);

    }

    public RectF getCropRegion() {
        return overlay.cropRegion;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    private CropOverlay activeOverlay;
    private int activeHandle;
    private float lastX;
    private float lastY;
    private int activePointerId;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared without masking, so pointer-down and pointer-up actions of
        // further fingers land in the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int handle = overlay.hitTest(event.getX(), event.getY());
                // 1: no hit, 32: inside the region
                if (handle != 1) {
                    // The start position and pointer id are kept so that moves can be turned into
                    // deltas and filtered to this finger.
                    activeHandle = handle;
                    activeOverlay = overlay;
                    lastX = event.getX();
                    lastY = event.getY();
                    activePointerId = event.getPointerId(event.getActionIndex());

                    activeOverlay.setMode(handle == 32 ? CropOverlay.DragMode.Move : CropOverlay.DragMode.Grow);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (activeOverlay != null) {
                    activeOverlay.setMode(CropOverlay.DragMode.None);
                }
                getParent().requestDisallowInterceptTouchEvent(false);

                activeOverlay = null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeOverlay != null) {
                    if (event.getPointerId(event.getActionIndex()) != activePointerId) {
                        break;
                    }
                    // Sends the distance since the last event, then stores the new position so the
                    // next move is measured from this one.
                    activeOverlay.handleMotion(activeHandle, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture even when
        // the press missed the region.
        return true;
    }

}
