/*
 * Shows a bottom-anchored, full-width dialog holding a paged list of mail apps with a page
 * indicator, and reports the app the user taps. The constructor sets up the window and injects the
 * view fields, then builds the pager adapter, links the indicator and loads the data from
 * FeedbackHelper. A single OnFeedbackSelectedListener receives the tapped FeedbackItem, and the
 * dialog stays open after a tap unless that listener closes it.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ui.animation.PageIndicatorStyle;
import com.cyvotor.calculator.ui.adapter.FeedbackPagerAdapter;
import com.cyvotor.calculator.ui.widget.PageIndicator;
import com.cyvotor.calculator.util.injection.InjectView;
import com.cyvotor.calculator.util.injection.ViewInjector;
import com.cyvotor.calculator.work.FeedbackHelper;
import com.cyvotor.calculator.work.model.FeedbackItem;

public class FeedbackDialog extends Dialog {
    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    @InjectView(R.id.indicator)
    PageIndicator indicator;
    private FeedbackPagerAdapter adapter;
    private OnFeedbackSelectedListener listener;

    public interface OnFeedbackSelectedListener {
        void onFeedbackSelected(FeedbackItem item);
    }

    public FeedbackDialog(Context context) {
        super(context, R.style.Dialog);
        initViews();
    }

    /**
     * Only one listener is held; each call replaces the previous one, and passing null stops
     * reporting.
     */
    public void setOnFeedbackSelectedListener(OnFeedbackSelectedListener l) {
        if(listener != null) {
            listener = null;
        }
        listener = l;
    }

    private void initViews(){
        Window window = getWindow();

        // requestFeature has to run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        // Fills the @InjectView fields from the inflated layout; initViewPager uses them, so it
        // must run after this.
        ViewInjector.inject(this);
        // Full-width window anchored to the bottom with a transparent background
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViewPager();
    }

    private void initViewPager() {
        // The click handler reads the listener field when a tap happens, not when it is created,
        // so a listener set after construction still receives taps.
        if (adapter == null) {
            adapter = new FeedbackPagerAdapter(getContext());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is taken by position from the adapter of the clicked list, then
                    // cast to FeedbackItem.
                    FeedbackItem item = (FeedbackItem) parent.getAdapter().getItem(position);
                    if (listener != null) {
                        listener.onFeedbackSelected(item);
                    }
                }
            });
        }

        viewPager.setAdapter(adapter);

        indicator.setIndicatorEnabled(true)
                .setIndicatorStyle(PageIndicatorStyle.class)
                .setViewPager(viewPager);

        // Data is loaded after the pager and indicator are linked, and refresh() then updates the
        // indicator to the loaded pages.
        adapter.setData(FeedbackHelper.getInstance().getMailApps());
        indicator.refresh();
    }
}
