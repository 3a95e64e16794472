/*
 * Sizes a grid RecyclerView to the full extent of its content by measuring items through the
 * recycler and adding up one item per row or column. onMeasure asks measureChild about each
 * position. measureChild fills a shared two-slot array with that item's width and height, margins
 * included, then hands the view back to the recycler.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Reused output buffer: index 0 holds the last measured width and index 1 the last height.
     * Each successful measureChild call overwrites both.
     */
    private int[] mMeasuredDimension = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        // Only the first item of each span group adds to the stacked dimension, so every row or
        // column is sized like that item. For example, 7 items with span 3 count items 0, 3 and 6,
        // giving three rows; the cross dimension comes from item 0 alone.
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            // 0 is the horizontal orientation
            if (getOrientation() == 0) {
                if (i % span == 0) {
                    width = width + mMeasuredDimension[0];
                }
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + mMeasuredDimension[1];
                }
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // The cases fall through with no break. EXACTLY replaces the computed size with the
        // parent's size, while AT_MOST and UNSPECIFIED keep the summed value.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        // A position at or beyond the item count is ignored, and the buffer keeps its previous
        // values.
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    view.measure(ViewGroup.getChildMeasureSpec(widthSpec,getPaddingLeft() +getPaddingRight(), lp.width),
                            ViewGroup.getChildMeasureSpec(heightSpec,getPaddingTop() + getPaddingBottom(), lp.height));

                    measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin + 40;

                    // Handing the view back lets the recycler reuse it for the real layout pass.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                // Any exception while fetching or measuring the view is printed and swallowed, so
                // that position leaves the previous buffer values in place.
                e.printStackTrace();
            }
        }
    }
}
