// Stand-in for the HeaderRecycle library (taro, com.taro.headerrecycle): HeaderGridLayoutManager, a grid where header rows take the whole width.
package com.taro.headerrecycle.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.taro.headerrecycle.adapter.HeaderRecycleAdapter;

public class HeaderGridLayoutManager extends GridLayoutManager {

    public HeaderGridLayoutManager(Context context, final int spanCount, final HeaderRecycleAdapter<?, ?> adapter) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderItem(position) ? spanCount : 1;
            }
        });
    }
}
