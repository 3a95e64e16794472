/*
 * Shows recommended circles in a RecyclerView. Each SubRecommenders item becomes a row with the
 * circle's avatar, name, join count and follow count. Tapping a row turns its MobileCircle into a
 * Circle with Circle.parseCircle and passes it to the listener. setSubRecommenders clears and
 * refills the list already held and refreshes; both setters return this for chaining.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SubRecommenders;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;
import java.util.List;

public class RecommendCirclesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Rebuilt on every bind from roundedDisplayOptions(2), not once per adapter.
     */
    private DisplayImageOptions imageOptions;
    private OnItemClickListener itemClickListener;
    private List<SubRecommenders> subRecommenders = new ArrayList<SubRecommenders>();
    private LayoutInflater inflater;

    public interface OnItemClickListener{
        void onItemClick(Circle circle);
    }


    public RecommendCirclesAdapter(Context context, List<SubRecommenders> subCircles){
        this.context = context;
        // Kept by reference, so setSubRecommenders later clears and refills the caller's own list.
        this.subRecommenders = subCircles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they shift whenever items are added or removed.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_more_circle_recomment_type, null);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecommendViewHolder holder = (RecommendViewHolder) viewHolder;
        final SubRecommenders subRecommender = subRecommenders.get(position);
        // A missing circle shows a single space as its name.
        holder.nameView.setText(subRecommender.getCircle() != null ? subRecommender.getCircle().getName() : " ");

        StringBuilder joins = new StringBuilder();
        StringBuilder follows = new StringBuilder();
        MobileCircle mobileCircle = subRecommender.getCircle();
        if (mobileCircle != null) {
            // Positive counts go through formatCount, while zero or negative counts show a literal
            // 0; a join count of -3 gives "0人加入".
            joins.append(mobileCircle.getJoinCount() > 0 ? AppUtils.formatCount(mobileCircle.getJoinCount()) : 0).append("人加入");
            follows.append(mobileCircle.getSubscriptionCount() > 0 ? AppUtils.formatCount(mobileCircle.getSubscriptionCount()) : 0).append("人关注");
        }else{
            // Without a circle, both count lines are left empty.
            follows.append("");
            joins.append("");
        }
        // Assumes the follow count's parent is a LinearLayout, since its layout params are cast;
        // the 16dp bottom margin is applied again on every bind.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.followCountView.getLayoutParams();
        lp.bottomMargin = AppUtils.dipToPx(16f);
        holder.followCountView.setLayoutParams(lp);
        holder.followCountView.setText(follows);
        holder.joinCountView.setText(joins);
        imageOptions = AppUtils.roundedDisplayOptions(2);
        if (subRecommender.getCircle() != null && subRecommender.getCircle().getMobileImage() != null) {
            ImageLoader.getInstance().displayImage(subRecommender.getCircle().getMobileImage().getUrl(), holder.avatarView, imageOptions);
        }else{
            // Cancelling the pending load stops a previous row's image from arriving later and
            // replacing the placeholder on this recycled view.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.circle_normal);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    // Passes whatever getCircle returns, including null, to Circle.parseCircle at
                    // the time of the tap.
                    itemClickListener.onItemClick(Circle.parseCircle(subRecommender.getCircle()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return subRecommenders.size();
    }

    protected class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView followCountView;
        private TextView joinCountView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView)itemView.findViewById(R.id.img_circle);
            nameView = (TextView) itemView.findViewById(R.id.tv_circle_name);
            joinCountView = (TextView) itemView.findViewById(R.id.tv_join_num);
            followCountView = (TextView) itemView.findViewById(R.id.tv_attention_num);
        }
    }

    public RecommendCirclesAdapter setSubRecommenders(List<SubRecommenders> subCircles) {
        // The list is copied into the held list in place rather than replacing the reference.
        this.subRecommenders.clear();
        this.subRecommenders.addAll(subCircles);
        notifyDataSetChanged();
        return this;
    }

    public RecommendCirclesAdapter setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }
}
