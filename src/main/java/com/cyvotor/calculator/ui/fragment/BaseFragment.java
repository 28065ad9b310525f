/*
 * Gives tab fragments a layout hook, a view-ready hook and a "shown again" hook. It also forwards
 * lifecycle events to registered LifecycleCallback tasks. onResume, onPause, onStop and onDestroy
 * send events 0 to 3, and onDestroyView sends its own dispatch. After destroy the task list is
 * cleared. onVisibleAgain runs on a later resume or on a visibility hint while resumed, but not on
 * the first showing.
 */
package com.cyvotor.calculator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotor.calculator.ui.lifecycle.LifecycleCallback;
import com.cyvotor.calculator.ui.lifecycle.LifecycleDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tab fragments: inflates the layout of getLayoutId and hands the view over to
 * onViewCreated(view, savedInstanceState, arguments). Subclasses may name the two hooks
 * getLayoutResId and initView(view, arguments, savedInstanceState) instead. onVisibleAgain runs
 * when the tab shows again after it was left or paused.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * False until the fragment is first shown; after that, each showing counts as shown again.
     */
    private boolean shownBefore;
    /**
     * A copy-on-write list, so tasks can be added while a dispatch walks it without a
     * ConcurrentModificationException.
     */
    private final List<LifecycleCallback> tasks = new CopyOnWriteArrayList<>();

    /**
     * The task follows the fragment's lifecycle from now on.
     */
    public void addTask(LifecycleCallback task) {
        tasks.add(task);
    }

    /**
     * A new dispatcher is built for each event over the shared task list.
     */
    private LifecycleDispatcher dispatcher() {
        return new LifecycleDispatcher(tasks);
    }

    /**
     * Added to a running activity that is not finishing.
     */
    public boolean isActive() {
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Runs when the fragment leaves the foreground: what the preview holds can be let go.
     */
    public void onPreviewReady() {
    }

    /**
     * Subclasses override one of the two layout methods; the default 0 gives no layout to inflate.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    public void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments) {
        initView(view, arguments, savedInstanceState);
    }

    public void initView(View rootView, Bundle args, Bundle savedInstanceState) {
    }

    public void onVisibleAgain() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bridges the framework callback to the three-argument hook, which by default calls
        // initView with arguments and state in the other order.
        onViewCreated(view, savedInstanceState, getArguments());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Responds to a pager making this tab visible, but only once the fragment is resumed;
        // onResume covers the other order.
        if (isVisibleToUser && isResumed()) {
            showAgain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatcher().dispatchEvent(0);
        if (getUserVisibleHint()) {
            showAgain();
        }
    }

    @Override
    public void onPause() {
        dispatcher().dispatchEvent(1);
        // Runs on every pause, after the tasks have seen the pause event and before the framework
        // pause.
        onPreviewReady();
        super.onPause();
    }

    @Override
    public void onStop() {
        dispatcher().dispatchEvent(2);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        dispatcher().dispatchDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        dispatcher().dispatchEvent(3);
        // Cleared after the destroy event, so no task gets events from a later instance of the
        // lifecycle.
        tasks.clear();
        super.onDestroy();
    }

    private void showAgain() {
        // The first showing only sets the flag. A later resume with the visible hint, or the hint
        // while resumed, calls onVisibleAgain.
        if (shownBefore) {
            onVisibleAgain();
        }
        shownBefore = true;
    }
}
