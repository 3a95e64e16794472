// Stand-in for JimiSmith's PinnedHeaderListView library (za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter):
// a list adapter made of sections, each one header row followed by its item rows.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = sectionOf(position);
        int inSection = positionInSectionOf(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public long getItemId(int position) {
        int section = sectionOf(position);
        int inSection = positionInSectionOf(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = sectionOf(position);
        int inSection = positionInSectionOf(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int section = sectionOf(position);
        int inSection = positionInSectionOf(position);
        if (inSection < 0) {
            return getItemViewTypeCount() + getSectionHeaderViewType(section);
        }
        return getItemViewType(section, inSection);
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    /** True when the row at this list position is a section header. */
    public boolean isSectionHeader(int position) {
        return positionInSectionOf(position) < 0;
    }

    /** The section the row at this list position belongs to. */
    public int getSectionForPosition(int position) {
        return sectionOf(position);
    }

    /** The row's index inside its section, or -1 for the section header itself. */
    public int getPositionInSectionForPosition(int position) {
        return positionInSectionOf(position);
    }

    /** List position of a section's header row. */
    int headerPositionOf(int section) {
        int position = 0;
        for (int s = 0; s < section; s++) {
            position += getCountForSection(s) + 1;
        }
        return position;
    }

    final int sectionOf(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            int end = start + getCountForSection(s) + 1;
            if (position >= start && position < end) {
                return s;
            }
            start = end;
        }
        return Math.max(0, sections - 1);
    }

    final int positionInSectionOf(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            int end = start + getCountForSection(s) + 1;
            if (position >= start && position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
