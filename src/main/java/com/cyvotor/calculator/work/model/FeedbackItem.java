/*
 * Plain field holder whose packageName and activityName together name the app's component.
 */
package com.cyvotor.calculator.work.model;

import android.graphics.drawable.Drawable;

/**
 * A mail app that can send the feedback.
 */
public class FeedbackItem {
    public String label;
    public Drawable icon;
    public String packageName;
    public String activityName;
    public boolean selected;
    public boolean recommended;
}
