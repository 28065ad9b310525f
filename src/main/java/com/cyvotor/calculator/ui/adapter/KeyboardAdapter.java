/*
 * Wraps a single KeyboardLinearView as the only item of a RecyclerView adapter. The view is built
 * entirely in onCreateViewHolder: the key layout is chosen by keyboardType, and each key selection
 * is forwarded to the OnKeyClickListener given at construction. onBindViewHolder has nothing to
 * bind, since the one item never changes.
 */
package com.cyvotor.calculator.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;

/**
 * The keypad of the converter screens in a RecyclerView: its one item is the whole grid of the
 * keypad type (1: KeyLayouts.extendedLayout()), filling the list.
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.GridHolder> {
    public interface OnKeyClickListener {
        void onKeyClick(View view, CalcKey key);
    }

    private final Context context;
    private final OnKeyClickListener listener;
    /**
     * Any value other than 1 selects KeyLayouts.numpadLayout().
     */
    private final int keyboardType;

    public KeyboardAdapter(Context context, OnKeyClickListener listener, int keyboardType) {
        this.context = context;
        this.listener = listener;
        this.keyboardType = keyboardType;
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        KeyboardLinearView grid = new KeyboardLinearView(context);
        // MATCH_PARENT in both directions makes the one item take the RecyclerView's full size.
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        KeyboardLinearView.KeyboardAdapter keys = new KeyboardLinearView.KeyboardAdapter(
                keyboardType == 1 ? KeyLayouts.extendedLayout() : KeyLayouts.numpadLayout(), context);
        keys.setListener(new KeyboardLinearView.OnKeyListener() {
            @Override
            public void onKeySelected(View view, CalcKey key) {
                // listener is called without a null check, so the constructor must receive one or
                // a key press throws.
                listener.onKeyClick(view, key);
            }
        });
        grid.setAdapter(keys);
        return new GridHolder(grid);
    }

    @Override
    public void onBindViewHolder(@NonNull GridHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        GridHolder(View itemView) {
            super(itemView);
        }
    }
}
