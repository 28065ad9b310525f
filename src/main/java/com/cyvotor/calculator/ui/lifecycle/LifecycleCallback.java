/*
 * Lets a component receive lifecycle events such as attach, view creation, resume, pause, stop and
 * destroy. Only onViewCreated must be implemented; every other method defaults to doing nothing.
 */
package com.cyvotor.calculator.ui.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface LifecycleCallback {
    void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments);

    default void onCreate(Bundle savedInstanceState) {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onAttach(Context context) {
    }

    default void onDestroyView() {
    }

    default void onStop() {
    }
}
