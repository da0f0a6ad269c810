/*
 * Keeps a window of attached child views over the adapter's rows and shifts it by a scroll
 * position in pixels. Drags add to nextX, and flings drive a Scroller whose position is read into
 * nextX; each change requests a layout. onLayout clamps nextX to 0..maxX, drops rows that left the
 * screen, fills gaps from the adapter, places the children and stores nextX as currentX. Views
 * taken off either end are queued and passed back to the adapter as convert views.
 */
package com.mivafen.app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * AdapterView that lays its rows out side by side and scrolls them sideways by drag and fling.
 * Only the rows on screen are attached; rows scrolled off are handed back as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * leftViewIndex is the adapter position just left of the first child (-1 while row 0 is
     * attached) and rightViewIndex the position just right of the last. displayOffset is the first
     * child's left edge. currentX is the scroll position last laid out, nextX the one wanted, and
     * maxX the largest allowed, left at Integer.MAX_VALUE until the last row has been added.
     */
    private int leftViewIndex, rightViewIndex, displayOffset, currentX, nextX, maxX;
    private boolean dataChanged;
    private final Scroller scroller;
    private final GestureDetector gesture;
    /**
     * poll returns null when the queue is empty, so the adapter then has no view to reuse.
     */
    private final Queue<View> removedViews = new LinkedList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position: onLayout drops every child but restores nextX
            // from currentX.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data drops every child and scrolls back to the start.
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops a running fling; returning true lets the detector see the
                // rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it scrolls the
                // content left; onLayout clamps the result.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The Scroller works in scroll position, so the velocity is negated, and its
                // 0..maxX range keeps the fling inside the content.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child i is adapter row leftViewIndex + 1 + i; e.g. with leftViewIndex 2,
                        // the child at i = 2 is row 5.
                        int position = leftViewIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
        initView();
    }

    private void initView() {
        // -1 means no row lies left of the first child, so filling to the left stops there.
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        // reset drops the old adapter's views and scrolls back to the start.
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Selection is not kept; the strip always starts at its first row. */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector is called before the || is tested, so it sees every event and a drag that
        // starts on a child still scrolls the strip.
        return gesture.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // After a data change, currentX becomes 0 and nextX the old position. This pass then adds
        // rows from row 0 until the old view is covered and shifts them left by that amount, and
        // the final removal drops the rows still left of the screen.
        if (dataChanged) {
            int oldX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldX;
            dataChanged = false;
        }
        // computeScrollOffset is true while a fling runs and updates its current x.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Stopping the Scroller at either end ends a fling there instead of letting it push
        // further.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // Positive dx moves the children right. E.g. currentX 100 and nextX 130 give dx -30, so
        // every child shifts 30 px left.
        int dx = currentX - nextX;
        // Rows that will be fully off screen after the shift are dropped before filling, so their
        // views can be reused for the new rows.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        // A second pass with dx 0 drops anything left fully outside, now that the positions are
        // final.
        removeNonVisibleItems(0);
        currentX = nextX;
        // While a fling is unfinished, another layout is posted, and that layout advances the
        // animation.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Index -1 appends and 0 prepends. A positive width or height is measured exactly; otherwise
     * the width is at most this view's width, and the height is exactly this view's height for
     * MATCH_PARENT or at most it for anything else.
     */
    private void addAndMeasureChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getHeight(), params.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
    }

    /**
     * Appends rows while the right edge, moved by dx, falls short of the width, then prepends rows
     * while the left edge, moved by dx, is still right of zero. Adding the last row fixes maxX as
     * currentX plus the right edge minus the width, floored at 0; e.g. rows ending at 1500 px in a
     * 1080 px view at currentX 0 give 420. Prepending lowers displayOffset by each new row's width
     * so the older children keep their places.
     */
    private void fillList(int dx) {
        View last = getChildAt(getChildCount() - 1);
        int edge = last != null ? last.getRight() : 0;
        while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                maxX = Math.max(currentX + edge - getWidth(), 0);
            }
            rightViewIndex++;
        }
        View first = getChildAt(0);
        edge = first != null ? first.getLeft() : 0;
        while (edge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            edge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * Children whose right edge, moved by dx, is at or left of zero go first, each adding its
     * width to displayOffset so the next child keeps its place. Then children starting at or
     * beyond the width go. Each removed view is queued for reuse.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays the children end to end from the shifted displayOffset, each with its top at 0 and at
     * its measured size.
     */
    private void positionItems(int dx) {
        displayOffset += dx;
        int left = displayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }
}
