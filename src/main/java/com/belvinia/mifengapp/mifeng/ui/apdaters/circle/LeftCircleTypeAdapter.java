/*
 * Shows a vertical list of circle types in which the picked row is highlighted, starting with the
 * first. Selection is kept in two places. Each LeftCircleType has a selected flag that binding
 * uses to style its row. The selected* fields hold the views and model of the last picked row, so
 * a click can un-highlight that row directly without a rebind. A click notifies the listener,
 * moves the highlight, and then records the clicked row as the new selection.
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

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;

import java.util.List;

public class LeftCircleTypeAdapter extends RecyclerView.Adapter {
    private List<LeftCircleType> types;
    private Context context;
    private LinearLayout selectedLayout;
    private TextView selectedName;
    private LeftCircleType selectedType;
    private ImageView selectedDivider;

    public LeftCircleTypeAdapter(Context context, List<LeftCircleType> types){
        this.context = context;
        this.types = types;
    }

    public LeftCircleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_left_circle_type_list, parent, false);
        LeftCircleViewHolder holder = new LeftCircleViewHolder(itemView);
        return holder;
    }

    public class LeftCircleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout layout;
        private ImageView divider;

        public LeftCircleViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_left_circle_bg);
            nameView = (TextView) view.findViewById(R.id.tv_left_circle_name);
            divider = (ImageView) view.findViewById(R.id.img_circle_divide_line);
        }
    }

    public void bindItem(final LeftCircleViewHolder holder, final int position) {
        final LeftCircleType circleType = types.get(position);
        // The very first bind marks type 0 as selected and remembers the holder and model of
        // whichever row is being bound at that moment.
        if(selectedLayout == null){
            types.get(0).setSelected(true);
            rememberSelection(holder, circleType);
        }

        // Styling comes only from the model's flag, so a recycled view is restyled correctly for
        // its new position.
        if(circleType.isSelected()){
            holder.divider.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_circle_selected));

        }else{
            holder.divider.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.background));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_circle_normal));
        }

        holder.nameView.setText(types.get(position).getName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the highlight moves, and it is told on every click,
                // including a click on the row already selected.
                if (listener != null)
                    listener.onItemClick(circleType,position);
                // Rows are compared by their model, so clicking the remembered row changes
                // nothing visually.
                if(selectedLayout != null && circleType != selectedType){
                    //reset the un-selected item
                    resetItem(selectedLayout,selectedName,R.color.background,selectedDivider,View.INVISIBLE,selectedType,false);

                    //highlight the selected item
                    highlightSelected();
                }

                // remember the newly selected item
                rememberSelection(holder, circleType);
            }

            // Gives the clicked row the selected look and marks its model selected, the mirror
            // image of resetItem.
            private void highlightSelected() {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.divider.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_circle_selected));
                circleType.setSelected(true);
            }
        });
    }

    /**
     * Keeps the row's views as well as its model so the next click can restyle that row in place.
     */
    private void rememberSelection(LeftCircleViewHolder holder, LeftCircleType circleType) {
        selectedDivider = holder.divider;
        selectedLayout = holder.layout;
        selectedName = holder.nameView;
        selectedType = circleType;
    }

    /**
     * Restores a row to the given background and divider visibility with the normal text colour,
     * and writes isSelected into the given model. The click path passes the background colour,
     * INVISIBLE and false.
     */
    private void resetItem(LinearLayout layout, TextView name,int resId, ImageView divider,int visibility , LeftCircleType selectedType, boolean isSelected) {
        layout.setBackgroundColor(context.getResources().getColor(resId));
        name.setTextColor(context.getResources().getColor(R.color.color_circle_normal));
        divider.setVisibility(visibility);
        selectedType.setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is used directly, so it must not be null.
        return types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LeftCircleViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * Returns the adapter so this call can be chained after the constructor.
     */
    public LeftCircleTypeAdapter setListener(OnLeftCircleTypeClickListener listener){
        this.listener = listener;
        return this;
    }

    OnLeftCircleTypeClickListener listener;

    public interface OnLeftCircleTypeClickListener{
        void onItemClick(LeftCircleType type, int position);

    }
}
