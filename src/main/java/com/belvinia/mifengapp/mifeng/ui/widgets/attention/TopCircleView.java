/*
 * Shows the user's pinned circles as a horizontal strip under a header with a "管理" (manage)
 * action. The list passed to the constructor is held and shared with the adapter. setCircles
 * clears and refills that same list, so it must be non-null and mutable. Row 0 is special: it
 * shows a fixed icon and calls onFirstItemClick. Every other row loads the circle's image and
 * calls onItemClick. All callbacks go to the TopCircleListener, if one has been set.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.attention;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.List;

public class TopCircleView extends LinearLayout {

    private TextView leftText;
    private TextView rightText;
    private String leftTitle = "首页圈子";
    private String manageText = "管理";
    private Context context;
    private TopCircleListener listener;
    private RecyclerView circleList;
    private TopCircleAdapter adapter;
    private List<Circle> circles;

    public TopCircleView(Context context, List<Circle> circles) {
        super(context);
        this.context = context;
        this.circles = circles;
        inflate(context, R.layout.item_attention_top_circle, this);
        initViews();
    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.tv_attention_left);
        rightText = (TextView) findViewById(R.id.tv_attetion_right);
        this.circleList = (RecyclerView) findViewById(R.id.recycle_attention_top_circle);
        leftText.setText(leftTitle);
        rightText.setText(manageText);
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported even when no listener is set.
                EventReporter.reportV2Event(EventReporter.V2Event._GuanZhu_GuanLiQuanZi);
                if (listener != null) {
                    listener.onManageClick();
                }
            }
        });
        adapter = new TopCircleAdapter(context, getCircles());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.circleList.setLayoutManager(linearLayoutManager);
        this.circleList.setAdapter(adapter);
    }


    public List<Circle> getCircles() {
        return this.circles;
    }

    public TopCircleView setCircles(List<Circle> recommendCircles) {
        // This clears the caller's original list, because it is the same instance the constructor
        // stored.
        this.circles.clear();
        this.circles.addAll(recommendCircles);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return this;
    }

    public TopCircleView setListener(TopCircleListener listener) {
        this.listener = listener;
        return this;
    }

    private class TopCircleAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<Circle> circles;

        public TopCircleAdapter(Context context, List<Circle> circles) {
            this.context = context;
            this.circles = circles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public TopCircleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_attention_top_circle_sub, parent, false);
            return new TopCircleViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TopCircleViewHolder holder = (TopCircleViewHolder) viewHolder;

            if (circles == null || circles.size() <= 0) {
                return;
            }
            final Circle circle = circles.get(position);
            // The cancel runs for every row, including row 0. A recycled view therefore never
            // receives a late image meant for its previous position.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            // Row 0 always shows the fixed icon, but its name still comes from circles.get(0).
            if (position == 0) {
                holder.avatar.setImageResource(R.drawable.ico_faxian_quanzi);
            } else {
                if (circle.getMobileImage() == null) {
                    holder.avatar.setImageResource(R.drawable.circle_normal);
                } else {
                    ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(), holder.avatar,
                            AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 3.0F)));
                }
            }
            holder.nameText.setText(circle.getName());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is captured at bind time. After items move without a rebind, a
                        // click would use the old index.
                        if (position == 0) {
                            listener.onFirstItemClick();
                        } else {
                            listener.onItemClick(circle);
                            // The event is reported after the listener runs, and only for rows
                            // other than the first.
                            EventReporter.reportV2Event(EventReporter.V2Event._ZhiDingQuanZiJinruXiangQing);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return circles != null ? circles.size() : 0;
        }

        class TopCircleViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public ImageView avatar;

            public TopCircleViewHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.tv_attention_circle_name);
                this.avatar = (ImageView) itemView.findViewById(R.id.img_attention_circle);
            }
        }

    }

    public interface TopCircleListener {

        void onManageClick();

        void onFirstItemClick();

        void onItemClick(Circle circle);

    }
}
