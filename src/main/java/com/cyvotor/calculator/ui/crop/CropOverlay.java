/*
 * Keeps a crop box over an image and draws it, dimming everything outside the box while it has
 * focus. The box is kept in image coordinates and mapped to the screen through a copy of the image
 * matrix for both drawing and touch tests. A caller first calls setup, then calls hitTest at
 * touch-down and handleMotion with that result for each move. handleMotion edits cropRegion in
 * place within imageBounds and redraws the host view.
 */
package com.cyvotor.calculator.ui.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop box drawn over an image: outside it is dimmed, and it can be moved or grown by its
 * edges inside the image bounds.
 */
public class CropOverlay {
    public enum DragMode { None, Move, Grow }

    /**
     * Hit codes: the four edge bits can combine, for example 2|8 for the top-left corner; HIT_NONE
     * and HIT_INSIDE stand alone, so hitTest never returns 0.
     */
    private static final int HIT_NONE = 1;
    private static final int EDGE_LEFT = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_TOP = 8;
    private static final int EDGE_BOTTOM = 16;
    private static final int HIT_INSIDE = 32;
    private static final float TOUCH_SLOP = 40f;
    private static final float MIN_SIZE = 50f;

    private final View host;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    /**
     * The box, in image coordinates.
     */
    public RectF cropRegion;
    private Rect imageBounds;
    private Matrix matrix;
    private boolean focused;
    private DragMode mode = DragMode.None;

    public CropOverlay(View host) {
        this.host = host;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        dimPaint.setColor(0x88000000);
    }

    public void setup(Matrix imageMatrix, Rect imageBounds, RectF cropRect, boolean keepAspect) {
        // The matrix is copied, but cropRect is kept by reference, so handleMotion changes the
        // caller's RectF too.
        this.matrix = new Matrix(imageMatrix);
        this.imageBounds = imageBounds;
        this.cropRegion = cropRect;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setColor(int color) {
        outlinePaint.setColor(color);
    }

    public void setMode(DragMode mode) {
        this.mode = mode;
    }

    private RectF screenRect() {
        RectF rect = new RectF();
        matrix.mapRect(rect, cropRegion);
        return rect;
    }

    public void draw(Canvas canvas) {
        RectF box = screenRect();
        if (focused) {
            Path outside = new Path();
            outside.addRect(box, Path.Direction.CW);
            canvas.save();
            // Clipping with DIFFERENCE limits drawPaint to the area outside the box; restore lifts
            // the clip before the outline is drawn.
            canvas.clipPath(outside, Region.Op.DIFFERENCE);
            canvas.drawPaint(dimPaint);
            canvas.restore();
        }
        canvas.drawRect(box, outlinePaint);
    }

    /**
     * HIT_INSIDE to move the box, the edges near the point to grow it, or HIT_NONE.
     */
    public int hitTest(float x, float y) {
        RectF box = screenRect();
        // Edges only count within TOUCH_SLOP of the box's span. With a box from 100 to 300 on both
        // axes, a touch at (110, 200) gives EDGE_LEFT, (200, 200) gives HIT_INSIDE and (500, 500)
        // gives HIT_NONE.
        boolean vertical = y >= box.top - TOUCH_SLOP && y < box.bottom + TOUCH_SLOP;
        boolean horizontal = x >= box.left - TOUCH_SLOP && x < box.right + TOUCH_SLOP;
        int hit = 0;
        if (vertical && Math.abs(x - box.left) < TOUCH_SLOP) hit |= EDGE_LEFT;
        if (vertical && Math.abs(x - box.right) < TOUCH_SLOP) hit |= EDGE_RIGHT;
        if (horizontal && Math.abs(y - box.top) < TOUCH_SLOP) hit |= EDGE_TOP;
        if (horizontal && Math.abs(y - box.bottom) < TOUCH_SLOP) hit |= EDGE_BOTTOM;
        if (hit == 0 && box.contains(x, y)) {
            hit = HIT_INSIDE;
        }
        return hit == 0 ? HIT_NONE : hit;
    }

    public void handleMotion(int hit, float dx, float dy) {
        if (hit == HIT_INSIDE) {
            // dx and dy are added to cropRegion as they are, so they must be in image coordinates.
            // A move is clamped so the box stops at the bounds: with left 10, right 110, bounds 0
            // to 200 and dx -30, it moves only -10.
            float moveX = Math.max(imageBounds.left - cropRegion.left, Math.min(dx, imageBounds.right - cropRegion.right));
            float moveY = Math.max(imageBounds.top - cropRegion.top, Math.min(dy, imageBounds.bottom - cropRegion.bottom));
            cropRegion.offset(moveX, moveY);
        } else if (hit != HIT_NONE) {
            // Each edge is held MIN_SIZE from the opposite edge and inside imageBounds. With left
            // 10, right 110 and dx +80, left stops at 60, keeping a width of 50.
            if ((hit & EDGE_LEFT) != 0) cropRegion.left = Math.max(imageBounds.left, Math.min(cropRegion.left + dx, cropRegion.right - MIN_SIZE));
            if ((hit & EDGE_RIGHT) != 0) cropRegion.right = Math.min(imageBounds.right, Math.max(cropRegion.right + dx, cropRegion.left + MIN_SIZE));
            if ((hit & EDGE_TOP) != 0) cropRegion.top = Math.max(imageBounds.top, Math.min(cropRegion.top + dy, cropRegion.bottom - MIN_SIZE));
            if ((hit & EDGE_BOTTOM) != 0) cropRegion.bottom = Math.min(imageBounds.bottom, Math.max(cropRegion.bottom + dy, cropRegion.top + MIN_SIZE));
        }
        host.invalidate();
    }
}
