/*
 * Lists professions in a RecyclerView, one padded text row each, built in code, and reports taps
 * through ProfessionItemListener with the row's current adapter position; the caller looks the
 * profession up itself. The list passed in is kept, not copied, so the caller changes it and
 * notifies the adapter.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.models.entities.profile.Profession;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

/**
 * Profession search results, one name per row; a tap reports the row's position.
 */
public class ProfessionAdapter extends RecyclerView.Adapter<ProfessionAdapter.ProfessionViewHolder> {

    public interface ProfessionItemListener {
        void onItemClick(int pos);
    }

    private final Context context;
    private final List<Profession> professions;
    /**
     * May stay null; taps are then ignored.
     */
    private ProfessionItemListener itemListener;

    public ProfessionAdapter(Context context, List<Profession> professions) {
        this.context = context;
        this.professions = professions;
    }

    public void setItemListener(ProfessionItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ProfessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView nameView = new TextView(context);
        // 14dp converted to pixels with the screen density, used on all four sides.
        int padding = AppUtils.dipToPxWithMetrics(context.getResources().getDisplayMetrics(), 14.0F);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameView.setTextColor(Color.DKGRAY);
        nameView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProfessionViewHolder(nameView);
    }

    @Override
    public void onBindViewHolder(final ProfessionViewHolder holder, int position) {
        holder.nameView.setText(professions.get(position).getName());
        // A new listener on each bind; it reads getAdapterPosition() at tap time rather than the
        // bound position, so a row moved since binding reports where it is now, and a row with no
        // position reports -1 (NO_POSITION).
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return professions == null ? 0 : professions.size();
    }

    static class ProfessionViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ProfessionViewHolder(TextView nameView) {
            super(nameView);
            this.nameView = nameView;
        }
    }
}
