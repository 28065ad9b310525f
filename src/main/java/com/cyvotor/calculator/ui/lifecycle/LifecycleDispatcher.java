/*
 * Forwards lifecycle events to a fixed list of LifecycleCallback objects, calling them in list
 * order. Attach, view creation and create each have their own method; the remaining events go
 * through dispatchEvent with an integer code.
 */
package com.cyvotor.calculator.ui.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于分发lifecycle的一些事件
 */

public class LifecycleDispatcher {
    private final List<LifecycleCallback> callbacks;

    public LifecycleDispatcher(List<LifecycleCallback> callbacks) {
        if (callbacks == null) {
            // A null list gives an empty list, so every dispatch loops zero times.
            this.callbacks = Collections.emptyList();
        } else {
            // Copied here, so adding to or removing from the caller's list later has no effect.
            this.callbacks = new ArrayList<>(callbacks);
        }
    }

    public void dispatchAttach(Context context) {
        for (LifecycleCallback callback : callbacks) {
            // For a non-null element this check is always true; a null element fails it and is
            // skipped.
            if (callback instanceof LifecycleCallback) {
                callback.onAttach(context);
            }
        }
    }

    public void dispatchViewCreated(View view, Bundle savedInstanceState, Bundle arguments) {
        for (LifecycleCallback callback : callbacks) {
            if (callback instanceof LifecycleCallback) {
                callback.onViewCreated(view, savedInstanceState, arguments);
            }
        }
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        for (LifecycleCallback callback : callbacks) {
            if (callback instanceof LifecycleCallback) {
                callback.onCreate(savedInstanceState);
            }
        }
    }

    public void dispatchDestroyView() {
        // Code 4 maps to onDestroyView in dispatchEvent.
        dispatchEvent(4);
    }

    /**
     * Codes: 0 resume, 1 pause, 2 stop, 3 destroy, 4 destroy view. Any other value calls nothing.
     * There is no null check here, unlike the three methods above.
     */
    public void dispatchEvent(int event) {
        for (LifecycleCallback callback : callbacks) {
            switch (event) {
                case 0:
                    callback.onResume();
                    break;
                case 1:
                    callback.onPause();
                    break;
                case 2:
                    callback.onStop();
                    break;
                case 3:
                    callback.onDestroy();
                    break;
                case 4:
                    callback.onDestroyView();
            }
        }

    }
}
