package com.cyvotor.calculator;

/**
 * The declare-styleables of res/values/attrs.xml, as the widgets read them.
 */
public class CalcAttrs {
    public static class Styleable {
        public static final int[] InputTextView = R.styleable.InputTextView;
        public static final int[] CustomUnitView = R.styleable.CustomUnitView;
        public static final int[] CameraView = R.styleable.CameraView;
    }
}
