/*
 * Lists circles in a RecyclerView for management. In normal mode a tap goes to the
 * SubCircleManageListener. In selectable mode each row shows a delete icon, and a tap asks the
 * shared CircleApiClient to remove that circle as a top circle. The list given to the constructor
 * or to setCircles is held by reference. onItemMove reorders it in place for drag handling through
 * ItemMoveCallback, and getCircles and getCircleIds read back the current order. removeCircle
 * changes neither this adapter's list nor its rows.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.itemtouch.ItemMoveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCircleManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback {

    private SubCircleManageListener listener;
    private List<Circle> circles = new ArrayList<>();
    private Context context;
    /**
     * Switches between tap-to-open and delete mode. setSelectable rebinds all rows so the action
     * icon is shown or hidden to match.
     */
    private boolean selectable;
    private Map<String, Circle> selected = new HashMap<>();
    private CircleApiClient circleManager;
    private DisplayImageOptions imageOptions;

    /**
     * The boolean argument sets the initial selectable mode.
     */
    public SubCircleManageAdapter(Context context, List<Circle> circles, boolean selected) {
        this.context = context;
        this.circles = circles;
        this.selectable = selected;
        // The API client is fetched once from HandlerRegistry and kept for every later removal.
        this.circleManager = HandlerRegistry.getInstance().getCircleApiClient();
        imageOptions = AppUtils.circleDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));
    }


    public SubCircleManageAdapter setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
        return this;
    }


    public SubCircleManageAdapter setListener(SubCircleManageListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the layout parameters on the XML root are not applied from a
        // parent.
        View view = View.inflate(context, R.layout.sub_item_manage_circle, null);
        return new SubCircleManageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SubCircleManageViewHolder viewHolder = (SubCircleManageViewHolder) holder;
        final Circle circle = circles.get(position);
        // Cancelling any pending load before setting the placeholder stops an earlier row's image
        // from landing on a reused ImageView.
        if(circle.getMobileImage()!=null){
            ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(),viewHolder.circleImage,imageOptions);
        }else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.circleImage);
            viewHolder.circleImage.setImageResource(R.drawable.circle_normal);
        }

        if (circle != null) {
            viewHolder.actionImage.setImageResource(R.drawable.ico_list_shanchu);
            if (circle.getName() != null) {
                viewHolder.nameText.setText(circle.getName());
            } else {
                viewHolder.nameText.setText("");
            }
        }
        // The delete icon is visible only in selectable mode.
        viewHolder.actionImage.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two branches exclude each other: normal mode notifies the listener, and
                // selectable mode removes the circle captured at bind time.
                if (listener != null && !selectable) {
                    listener.onItemClick(circle);
                }
                if (selectable) {
                    removeCircle(circle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    @Override
    public void onItemMove(int from, int to) {
        // Example: moving from 0 to 2 on [A,B,C] first removes A, giving [B,C], then inserts it at
        // 2, giving [B,C,A], which matches the moved row.
        Circle circle = circles.get(from);
        circles.remove(from);
        circles.add(to, circle);
        notifyItemMoved(from, to);
    }

    class SubCircleManageViewHolder extends RecyclerView.ViewHolder {

        private ImageView circleImage;
        private ImageView actionImage;
        private TextView nameText;


        public SubCircleManageViewHolder(View itemView) {
            super(itemView);
            circleImage = (ImageView) itemView.findViewById(R.id.img_sub_circle);
            actionImage = (ImageView) itemView.findViewById(R.id.img_add_or_del);
            nameText = (TextView) itemView.findViewById(R.id.tv_sub_circle_name);
        }


    }


    public interface SubCircleManageListener {

        void onItemClick(Circle circle);
    }

    private void removeCircle(Circle circle) {
        // Removal is passed to the API client with the whole circle object.
        circleManager.removeTopCircle(circle);
    }


    /**
     * The new list replaces the old one by reference, and every row is rebound.
     */
    public SubCircleManageAdapter setCircles(List<Circle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
        return this;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    /**
     * Ids are collected in the current list order, so a drag reorder shows up in the result; the
     * returned list is raw-typed.
     */
    public ArrayList getCircleIds(){
        ArrayList circleIds = new ArrayList<>();
        for(Circle circle : getCircles()){
            circleIds.add(circle.getId());
        }
        return circleIds;
    }
}
