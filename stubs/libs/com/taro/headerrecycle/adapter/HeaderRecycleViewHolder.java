// Stand-in for the HeaderRecycle library (taro, com.taro.headerrecycle): HeaderRecycleViewHolder, a holder that finds and caches its child views by id.
package com.taro.headerrecycle.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class HeaderRecycleViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public HeaderRecycleViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public View getRootView() {
        return itemView;
    }
}
