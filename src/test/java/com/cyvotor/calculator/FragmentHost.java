/*
 * Hosts one fragment in a bare AppCompatActivity for Robolectric tests: open builds the activity,
 * themes it, creates it with any saved state, gives it a FrameLayout container, adds the fragment
 * synchronously, then moves the activity through start, resume and visible.
 */
package com.cyvotor.calculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Puts a tab fragment into a plain AppCompat activity and brings it to the front.
 */
public final class FragmentHost {
    private FragmentHost() {
    }

    public static ActivityController<AppCompatActivity> open(Fragment fragment, Bundle saved) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The AppCompat theme is set before create, because AppCompatActivity expects an AppCompat
        // theme while it is being created.
        activity.setTheme(R.style.AppTheme);
        controller.create(saved);
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.custom);
        activity.setContentView(root);
        // commitNow adds the fragment at once, before start runs, so its view exists when the
        // caller gets the controller.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        return controller.start().resume().visible();
    }
}
