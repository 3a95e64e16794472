/*
 * Shows the circles of one selected group as hexagon tiles in a recycler view, marks each one as
 * followed or not, and passes taps to a selection listener. setData replaces the titles and groups
 * and picks which group is shown. setFollowedIds replaces the id list that decides each tile's
 * colour and icon. Both copy the given entries into the adapter's own lists and refresh the whole
 * view. getFollowedCircles works the other way, turning followed ids back into circle objects
 * across every group.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.squareup.picasso.Picasso;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.HexagonView;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FindCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> titles;
    private List<List<Circle>> circleGroups = new ArrayList<>();
    private CircleSelectListener listener;
    private int selectedGroup;

    private LayoutInflater inflater;
    private Context context;
    private List<String> followedIds;

    public FindCircleAdapter(Context context, CircleSelectListener listener) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        titles = new ArrayList<>();
        circleGroups = new ArrayList<>();
        followedIds = new ArrayList<>();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_find_circle, null);
        return new FindCircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FindCircleViewHolder viewHolder = (FindCircleViewHolder) holder;
        // Every lookup goes through circleGroups at selectedGroup, so selectedGroup must index an
        // existing group whenever there are items.
        viewHolder.hexagon.setText(circleGroups.get(selectedGroup).get(position).getName());
        // A circle without a mobile image shows a bundled drawable; otherwise Picasso loads the
        // image URL into the hexagon.
        if (circleGroups.get(selectedGroup).get(position).getMobileImage() == null) {
            viewHolder.hexagon.setImageResource(R.drawable.circle_normal);
        } else {
            Picasso.with(context).load(circleGroups.get(selectedGroup).get(position).getMobileImage().getUrl()).into(viewHolder.hexagon);
        }
        if (followedIds.contains(circleGroups.get(selectedGroup).get(position).getId())) {
            viewHolder.hexagon.setColorResource(R.color.white);
            viewHolder.hexagon.setIconResource(R.drawable.ic_guanzhu);
        } else {
            viewHolder.hexagon.setColorResource(R.color.colorPrimary);
            viewHolder.hexagon.setIconResource(R.drawable.ic_weiguanzhu);
        }
        viewHolder.hexagon.setOnHexagonClickListener(new HexagonView.HexagonClickListener() {
            // A tap flips the tile's look away from the state that followedIds currently gives,
            // then passes the circle to the listener. followedIds itself is not changed here, so
            // the next bind shows whatever the latest setFollowedIds call supplied.
            @Override
            public void onClick(View view) {
                //更新页面
                if (followedIds.contains(circleGroups.get(selectedGroup).get(position).getId())) {
                    viewHolder.hexagon.setColorResource(R.color.colorPrimary);
                    viewHolder.hexagon.setIconResource(R.drawable.ic_weiguanzhu);
                } else {
                    viewHolder.hexagon.setColorResource(R.color.white);
                    viewHolder.hexagon.setIconResource(R.drawable.ic_guanzhu);
                }
                if (listener != null) {
                    LogUtil.error(circleGroups.get(selectedGroup).get(position) + "=====");
                    listener.onCircleSelected(circleGroups.get(selectedGroup).get(position));
                }
            }
        });
        //设置六边形分割线
        final ViewGroup.LayoutParams layoutParams = viewHolder.divideLine.getLayoutParams();
        // Only positions 0 and 2, which are view type 0, show a divider beside the hexagon; every
        // other row hides it.
        if (getItemViewType(position) == 0) {
            // Before the first layout the hexagon's width is still 0, so the size is set once the
            // layout pass finishes. The listener removes itself so that it runs only once.
            if (viewHolder.hexagon != null && viewHolder.hexagon.getWidth() == 0) {
                viewHolder.hexagon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewHolder.hexagon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height = viewHolder.hexagon.getMeasuredHeight();
                        // The divider is half the hexagon's measured height, so a hexagon 200
                        // pixels tall gives a divider 100 pixels wide.
                        layoutParams.width = height / 2;
                        viewHolder.divideLine.setVisibility(View.VISIBLE);
                        viewHolder.divideLine.setLayoutParams(layoutParams);
                    }
                });
            } else {
                // Once the hexagon is laid out, half its current width is used instead.
                layoutParams.width = viewHolder.hexagon.getWidth() / 2;
                viewHolder.divideLine.setVisibility(View.VISIBLE);
                viewHolder.divideLine.setLayoutParams(layoutParams);
            }
        } else {
            viewHolder.divideLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == 2 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With no groups the list is empty; otherwise it has as many items as the selected group.
        return circleGroups.size() == 0 ? 0 : circleGroups.get(selectedGroup).size();
    }

    class FindCircleViewHolder extends RecyclerView.ViewHolder {
        HexagonView hexagon;
        View divideLine;

        public FindCircleViewHolder(View itemView) {
            super(itemView);
            hexagon = (HexagonView) itemView.findViewById(R.id.item_circle);
            divideLine = itemView.findViewById(R.id.item_divide_line);
        }
    }

    /**
     * Both lists must be non-null because their entries are copied with addAll, and later changes
     * to the caller's lists do not reach the adapter.
     */
    public void setData(List<String> titles, List<List<Circle>> circleGroups, int selectedGroup) {
        this.titles.clear();
        this.titles.addAll(titles);
        this.circleGroups.clear();
        this.circleGroups.addAll(circleGroups);
        this.selectedGroup = selectedGroup;

        notifyDataSetChanged();
    }

    public void setFollowedIds(List<String> followedIds) {
        this.followedIds.clear();
        this.followedIds.addAll(followedIds);
        notifyDataSetChanged();
    }

    public List<Circle> getFollowedCircles() {
        List<Circle> followedCircles = new ArrayList<>();
        if (!followedIds.isEmpty()) {
            // Followed ids form the outer loop, so results come in followed-id order. A circle
            // found in several groups, or an id listed twice, is added once for each match.
            for (String id : followedIds) {
                for (List<Circle> group : circleGroups) {
                    for (Circle circle : group) {
                        if (TextUtils.equals(circle.getId(), id)) {
                            followedCircles.add(circle);
                        }
                    }
                }
            }
        }
        return followedCircles;
    }
}
