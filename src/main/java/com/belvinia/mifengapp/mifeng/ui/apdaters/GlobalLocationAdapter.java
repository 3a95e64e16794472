/*
 * RecyclerView adapter for picking a location from a list. Each row shows a name and an icon whose
 * meaning depends on the location's count string. A count of "0" shows a check icon when the
 * location is selected. Any other count always shows a different icon and re-opens the row on tap.
 * A row click updates the selection fields, clears the previously selected "0" location, tells the
 * OnLocationSelectedListener the position and redraws the whole list.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.profile.GlobalLocation;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalLocationAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<GlobalLocation> locations = new ArrayList<>();
    private HashMap<String, Object> extras = new HashMap<>();
    private OnLocationSelectedListener listener;
    private int selectedPosition;
    private GlobalLocation selectedLocation;

    public GlobalLocationAdapter(Context context, ArrayList<GlobalLocation> locations) {
        this.context = context;
        // The given list is kept by reference, so the default empty list is replaced, and a null
        // list gives zero rows through getItemCount.
        this.locations = locations;
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView selectedIcon;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_location_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.img_selected_location);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocationViewHolder((LocationViewHolder) holder, position);
    }

    public LocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_width and layout_height
        // attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_location, null);
        return new LocationViewHolder(view);
    }

    public void bindLocationViewHolder(final LocationViewHolder holder, final int position) {
        // The holder is marked as not recyclable so the RecyclerView does not reuse this row's
        // views for another position through its recycle pool; selectedView keeps a direct
        // reference to one row's icon.
        holder.setIsRecyclable(false);
        final GlobalLocation location = locations.get(position);
        holder.nameView.setText(location.getName());
        // The count is compared as a string and must be non-null; only "0" rows use the selected
        // flag, and other rows ignore it.
        if (location.getCount().equals("0")) {
            if (location.isSelected()) {
                showSelected(holder.selectedIcon);
            } else {
                AppUtils.setVisibilityIfChanged(holder.selectedIcon, View.GONE);
            }
        } else {
            AppUtils.setVisibilityIfChanged(holder.selectedIcon, View.VISIBLE);
            holder.selectedIcon.setImageResource(R.drawable.ico_list_fanghui);
        }

        // Clicks do nothing while no listener is set. Clicking the already selected row with count
        // "0" changes no state and only refreshes the list; a row with sub-locations opens them again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // selectedLocation is compared by reference, so only the same object counts as
                    // the current selection.
                    if (selectedLocation != location || !location.getCount().equals("0")) {
                        if (!location.getCount().equals("0")) {
                            AppUtils.setVisibilityIfChanged(holder.selectedIcon, View.VISIBLE);
                        } else {
                            location.setSelected(true);
                            showSelected(holder.selectedIcon);
                        }

                        // Only a previous selection with count "0" is cleared. Example: with row A
                        // (count "0") selected, a tap on row B (count "3") unselects A, hides A's
                        // check icon, makes B the selection and reports B's position.
                        if (getSelectedLocation() != null && getSelectedLocation().getCount() != null && getSelectedLocation().getCount().equals("0")) {
                            selectedLocation.setSelected(false);
                            hideSelected(selectedView);
                        }

                        selectedView = holder.selectedIcon;
                        selectedPosition = position;
                        selectedLocation = location;
                        listener.onLocationSelected(position);
                    }
                    // Redraws every row from the selected flags even when the tap changed no
                    // state.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations == null ? 0 : locations.size();
    }

    /**
     * Icon of the most recently tapped row, hidden when a later tap clears a "0" selection.
     */
    ImageView selectedView;

    /**
     * Returns this so the listener can be set in a chained call.
     */
    public GlobalLocationAdapter setOnLocationSelectedListener(OnLocationSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(int position);
    }

    public GlobalLocation getSelectedLocation() {
        return selectedLocation;
    }

    private void showSelected(ImageView selectedView) {
        AppUtils.setVisibilityIfChanged(selectedView, View.VISIBLE);
        selectedView.setImageResource(R.drawable.ic_selected_location);
    }

    private void hideSelected(ImageView selectedView) {
        AppUtils.setVisibilityIfChanged(selectedView, View.GONE);
    }


}
