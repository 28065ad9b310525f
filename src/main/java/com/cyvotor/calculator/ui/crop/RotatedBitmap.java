/*
 * Pairs a bitmap with a rotation angle in degrees and derives the size the rotated image occupies,
 * plus a Matrix that draws the bitmap turned about its centre so the result fits a box starting at
 * the origin. The rotated width and height swap the bitmap's sides for odd multiples of 90, and
 * getMatrix relies on them.
 */
package com.cyvotor.calculator.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;
    public RotatedBitmap(Bitmap bitmap, int rotaion) {
        this.bitmap = bitmap;
        // Only the constructor reduces the angle modulo 360, so 450 is stored as 90; setRotation
        // keeps whatever it is given.
        this.rotation = rotaion%360;
    }
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap == null || rotation == 0) {
            return matrix;
        }
        // Centre goes to the origin, is rotated, then moves to the centre of the rotated box; a
        // 100x50 bitmap at 90 degrees ends inside 0..50 by 0..100.
        matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
        matrix.postRotate(rotation);
        matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        return matrix;
    }
    public boolean isSideways() {
        // Integer division: 90, 270 and -90 give odd quotients and count as sideways, while 45
        // gives 0 and does not.
        return (rotation / 90) % 2 != 0;
    }
    public int getRotatedHeight() {
        if (bitmap == null) return 0;
        if(isSideways()){
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }
    public int getRotatedWidth() {
        if (bitmap == null) return 0;
        if(isSideways()){
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
