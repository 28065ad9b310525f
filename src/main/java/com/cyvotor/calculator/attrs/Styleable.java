package com.cyvotor.calculator.attrs;

import com.cyvotor.calculator.R;

/**
 * The declare-styleables of res/values/attrs.xml, as the widgets read them.
 */
public class Styleable {
    public static final int[] ResizingEditText = R.styleable.ResizingEditText;
}
