/*
 * Queries a RecyclerView's layout manager for orientation and reverse layout, for sticky headers.
 */
package com.cyvotor.calculator.ui.widget.sticky.orientation;

import android.support.v7.widget.RecyclerView;

public interface StickyOrientation {

  int getFirstVisiblePosition(RecyclerView recyclerView);

  boolean isReverseLayout(RecyclerView recyclerView);
}
