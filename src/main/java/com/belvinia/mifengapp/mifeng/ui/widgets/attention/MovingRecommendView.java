/*
 * Shows one recommendation block: a header with the recommendation name, a "find more circles"
 * link, and a horizontal list of circles. Each circle has an avatar, a name, a count line and a
 * join or follow button. bindRecommend takes a Recommend and copies its circles into the list that
 * the adapter shares with this view, then refreshes it. The button label merges the circle's own
 * participation status with the status cached in RecommendManger. The button hands the circle to
 * the CircleClickListener, and tapping the row opens the circle's feed. Click events are reported
 * according to the recommendation type.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.attention;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.belvinia.mifengapp.mifeng.models.domain.MovingRecommendType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.profile.RecommendManger;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Recommend;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.FindMoreCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;
import java.util.List;

public class MovingRecommendView extends LinearLayout {

    private TextView leftText;
    private TextView rightText;
    /**
     * Placeholder header text. bindRecommend replaces it with the recommendation name.
     */
    private String leftTitle = "首页圈子";
    private Context context;
    private RecyclerView circleList;
    private MovingCircleAdapter adapter;
    private CircleClickListener itemClickListener;
    private List<MobileCircle> circles = new ArrayList<>();
    private MovingRecommendType recommendType;


    public MovingRecommendView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.item_attention_moving_circle, this);
        initViews();
    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.tv_attention_left);
        rightText = (TextView) findViewById(R.id.tv_attetion_right);
        this.circleList = (RecyclerView) findViewById(R.id.recycle_attention_top_circle);
        leftText.setText(leftTitle);
        rightText.setText("发现更多圈子");
        rightText.setTextColor(ContextCompat.getColor(context, R.color.c636973));
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported only for hot-circle recommendations. The activity opens
                // for every type.
                if (recommendType == MovingRecommendType.HOT_CIRCLE) {
                    EventReporter.reportV2Event(EventReporter.V2Event._DongTaiTuiJianGengDuoQanZi);
                }
                FindMoreCircleActivity.start(MovingRecommendView.this.context);
            }
        });
        // The adapter gets the same list instance this view holds. setCircles therefore updates
        // the adapter's data in place instead of swapping lists.
        adapter = new MovingCircleAdapter(context, getCircles());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.circleList.setLayoutManager(linearLayoutManager);
        this.circleList.setAdapter(adapter);
    }

    // 绑定数据
    public void bindRecommend(Object data) {
        // data must be a Recommend, or the cast throws ClassCastException. The type is stored even
        // when the circle list is null. In that case the circles and header keep their previous
        // values.
        Recommend recommend = (Recommend) data;
        recommendType = recommend.getRecommendType();
        List<MobileCircle> recommends = recommend.getRecommendCircles();
        if (recommends != null) {
            setCircles(recommends);
            leftText.setText(recommend.getRecommendName());
        }
    }

    public List<MobileCircle> getCircles() {
        return this.circles;
    }

    public MovingRecommendView setCircles(List<MobileCircle> recommendCircles) {
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to it. A null argument makes addAll throw.
        this.circles.clear();
        this.circles.addAll(recommendCircles);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return this;
    }

    public MovingRecommendView setItemClickListener(CircleClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    private class MovingCircleAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<MobileCircle> circles;

        public MovingCircleAdapter(Context context, List<MobileCircle> circles) {
            this.context = context;
            this.circles = circles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public CircleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_moving_recommend_circle_sub, parent, false);
            return new CircleViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CircleViewHolder holder = (CircleViewHolder) viewHolder;

            // Nothing is bound for an empty list, but getItemCount would return 0 in that case
            // anyway.
            if (circles == null || circles.size() <= 0) {
                return;
            }
            final MobileCircle circle = circles.get(position);
            if (circle.getMobileImage() == null) {
                // Cancelling first stops an image still loading for a recycled row from
                // overwriting the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.avatar.setImageResource(R.drawable.circle_normal);
            } else {
                ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(), holder.avatar,
                        AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelOffset(R.dimen.voice_tip_volume_border_radius)));
            }
            holder.nameText.setText(circle.getName());
            boolean clickable = true;
            boolean followStatus = false;
            CircleParticipationStatus participationStatus = circle.getParticipationStatus();
            holder.followButton.setVisibility(View.VISIBLE);
            String id = circle.getId();
            CircleParticipationStatus cacheStatus = RecommendManger.getInstance().getRecommendStatus(id);
            String statusStr;
            // The server status is shown as is only when the cached status agrees. Otherwise the
            // opposite label is shown. For example, server CAN_JOIN with cache JOINED, or with no
            // cache entry, gives "已加入" in the grey style. Server JOINED with cache CAN_JOIN gives
            // "加入".
            if (participationStatus == CircleParticipationStatus.CAN_JOIN) {
                if (cacheStatus == CircleParticipationStatus.CAN_JOIN) {
                    statusStr = "加入";
                } else {
                    statusStr = "已加入";
                    followStatus = true;
                }
            } else if (participationStatus == CircleParticipationStatus.CAN_SUBSCRIBE) {
                if (cacheStatus == CircleParticipationStatus.CAN_SUBSCRIBE) {
                    statusStr = "关注";
                } else {
                    statusStr = "已关注";
                    followStatus = true;
                }
            } else if (participationStatus == CircleParticipationStatus.JOINED) {
                if (cacheStatus == CircleParticipationStatus.JOINED) {
                    statusStr = "已加入";
                    followStatus = true;
                } else {
                    statusStr = "加入";
                }
            } else if (participationStatus == CircleParticipationStatus.SUBSCRIBED) {
                if (cacheStatus == CircleParticipationStatus.SUBSCRIBED) {
                    statusStr = "已关注";
                    followStatus = true;
                } else {
                    statusStr = "关注";
                }
            } else if (participationStatus == CircleParticipationStatus.SET) {
                holder.followButton.setVisibility(View.VISIBLE);
                statusStr = "已设置";
                followStatus = false;
                clickable = false;
            } else {
                // Any other status, including null, shows "---" in the grey style, and the button
                // does nothing when tapped.
                statusStr = "---";
                holder.followButton.setVisibility(View.VISIBLE);
                followStatus = true;
                clickable = false;
            }

            holder.followButton.setTextColor(getResources().getColor(
                    followStatus
                            ? R.color.gery_feed
                            : R.color.discover_view_add_text));
            holder.followButton.setBackgroundResource(followStatus
                    ? R.drawable.tip_gery_corner
                    : R.drawable.follow_corner);
            holder.followButton.setText(statusStr);

            StringBuffer sb = new StringBuffer();
            // For hot circles, the join count is shown if it is above 0; otherwise the follow
            // count if it is above 0; otherwise nothing. For example, join 0 and follow 1200 shows
            // the formatted 1200 followed by "人关注". Other types show the friend-watch count.
            if (recommendType == MovingRecommendType.HOT_CIRCLE) {
                long join = circle.getJoinCount();
                long follow = circle.getSubscriptionCount();
                if (join > 0) {
                    sb.append(AppUtils.formatCount(join)).append("人加入");
                } else if (follow > 0) {
                    if (join > 0) {
                        sb.append(",");
                    }
                    sb.append(AppUtils.formatCount(follow)).append("人关注");
                }
            } else {
                sb.append(AppUtils.formatCount(circle.getFriendWatch())).append("个朋友在看");
            }
            holder.countText.setText(sb.toString());

            // clickable is copied into a final local so the anonymous listener below can capture
            // it.
            final boolean clickable2 = clickable;
            holder.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is reported on every tap, even when the button is not clickable
                    // and the listener is never called.
                    if (recommendType == MovingRecommendType.HOT_CIRCLE) {
                        EventReporter.reportV2Event(EventReporter.V2Event._DongTai_HuoDeQuanZi);
                    } else if (recommendType == MovingRecommendType.FRIEND_WATCH) {
                        EventReporter.reportV2Event(EventReporter.V2Event._DongTai_PengYouQuanZi);
                    } else {
                        EventReporter.reportV2Event(EventReporter.V2Event._DongTai_XinLeiXing);
                    }
                    if (clickable2 && itemClickListener != null) {
                        itemClickListener.onItemClick(circle); //添加圈子点击回调
                    }
                }
            });

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The MobileCircle is converted to a Circle before the feed activity starts.
                    CircleFeedsActivity.start(context, FeedType.CIRCLE, Circle.parseCircle(circle));

                }
            });
        }

        @Override
        public int getItemCount() {
            return circles != null ? circles.size() : 0;
        }

        class CircleViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public ImageView avatar;
            public TextView followButton;
            public TextView countText;

            public CircleViewHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.tv_attention_circle_name);
                this.avatar = (ImageView) itemView.findViewById(R.id.img_attention_circle);
                this.followButton = (TextView) itemView.findViewById(R.id.follow);
                this.countText = (TextView) itemView.findViewById(R.id.tv_attention_count);
            }
        }

    }

    /**
     * A class with an empty method, not an interface, so callers override only onItemClick. The
     * protected method is visible only to subclasses and this package.
     */
    public static class CircleClickListener {

        //添加圈子
        protected void onItemClick(MobileCircle circle) {
        }

    }
}
