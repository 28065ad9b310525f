/*
 * Gives a fresh ArgbEvaluator for animating between two colours.
 */
package com.cyvotor.calculator.ui.animation;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

public class ColorEvaluator {
    /**
     * Blends two ARGB colours.
     */
    public static TypeEvaluator getArgbEvaluator() {
        return new ArgbEvaluator();
    }
}
