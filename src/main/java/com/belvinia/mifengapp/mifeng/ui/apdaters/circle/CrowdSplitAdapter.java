/*
 * Shows circles as a list of buttons, each labelled with a circle's name, and reports the circle
 * behind a tapped button to a selection listener. The adapter is itself the click listener for
 * every button: binding stores the row's Circle in the button's tag, and onClick reads it back.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CrowdSplitAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Circle> circles;
    private CircleSelectListener listener;

    public CrowdSplitAdapter(Context context, CircleSelectListener listener) {
        this.context = context;
        this.listener = listener;
        circles = new ArrayList<>();
    }

    public void setCircles(List<Circle> circles) {
        // A null list is ignored, so the previous circles stay on screen.
        if (circles != null) {
            this.circles = circles;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int i) {
        return getCircle(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        Button btn;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.crowd_splits, viewGroup, false);
            btn = (Button) view.findViewById(R.id.crowd);
            // The row's tag caches its button, while the button's own tag holds the circle, so the
            // two uses never overwrite each other.
            view.setTag(btn);
        } else {
            btn = (Button) view.getTag();
        }
        btn.setText(getCircle(i).getName());
        btn.setOnClickListener(this);
        btn.setTag(getCircle(i));
        return view;
    }

    public Circle getCircle(int i) {
        return this.circles.get(i);
    }

    @Override
    public void onClick(View v) {
        // Only tags that hold a Circle reach the listener, and a missing listener drops the tap.
        if (v.getTag() != null && v.getTag() instanceof Circle) {
            if (listener != null) {
                Circle circle = (Circle) v.getTag();
                listener.onCircleSelected(circle);
            }

        }
    }
}
