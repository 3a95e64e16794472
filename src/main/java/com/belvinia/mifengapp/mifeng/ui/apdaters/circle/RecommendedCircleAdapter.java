/*
 * Lists recommended circles in a list view, each drawn by a RecommendedCircleViewHolder. A tap on
 * a row's add button is passed to an action listener together with that row's circle.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.ui.RecommendedCircleViewHolder;
import com.belvinia.mifengapp.mifeng.ui.discover.RecommendedCirclesFragment;

import java.util.ArrayList;
import java.util.List;

public class RecommendedCircleAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendedCircle> circles;
    private RecommendedCirclesFragment.OnCircleActionListener listener;

    public RecommendedCircleAdapter(Context context) {
        this.context = context;
        circles = new ArrayList<>();
    }

    public void setCircles(List<RecommendedCircle> circles) {
        // The list is kept as given. Null is allowed because getCount then reports no rows.
        this.circles = circles;
        notifyDataSetChanged();
    }

    public int getCount() {
        return circles != null ? circles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getCircle(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        RecommendedCircleViewHolder holder;
        // The holder is kept in the row's tag so a recycled row does not build its views again.
        if (view == null) {
            holder = new RecommendedCircleViewHolder(context, false);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            holder = (RecommendedCircleViewHolder) view.getTag();
        }
        final RecommendedCircle circle = getCircle(i);
        // A null entry leaves the row as it was, skipping both binding and the click handler.
        if (circle != null) {
            holder.bind(circle);
            // The handler is replaced on every bind so it captures this position's circle. The
            // listener is fetched at tap time, so setting it after binding still works.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onCircleAction(circle);
                    }
                }
            });
        }
        return view;
    }

    public RecommendedCircle getCircle(int i) {
        return this.circles.get(i);
    }

    public RecommendedCirclesFragment.OnCircleActionListener getListener() {
        return listener;
    }

    public void setListener(RecommendedCirclesFragment.OnCircleActionListener listener) {
        this.listener = listener;
    }
}
