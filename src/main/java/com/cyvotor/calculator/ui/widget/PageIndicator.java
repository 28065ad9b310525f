/*
 * Draws a row of dots centred in the view, one per adapter page of the attached ViewPager, and
 * asks the style to mark the current page. Page changes only trigger a redraw. Visibility is set
 * only by refresh, which the owner calls after enabling the indicator or changing the pages.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cyvotor.calculator.ui.animation.PageIndicatorStyle;

/**
 * One dot per page of a ViewPager, the current one marked; hidden for a single page or when not
 * enabled.
 */
public class PageIndicator extends View {
    private ViewPager viewPager;
    private PageIndicatorStyle style = new PageIndicatorStyle();
    private boolean enabled;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator setIndicatorEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * The class needs a no-argument constructor. Reflection failures become
     * IllegalArgumentException, while a class that is not a PageIndicatorStyle fails the cast with
     * ClassCastException.
     */
    public PageIndicator setIndicatorStyle(Class<?> styleClass) {
        try {
            style = (PageIndicatorStyle) styleClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages, so the loop in onDraw runs, and reads
        // viewPager, only when both exist.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    public void refresh() {
        setVisibility(enabled && getPageCount() > 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // Centres the dots: a width of 200, three pages and a spacing of 20 give a start of 80 and
        // dots at 80, 100 and 120.
        float start = (getWidth() - (count - 1) * style.spacing) / 2f;
        for (int i = 0; i < count; i++) {
            style.drawDot(canvas, start + i * style.spacing, getHeight() / 2f, i == viewPager.getCurrentItem());
        }
    }
}
