/*
 * Callback for an item click in a RecyclerView, with the view, holder, position and a code.
 */
package com.cyvotor.calculator.work.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position, int what);
}
