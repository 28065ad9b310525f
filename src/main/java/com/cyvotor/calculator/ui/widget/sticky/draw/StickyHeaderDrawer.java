/*
 * Paints a sticky header view onto a RecyclerView's canvas at a given position. The canvas is
 * clipped to the list's padded area when the layout manager clips to padding. The clip rectangle
 * is a reused field that each draw refills.
 */
package com.cyvotor.calculator.ui.widget.sticky.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotor.calculator.ui.widget.sticky.calculation.HeaderOffsetCalculator;
import com.cyvotor.calculator.ui.widget.sticky.orientation.StickyOrientation;

public class StickyHeaderDrawer {
  private final Rect headerBounds = new Rect();
  private final StickyOrientation orientation;
  private final HeaderOffsetCalculator offsetCalculator;

  private StickyHeaderDrawer(StickyOrientation orientation, HeaderOffsetCalculator offsetCalculator) {
    this.orientation = orientation;
    this.offsetCalculator = offsetCalculator;
  }

  public StickyHeaderDrawer(StickyOrientation orientation) {
    this(orientation, new HeaderOffsetCalculator());
  }

  public void drawHeader(RecyclerView rv, Canvas c, View header, Rect headerBoundsWithMargin) {

    // save and restore keep the clip and translation from leaking into later drawing on the same
    // canvas.
    c.save();

    RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
    // Clipping to the padded area applies only when the layout manager clips to padding.
    if (layoutManager.getClipToPadding()) {
      calculateHeaderBounds(headerBounds, rv, header);
      c.clipRect(headerBounds);
    }
    // Moves the origin so that a header laid out at 0,0 appears at the bounds' left and top.
    c.translate(headerBoundsWithMargin.left, headerBoundsWithMargin.top);
    header.draw(c);
    c.restore();
  }

  private void calculateHeaderBounds(Rect headerBounds, RecyclerView rv, View header) {
    offsetCalculator.calculateOffset(headerBounds, header);
    // With LinearOrientation this value is the layout manager's orientation, so 1 is
    // LinearLayoutManager.VERTICAL. The arguments read the calculator's right or bottom value
    // before set overwrites the rectangle.
    if (orientation.getFirstVisiblePosition(rv) == 1) {
      headerBounds.set(rv.getPaddingLeft(), rv.getPaddingTop(),
          rv.getWidth() - rv.getPaddingRight() - headerBounds.right,
          rv.getHeight() - rv.getPaddingBottom());
    } else {
      headerBounds.set(rv.getPaddingLeft(), rv.getPaddingTop(), rv.getWidth() - rv.getPaddingRight(),
          rv.getHeight() - rv.getPaddingBottom() - headerBounds.bottom);
    }
  }
}
