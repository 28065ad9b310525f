/*
 * Supplies sticky header views, keeping one created, measured and laid-out ViewHolder per header
 * id. Each call looks up the holder by the adapter's id for the position and builds it on a miss.
 * It then binds the holder to the current position and returns its itemView.
 */
package com.cyvotor.calculator.ui.widget.sticky.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotor.calculator.ui.widget.sticky.StickyAdapter;
import com.cyvotor.calculator.ui.widget.sticky.orientation.StickyOrientation;

public class CachingHeaderViewProvider implements HeaderViewProvider {
  private final StickyAdapter adapter;
  private final StickyOrientation orientation;
  private final LongSparseArray<RecyclerView.ViewHolder> headerCache = new LongSparseArray<>();

  public CachingHeaderViewProvider(StickyAdapter adapter, StickyOrientation orientation) {
    this.adapter = adapter;
    this.orientation = orientation;
  }

  @Override
  public View getHeaderView(RecyclerView recyclerView, int position) {
    // Positions that share an id share one holder and one measured size.
    long headerId = adapter.getItemId(position);
    RecyclerView.ViewHolder layoutParams = headerCache.get(headerId);

    if (layoutParams == null) {
      layoutParams = adapter.onCreateViewHolder(recyclerView);
      View view = layoutParams.itemView;

      // The getChildMeasureSpec calls below read the layout params' width and height, so a view
      // without params gets WRAP_CONTENT first.
      if (view.getLayoutParams() == null) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      int widthSpec;
      int heightSpec;

      // Value 1 (vertical with LinearOrientation) fixes the width to the list and leaves the
      // height free; any other value does the reverse.
      if (orientation.getFirstVisiblePosition(recyclerView) == 1) {
        widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
      } else {
        widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY);
      }

      // Padding is subtracted first. A 1080-pixel EXACTLY width with 16 pixels of padding on each
      // side and WRAP_CONTENT gives AT_MOST 1048.
      int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
          recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), view.getLayoutParams().width);
      int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
          recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), view.getLayoutParams().height);

      view.measure(childWidth, childHeight);
      // The view is laid out at 0,0, so the caller places it, for example by translating the
      // canvas.
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
      headerCache.put(headerId, layoutParams);
    }

    // Binding runs on every call; measuring only on the first.
    adapter.onBindViewHolder(layoutParams, position);
    return layoutParams.itemView;
  }
}
