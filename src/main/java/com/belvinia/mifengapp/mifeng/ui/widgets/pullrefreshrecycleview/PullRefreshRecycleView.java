/*
 * A RecyclerView subclass whose one- and two-argument constructors chain into the three-argument
 * one, so every inflation path registers the same scroll listener; that listener passes
 * scroll-state and scroll-offset callbacks to the base listener and adds nothing else.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.pullrefreshrecycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullRefreshRecycleView extends RecyclerView {

    public PullRefreshRecycleView(Context context) {
        this(context, null);
    }

    public PullRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors supply a default style of 0, and attrs may be null when the view is
     * built from code.
     */
    public PullRefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

}
