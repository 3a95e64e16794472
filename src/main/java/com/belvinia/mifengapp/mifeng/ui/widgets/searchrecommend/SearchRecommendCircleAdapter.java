/*
 * A BaseAdapter over one page of recommended circles for a grid: each position yields a newly
 * built BaseLabel bound to that circle, and a click on it opens the circle's feed. The list is
 * held as passed, so it may be a subList view of the pager adapter's list.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.searchrecommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;

import java.util.List;

public class SearchRecommendCircleAdapter extends BaseAdapter {

    private Context context;

    private List<SearchRecommendedCircle> circles;

    public SearchRecommendCircleAdapter(Context context, List<SearchRecommendedCircle> circles,int itemwidth) {
        this.context = context;
        this.circles = circles;
    }

    public int getCount() {
        return circles.size();
    }

    public Object getItem(int position) {
        return getCircleAt(position);
    }

    public SearchRecommendedCircle getCircleAt(int position) {
        return circles.get(position);
    }

    /**
     * Ids are positions, so they stay stable only while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * A new BaseLabel is inflated and bound on every call, so each grid cell is its own view.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {

        final SearchRecommendedCircle circle = getCircleAt(position);

        BaseLabel label = new BaseLabel(context);
        label.setData(circle);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CircleFeedsActivity in FeedType.CIRCLE mode with a Circle built by
                // Circle.parseCircle from the captured item's circle.
                CircleFeedsActivity.start(context,FeedType.CIRCLE, Circle.parseCircle(circle.getCircle()));
            }
        });
        return label;
    }
}
