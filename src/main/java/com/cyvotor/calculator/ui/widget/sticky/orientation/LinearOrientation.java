/*
 * Answers layout queries by reading the RecyclerView's LinearLayoutManager and fails fast for any
 * other layout manager. getFirstVisiblePosition returns the manager's orientation value (0
 * horizontal, 1 vertical), and isReverseLayout returns its reverse flag.
 */
package com.cyvotor.calculator.ui.widget.sticky.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearOrientation implements StickyOrientation {

  @Override
  public int getFirstVisiblePosition(RecyclerView recyclerView) {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

    checkLayoutManager(layoutManager);

    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
    return linearLayoutManager.getOrientation();
  }

  @Override
  public boolean isReverseLayout(RecyclerView recyclerView) {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

    checkLayoutManager(layoutManager);

    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
    return linearLayoutManager.getReverseLayout();
  }

  /**
   * A null layout manager also fails instanceof and throws, while subclasses such as
   * GridLayoutManager pass.
   */
  private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
    if (!(layoutManager instanceof LinearLayoutManager)) {
      throw new IllegalStateException(
          "StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
    }
  }
}
