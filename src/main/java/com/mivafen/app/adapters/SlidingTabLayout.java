/*
 * Builds one bold, centred TextView per pager page in a horizontal LinearLayout that this scroll
 * view wraps, and draws an indicator bar along the bottom. It installs its own listener on the
 * pager. Page scrolls update selectedPosition and selectionOffset, which scroll the strip and move
 * the bar, and page selection marks the chosen tab so its text takes the accent colour. The
 * listener given to setOnPageChangeListener then gets every event. setDistributeEvenly must come
 * before setViewPager, since tab widths are set when the tabs are built.
 */
package com.mivafen.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, a click selects the page, and a bar under
 * the selected tab follows the pager. Page events are passed on to the listener set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    /**
     * Both are in pixels, from 3 dp and 24 dp; titleOffset is the space left of the tab scrolled
     * to, so part of the previous tab stays in view.
     */
    private final int indicatorHeight, titleOffset;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean distributeEvenly;
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        titleOffset = (int) (24 * density);
        indicatorPaint.setColor(0xFF1E88E5);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        strip.removeAllViews();
        this.viewPager = viewPager;
        // This replaces any listener the pager had, so outside listeners go through
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // The first entry matches selected views and the empty set matches all others, so the
        // order of the entries matters.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF1E88E5, 0xFF333333});
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(colors);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Evenly distributed tabs get zero width and weight 1, sharing the strip equally;
            // otherwise each tab is as wide as its text and padding.
            strip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        select(viewPager.getCurrentItem(), 0);
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
    }

    private void select(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // x is the point the bar's left edge is heading for; e.g. offset 0.5 on a 200 px tab
            // at left 400 gives 500. Only page 0 with no offset scrolls to the very start.
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            scrollTo(position > 0 || offset > 0 ? x - titleOffset : 0, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = strip.getChildAt(selectedPosition + 1);
        if (selectionOffset > 0 && next != null) {
            // Between pages, the bar's edges are interpolated from the selected tab toward the
            // next by the offset, so the bar also stretches or shrinks when tab widths differ.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            select(position, positionOffset);
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the bar; only a selection that
            // arrives while idle is positioned here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                select(position, 0);
            }
            markSelected(position);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected knows whether scroll events are already moving the bar.
            scrollState = state;
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
