/*
 * Supplies what the sticky header decoration needs: a group id per position, which is compared
 * between neighbours to find where groups start, and a holder that the decoration creates and
 * binds for a position's header.
 */
package com.cyvotor.calculator.ui.widget.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The headers of a list: one header id per item position (items of one group share it), and the
 * view holder that shows a group's header.
 */
public interface StickyAdapter<VH extends RecyclerView.ViewHolder> {
    long getItemId(int position);

    VH onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(VH holder, int position);
}
