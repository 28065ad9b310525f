/*
 * Lays out and draws group headers for a RecyclerView from a StickyAdapter's ids; a position
 * starts a group when its id differs from the one before it. getItemOffsets reserves a gap of
 * header height above each group's first item, and onDrawOver paints headers into those gaps. The
 * header for the top visible child is the exception: it is held at the top padding. Header views
 * come from the header provider, and the drawer paints each one inside the rect it is given.
 */
package com.cyvotor.calculator.ui.widget.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotor.calculator.ui.widget.sticky.draw.StickyHeaderDrawer;
import com.cyvotor.calculator.ui.widget.sticky.header.CachingHeaderViewProvider;
import com.cyvotor.calculator.ui.widget.sticky.orientation.LinearOrientation;

/**
 * Puts each group's header above its first item and keeps the top group's header pinned to the
 * top of a vertical list until the next header pushes it out.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyAdapter adapter;
    private final CachingHeaderViewProvider headerProvider;
    private final StickyHeaderDrawer drawer;

    public StickyHeaderDecoration(StickyAdapter adapter) {
        LinearOrientation orientation = new LinearOrientation();
        this.adapter = adapter;
        this.headerProvider = new CachingHeaderViewProvider(adapter, orientation);
        this.drawer = new StickyHeaderDrawer(orientation);
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getItemId(position) != adapter.getItemId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // Only the top is reserved, and it equals the header view's height, so the header fits
            // exactly in this gap.
            outRect.top = headerProvider.getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int pinnedTop = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, even in the middle of a group, because
            // it carries the pinned one; later children get one only where a group starts.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = headerProvider.getHeaderView(parent, position);
            // For a later group start this is just the gap above the child; for the first child it
            // pins to the padding once that gap scrolls above it.
            int top = Math.max(pinnedTop, child.getTop() - header.getHeight());
            if (i == 0) {
                // The pinned header moves up when the next group's header reaches it.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)) {
                        // The next header sits at next.getTop() minus one height, so the pinned
                        // header must end one height above that; with a height of 40 and a next
                        // top of 100, top is clamped to 20.
                        top = Math.min(top, next.getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            drawer.drawHeader(parent, canvas, header, new Rect(parent.getPaddingLeft(), top,
                    parent.getPaddingLeft() + header.getWidth(), top + header.getHeight()));
        }
    }
}
