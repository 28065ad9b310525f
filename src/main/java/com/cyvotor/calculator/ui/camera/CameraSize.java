/*
 * A width and height pair ordered by pixel area, so the largest camera size can be picked.
 */
package com.cyvotor.calculator.ui.camera;

/**
 * A size the camera offers for preview or pictures, ordered by area.
 */
public class CameraSize implements Comparable<CameraSize> {
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(CameraSize other) {
        // Sizes of equal area compare as equal: 1600x1200 and 1200x1600 tie at 1,920,000.
        return Integer.compare(width * height, other.width * other.height);
    }
}
