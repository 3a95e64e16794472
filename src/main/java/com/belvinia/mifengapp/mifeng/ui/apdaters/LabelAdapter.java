/*
 * Renders one row per BaseLabels group: a title, plus one tappable chip per SubLabel laid out in
 * an AutoLinefeedLayout. A chip looks selected only when its public id is a key in selectedLabels.
 * A tap does not change that map; it triggers a full rebind and then reports the SubLabel to
 * OnLabelClickListener. Selection changes come only through addSelectedLabel, removeSelectedLabel
 * or setLabels, so the click owner is expected to call them.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.profile.BaseLabels;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnLabelClickListener listener;
    private ArrayList<BaseLabels> labels = new ArrayList<>();
    /**
     * Keyed by SubLabel public id, so adding the same id twice keeps one entry, and removal needs
     * only a matching id.
     */
    private HashMap<String, SubLabel> selectedLabels = new HashMap<>();
    private ArrayList<SubLabel> subLabelList = new ArrayList<>();

    private LinkedHashMap<String, Object> pendingValues = new LinkedHashMap<>();
    private LinkedHashMap<String, SubLabel> selectedSubLabels = new LinkedHashMap<>();
    private LinkedHashMap<String, SubLabel> subLabelMap = new LinkedHashMap<>();

    public LabelAdapter(Context context, ArrayList<BaseLabels> labels) {
        this.context = context;
        this.labels = labels;
    }

    public LabelAdapter setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root's XML layout params are not applied.
        View view = android.view.View.inflate(context, R.layout.item_my_tag, null);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        LabelViewHolder holder = (LabelViewHolder) viewHolder;

        // Nothing is bound when the group list is null or empty.
        if (labels == null || labels.size() <= 0)
            return;
        // Groups without sub-labels hide their layout and title. Both are made visible again below
        // for recycled rows.
        if (labels.get(position).getSubLabels() == null || labels.get(position).getSubLabels().size() <= 0) {
            AppUtils.setVisibilityIfChanged(holder.allTagsLayout, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.sortTitle, View.GONE);
            return;
        }
        AppUtils.setVisibilityIfChanged(holder.allTagsLayout, View.VISIBLE);
        AppUtils.setVisibilityIfChanged(holder.sortTitle, View.VISIBLE);
        holder.sortTitle.setText(labels.get(position).getLabelName());
        // A recycled row still holds the chips of the group it showed before, so they are removed
        // before the new chips are added.
        holder.tagLayout.removeAllViews();


        for (int i = 0; i < labels.get(position).getSubLabels().size(); i++) {
            // Chips are inflated fresh for every sub-label on every bind; none are reused.
            final ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.label_text, null);
            final TextView textView = (TextView) vg.findViewById(R.id.tv_label);
            textView.setText(labels.get(position).getSubLabels().get(i).getLabelName());
            final SubLabel subLabel = labels.get(position).getSubLabels().get(i);

                if (selectedLabels.containsKey(subLabel.getPublicId())) {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.ico_biaoqian_xuanzhong);
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.title_color));
                    textView.setBackgroundResource(R.drawable.ico_biaoqian_weixuan);
                }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged only schedules the rebind, so selection changes the
                    // listener makes inside onItemClick are shown when the rows are redrawn.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(subLabel);
                    }
                }
            });
            holder.tagLayout.addView(vg);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public void addSelectedLabel(SubLabel labelsData) {
        selectedLabels.put(labelsData.getPublicId(), labelsData);
    }

    public void removeSelectedLabel(SubLabel labelsData) {
        selectedLabels.remove(labelsData.getPublicId());
    }

    public void setLabels(HashMap<String, SubLabel> selectedLabels, ArrayList<BaseLabels> labels) {
        // Both references replace the current ones without copying and without notifying, so the
        // caller must call notifyDataSetChanged afterwards.
        this.selectedLabels = selectedLabels;
        this.labels = labels;
    }

    public HashMap<String, SubLabel> getSelectedLabels() {
        // Returns the live map, so changes made through it affect which chips render as selected
        // on the next bind.
        return selectedLabels;
    }

    public interface OnLabelClickListener {
        void onItemClick(SubLabel label);
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView sortTitle;
        private AutoLinefeedLayout tagLayout;
        private LinearLayout allTagsLayout;

        public LabelViewHolder(android.view.View itemView) {
            super(itemView);
            sortTitle = (TextView) itemView.findViewById(R.id.tv_tag_sort);
            tagLayout = (AutoLinefeedLayout) itemView.findViewById(R.id.ll_autoline_tag);
            allTagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_all_tag);
        }

    }

}
