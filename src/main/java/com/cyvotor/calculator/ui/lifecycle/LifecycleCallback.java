package com.cyvotor.calculator.ui.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Only onViewCreated must be implemented. Every other hook defaults to doing nothing.
 */
public interface LifecycleCallback {
    void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments);

    default void onCreate2(Bundle savedInstanceState) {
    }

    default void onResume2() {
    }

    default void onPause2() {
    }

    default void onDestroy2() {
    }

    default void onAttach(Context context) {
    }

    default void onDestroyView() {
    }

    default void onStop2() {
    }
}
