/*
 * Lays out adapter items in one horizontal row and scrolls it by touch. Any data change rebuilds
 * every child through fillItems, and the following layout pass measures the children and places
 * them side by side. That layout also sets maxScroll, which bounds the drag scrolling. trackTouch
 * keeps the drag state shared by the intercept and touch handlers.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: every adapter item is laid out left to right at its measured width, and the
 * row scrolls by dragging. A tap on an item reaches the OnItemClickListener.
 */
public class HListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;
    private int maxScroll;

    /**
     * Both a change and an invalidation rebuild the whole row from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter)
    {
        // The old adapter is unregistered so that its later changes no longer rebuild this row.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        adapter.registerDataSetObserver(observer);
        // A new adapter starts scrolled to the far left.
        scrollTo(0, 0);
        fillItems();
    }

    @Override
    public View getSelectedView()
    {
        // The row keeps no selection, so there is no selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position)
    {
    }

    private void fillItems()
    {
        // Every child is removed and rebuilt with a null convertView, so no views are reused
        // between fills.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Forwards the tap to the OnItemClickListener with the item's position and
                    // adapter id.
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            // addViewInLayout skips a layout request for each child; a single request follows the
            // loop.
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int vPadding = getPaddingTop() + getPaddingBottom();
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Width is UNSPECIFIED, so each child takes its natural width. Height follows the
            // parent's spec minus the vertical padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
            w += child.getMeasuredWidth();
            h = Math.max(h, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + vPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, children totalling 1000 px in a 720 px wide view with no padding give
        // maxScroll 280.
        maxScroll = Math.max(0, x + getPaddingRight() - (r - l));
        // When the content shrinks, the current scroll is pulled back inside the new limit.
        scrollTo(Math.min(getScrollX(), maxScroll), 0);
    }

    // Taps go to the items; once a touch moves past the slop, the row takes it and scrolls.
    private void trackTouch(MotionEvent ev)
    {
        float x = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            dragging = false;
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the finger moves past the slop, dragging stays true until the next ACTION_DOWN.
            if (Math.abs(x - downX) > touchSlop) dragging = true;
            // The row scrolls by the finger's movement since the last event. For example, moving
            // from 300 to 280 raises scrollX by 20, clamped to the range 0 to maxScroll.
            if (dragging) scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastX - x))), 0);
        }
        lastX = x;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        trackTouch(ev);
        // Returning true takes the gesture from the child, so the child's click does not fire
        // after a drag.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        trackTouch(ev);
        // All events are consumed so that later MOVE events keep arriving here.
        return true;
    }
}
