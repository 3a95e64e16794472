/*
 * Shows circles in a list view, one name per row, from a list that setCircles can swap at any
 * time. Each row reuses the recycled view when one is given and writes the circle's name into it.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

import java.util.List;

public class CircleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<? extends Circle> circles;

    public CircleListAdapter(Context context, List<? extends Circle> circles) {
        this.circles = circles;
        inflater = LayoutInflater.from(context);
    }

    public void setCircles(List<? extends Circle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getItem(int i) {
        return getCircle(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = inflater.inflate(R.layout.circle_category_list_item, viewGroup, false);
        // The layout's root view must itself be a TextView, because the whole row is cast to one.
        TextView tv = (TextView) view;
        tv.setText(getCircle(i).getName());
        return view;
    }

    public Circle getCircle(int i) {
        return this.circles.get(i);
    }
}
