/*
 * Lists circles so the user can pick top circles. In normal mode a tap goes to the
 * SubCircleClickListener. In selectable mode each row shows an add icon or an added icon, and a
 * tap on a circle not yet picked records it in the selected map and asks the shared
 * CircleApiClient to add it. The selected map is keyed by circle id and can be supplied through
 * setSelected. New picks stop once the map holds 8 entries, and a toast is shown instead. The
 * circle list is held by reference, and onItemMove reorders it in place for drag handling.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.itemtouch.ItemMoveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCircleSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback {

    private SubCircleClickListener listener;
    private List<Circle> circles = new ArrayList<>();
    private Context context;
    private boolean selectable;
    /**
     * Maps circle ids to picked circles. A row's icon and whether a tap adds anything both depend
     * on this map.
     */
    private Map<String, Circle> selected = new HashMap<>();
    private CircleApiClient circleManager;
    /**
     * The field is static, so all instances share one options object, and each constructor
     * replaces it with options built from the same dimension.
     */
    private static DisplayImageOptions imageOptions;

    public SubCircleSelectAdapter(Context context, List<Circle> circles, boolean selected) {
        this.context = context;
        this.circles = circles;
        this.selectable = selected;
        // The API client is fetched once from HandlerRegistry and used for every add.
        this.circleManager = HandlerRegistry.getInstance().getCircleApiClient();
        imageOptions = AppUtils.circleDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));
    }


    public SubCircleSelectAdapter setListener(SubCircleClickListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * The map is stored by reference, not copied, so picks made here appear in the caller's map
     * and the caller's changes appear here.
     */
    public SubCircleSelectAdapter setSelected(Map<String, Circle> selected) {
        this.selected = selected;
        return this;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the layout parameters on the XML root are not applied from a
        // parent.
        View view = View.inflate(context, R.layout.sub_item_manage_circle, null);
        return new SubCircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SubCircleViewHolder viewHolder = (SubCircleViewHolder) holder;
        final Circle circle = circles.get(position);
        if (circle.getMobileImage() != null) {
            ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(), viewHolder.circleImage, imageOptions);
        } else {
            // Cancelling any pending load before setting the placeholder stops an earlier row's
            // image from landing on a reused ImageView.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.circleImage);
            viewHolder.circleImage.setImageResource(R.drawable.circle_normal);
        }
        if (circle != null) {
            // The icon is chosen from the selected map on every bind, so a recycled row shows the
            // right picked state.
            if (selected.containsKey(circle.getId())) {
                viewHolder.actionImage.setImageResource(R.drawable.ico_list_yitianjia);
            } else {
                viewHolder.actionImage.setImageResource(R.drawable.ico_list_tianjia);
            }
            if (circle.getName() != null) {
                viewHolder.nameText.setText(circle.getName());
            }
        }
        // The add or added icon is visible only in selectable mode.
        viewHolder.actionImage.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal mode only notifies the listener; the selection logic below runs only in
                // selectable mode.
                if (listener != null && !selectable) {
                    listener.onItemClick(circle);
                }
                if (selectable) {
                    // A tap on a circle that is already picked does nothing, and this adapter
                    // offers no way to unpick it.
                    if (!selected.containsKey(circle.getId())) {
                        // at most 8 circles can be selected
                        if (selected.size() < 8) {
                            // Example: with 7 circles picked, the eighth is accepted and the size
                            // becomes 8. The next tap on a new circle then shows the toast.
                            selected.put(circle.getId(), circle);
                            // The icon is changed directly on the holder rather than by rebinding
                            // the row.
                            viewHolder.actionImage.setImageResource(R.drawable.ico_list_yitianjia);
                            addCircle(circle);
                        } else {
                            ToastHelper.showToast(context, "超过限制的圈子个数", Toast.LENGTH_LONG);
                        }

                    }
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
        // Example: moving from 2 to 0 on [A,B,C] first removes C, giving [A,B], then inserts it at
        // 0, giving [C,A,B].
        Circle circle = circles.get(from);
        circles.remove(from);
        circles.add(to, circle);
        notifyItemMoved(from, to);
    }

    class SubCircleViewHolder extends RecyclerView.ViewHolder {

        private ImageView circleImage;
        private ImageView actionImage;
        private TextView nameText;


        public SubCircleViewHolder(View itemView) {
            super(itemView);
            circleImage = (ImageView) itemView.findViewById(R.id.img_sub_circle);
            actionImage = (ImageView) itemView.findViewById(R.id.img_add_or_del);
            nameText = (TextView) itemView.findViewById(R.id.tv_sub_circle_name);
        }
    }

    public interface SubCircleClickListener {

        void onItemClick(Circle circle);
    }

    private void addCircle(Circle circle) {
        // The add is passed to the API client with the whole circle object, after the circle has
        // already been recorded in the selected map.
        circleManager.addTopCircle(circle);
    }
}
