package com.cyvotor.calculator;

/**
 * The declare-styleables of res/values/attrs.xml, as the widgets read them.
 */
public class AppResources {
    public static class Styleable {
        public static final int[] RatingBarView = R.styleable.RatingBarView;
    }
}
