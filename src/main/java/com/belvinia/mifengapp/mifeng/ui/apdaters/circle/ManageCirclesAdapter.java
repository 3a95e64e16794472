/*
 * Shows circle groups in a RecyclerView. Each row is one ManageCircles: a title with the group
 * type followed by an inline icon, above a nested four-column grid of its circles driven by a
 * SubCircleSelectAdapter. The expanded flag and the selected-circle map are given to each nested
 * adapter when its row is bound, so they take effect only when rows rebind; setExpanded forces
 * that rebind and setCircleMap does not. Tapping a title reports an event and forwards the group
 * type; tapping a circle opens CircleFeedsActivity. The setters return this so calls can be
 * chained.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.ManageCircles;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageCirclesAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor replaces this initial list with the caller's list, kept by reference.
     */
    private List<ManageCircles> manageCircles = new ArrayList<ManageCircles>();
    private boolean expanded;
    /**
     * Keyed by String and passed as-is to every nested adapter as its selection.
     */
    private Map<String, Circle> circleMap = new HashMap<String, Circle>();
    private ManageCircles defaultCircles;

    public interface OnManageTypeClickListener{
        void onTypeClick(String type);
    }

    private OnManageTypeClickListener typeListener;

    public ManageCirclesAdapter(Context context, List<ManageCircles> manageCircles){
        this.context = context;
        this.defaultCircles = new ManageCircles();
        this.manageCircles = manageCircles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ManageViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return manageCircles.size();
    }

    public ManageViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters of item_manage_circle are not
        // applied.
        View view = View.inflate(context, R.layout.item_manage_circle, null);
        ManageViewHolder holder = new ManageViewHolder(view);
        return holder;
    }

    public void bindHolder(ManageViewHolder holder, final int position) {
        // The trailing space separates the text from the icon, and "image" is placeholder text
        // that the ImageSpan draws over; for type "Work" the text is "Work image" and the span
        // covers characters 5 to 10.
        String type = manageCircles.get(position).getType() + " ";
        String typeWithImg = type + "image";
        SpannableStringBuilder spannableTypeWithImg=new SpannableStringBuilder(typeWithImg);
        Drawable mDrawable = context.getResources().getDrawable(R.drawable.ico_list_yiwen);
        // Bounds are set to 90% of the drawable's intrinsic size; an ImageSpan draws its drawable
        // at these bounds.
        mDrawable.setBounds(0, 0,(int)( mDrawable.getIntrinsicWidth() * 0.9),(int)(mDrawable.getIntrinsicHeight() * 0.9));
        ImageSpan mImageSpan = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE);
        // The span runs to the end of the text, and SPAN_EXCLUSIVE_INCLUSIVE also lets it cover
        // any text added at that end.
        spannableTypeWithImg.setSpan(mImageSpan, type.length(), typeWithImg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.titleView.setText(spannableTypeWithImg);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportV2Event(EventReporter.V2Event._GuanLiWoDeQanZi);
                if (typeListener != null){
                    // Looks up the type at click time using the position captured when the row was
                    // bound.
                    typeListener.onTypeClick(manageCircles.get(position).getType());
                }
            }
        });
        // A new nested adapter and grid layout manager are made on every bind, so each row shows
        // the expanded flag and circleMap as they were at its last bind.
        SubCircleSelectAdapter adapter = new SubCircleSelectAdapter(context, manageCircles.get(position).getCircles(), isExpanded());
        adapter.setSelected(circleMap);
        adapter.setListener(new SubCircleSelectAdapter.SubCircleClickListener() {
            @Override
            public void onItemClick(Circle circle) {
                // A circle whose id equals the FRIEND constant name opens the friend feed with no
                // circle; every other circle opens its own circle feed.
                boolean isFriend = circle.getId().equals(FeedType.FRIEND.name());
                CircleFeedsActivity.start(context, isFriend ? FeedType.FRIEND : FeedType.CIRCLE, isFriend ? null : circle);
            }
        });
        holder.circlesView.setLayoutManager(new GridLayoutManager(context, 4));
        holder.circlesView.setAdapter(adapter);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Notifies a full data change so that every row rebuilds its nested adapter with the new flag.
     */
    public ManageCirclesAdapter setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Does not notify, so the new map reaches a row's grid only when that row is bound again.
     */
    public ManageCirclesAdapter setCircleMap(Map<String, Circle> circleMap) {
        this.circleMap = circleMap;
        return this;
    }

    public ManageCirclesAdapter setTypeListener(OnManageTypeClickListener typeListener) {
        this.typeListener = typeListener;
        return this;
    }

    public class ManageViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private RecyclerView circlesView;

        public ManageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_manage_type);
            circlesView = (RecyclerView) itemView.findViewById(R.id.recy_item_manage);
        }
    }
}
