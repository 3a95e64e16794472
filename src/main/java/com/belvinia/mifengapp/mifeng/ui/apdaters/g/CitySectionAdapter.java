/*
 * Feeds a pinned-header list of cities from a HotCitySectionMap, which supplies the section count,
 * the row counts, the header text and the City at each section and position. Headers are inflated
 * from a layout and reused. Each row is a plain TextView that is styled in code and shows the city
 * name. A map swapped in through setSectionMap takes effect only once the list is told that its
 * data changed.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.g;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.City;
import com.belvinia.mifengapp.mifeng.models.entities.nearby.HotCitySectionMap;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CitySectionAdapter extends SectionedBaseAdapter {

    protected Context context;
    private HotCitySectionMap sectionMap;
    protected LayoutInflater inflater;

    @Override
    public Object getItem(int section, int position) {
        return getCity(section, position);
    }

    public CitySectionAdapter(Context context, HotCitySectionMap sectionMap) {
        this.context = context;
        this.sectionMap = sectionMap;
        inflater = LayoutInflater.from(context);
    }

    public City getCity(int section, int position) {
        // The map's section data is cast to City, so it must hold City objects.
        return (City) sectionMap.getData(section).get(position);
    }

    public void setSectionMap(HotCitySectionMap sectionMap) {
        this.sectionMap = sectionMap;
    }

    public int getSectionForHeaderIndex(int headerIndex) {
        return sectionMap.getSectionForHeaderIndexer(headerIndex);
    }

    @Override
    public long getItemId(int section, int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sectionMap.count();
    }

    @Override
    public int getCountForSection(int section) {
        return sectionMap.count(section);
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        if (view == null) {
            // The header layout's root must be a TextView for the cast below; a recycled header
            // keeps its view and only its text is reset.
            view = inflater.inflate(R.layout.pinned_header_list_view_section_header_item, parent, false);
        }
        ((TextView) view).setText(sectionMap.getHeader(section));
        return view;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
            holder = new TextView(context);
            // The TextView is tagged with itself under R.id.holder_tag, so a recycled convertView
            // hands back the same view from its tag below.
            holder.setTag(R.id.holder_tag, holder);
        } else {
            holder = (TextView) convertView.getTag(R.id.holder_tag);
        }
        City city = getCity(section, position);
        if (city == null) {
            // When the map has no city at this slot, the section and position are logged and the
            // view keeps whatever text and style it already had.
            Log.e(" contact", "  s:" + section + "    p:" + position);
        } else {
            holder.setText(city.getName());
            holder.setTextColor(ContextCompat.getColor(context, R.color.title_color));
            holder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.setPadding(32, 28, 3, 32);
            holder.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
        }
        return holder;
    }
}
