/*
 * Splits a list of feedback items into pages of eight and shows each page in the pager as a
 * four-column GridView of icon and label. setData rebuilds the pages and notifies the pager.
 * instantiateItem builds a fresh grid for each page, with its own BaseAdapter over that page, and
 * hands it the one shared item click listener.
 */
package com.cyvotor.calculator.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.FeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail apps in pages of eight, each page a grid of icon and name.
 */
public class FeedbackPagerAdapter extends PagerAdapter {
    /**
     * With four columns, a full page of eight fills two rows.
     */
    private static final int PAGE_SIZE = 8;

    private final Context context;
    private final List<List<FeedbackItem>> pages = new ArrayList<>();
    /**
     * This is read when a page's grid is built, so grids built earlier keep the listener they were
     * given.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public FeedbackPagerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setData(List<FeedbackItem> items) {
        pages.clear();
        for (int start = 0; start < items.size(); start += PAGE_SIZE) {
            // Each slice is copied into its own list; 11 items give pages of 8 and 3, and an empty
            // list gives no pages at all.
            pages.add(new ArrayList<>(items.subList(start, Math.min(items.size(), start + PAGE_SIZE))));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the grid itself, so a view matches only
        // itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final List<FeedbackItem> page = pages.get(position);
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        // The position the click listener receives counts within this page, not within the whole
        // item list; getItemId gives the same in-page index.
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public FeedbackItem getItem(int index) {
                return page.get(index);
            }

            @Override
            public long getItemId(int index) {
                return index;
            }

            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one, and sets its icon and label
                // anew either way.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.item_feedback_app, parent, false);
                ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(page.get(index).icon);
                ((TextView) view.findViewById(R.id.tv_label)).setText(page.get(index).label);
                return view;
            }
        });
        grid.setOnItemClickListener(itemClickListener);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This undoes the addView of instantiateItem, since the object is the grid.
        container.removeView((View) object);
    }
}
