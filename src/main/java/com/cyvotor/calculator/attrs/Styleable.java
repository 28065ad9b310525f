package com.cyvotor.calculator.attrs;

import com.cyvotor.calculator.R;

/**
 * The declare-styleables of res/values/attrs.xml, as the widgets read them.
 */
public class Styleable {
    public static final int[] ResizingEditText = R.styleable.ResizingEditText;
    public static final int[] RotateCircleView = R.styleable.RotateCircleView;
    public static final int[] ProgressPartCircleView = R.styleable.ProgressPartCircleView;
}
