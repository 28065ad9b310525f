/*
 * A MathView that, outside the layout editor preview, allows pinch zoom, hides the on-screen zoom
 * buttons and selects engine 0.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.github.kexanie.library.MathView;

public class MathFormulaView extends MathView {
    public MathFormulaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setup(context);
        }
    }

    private void setup(Context context) {
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        setEngine(0);
    }
}
