// Stand-in for the HeaderRecycle library (taro, com.taro.headerrecycle): HeaderRecycleAdapter, a RecyclerView adapter over groups of items, each group
// led by a header row when the header map has an entry for its index. Views and binding come from the ItemOption.
package com.taro.headerrecycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class HeaderRecycleAdapter<T, H> extends RecyclerView.Adapter<HeaderRecycleViewHolder> {

    /** Supplies the view types, layouts and binding of the rows. */
    public interface ItemOption<T, H> {
        int getItemViewType(int position, int groupId, int childId, boolean isHeaderItem, boolean isShowHeader);

        int getLayoutId(int viewType);

        void setHeaderHolder(int groupId, H header, HeaderRecycleViewHolder holder);

        void setViewHolder(int groupId, int childId, int position, T itemData, HeaderRecycleViewHolder holder);
    }

    private final LayoutInflater inflater;
    private final ItemOption<T, H> option;
    protected List<? extends List<T>> groups;
    protected Map<Integer, H> headers;

    public HeaderRecycleAdapter(Context context, ItemOption<T, H> option, List<? extends List<T>> groups,
                                Map<Integer, H> headers) {
        this.inflater = LayoutInflater.from(context);
        this.option = option;
        this.groups = groups;
        this.headers = headers;
    }

    public void setGroupList(List<? extends List<T>> groups) {
        this.groups = groups;
    }

    public void setHeaderMap(Map<Integer, H> headers) {
        this.headers = headers;
    }

    private boolean hasHeader(int group) {
        return headers != null && headers.containsKey(group);
    }

    /** {group, child} of a position; child is -1 for a group's header row. */
    private int[] locate(int position) {
        int start = 0;
        int groupCount = groups == null ? 0 : groups.size();
        for (int g = 0; g < groupCount; g++) {
            int header = hasHeader(g) ? 1 : 0;
            List<T> items = groups.get(g);
            int size = header + (items == null ? 0 : items.size());
            if (position < start + size) {
                return new int[]{g, position - start - header};
            }
            start += size;
        }
        return new int[]{-1, -1};
    }

    /** True when the row at this position is a group header. */
    public boolean isHeaderItem(int position) {
        int[] at = locate(position);
        return at[0] >= 0 && at[1] < 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groupCount = groups == null ? 0 : groups.size();
        for (int g = 0; g < groupCount; g++) {
            List<T> items = groups.get(g);
            count += (hasHeader(g) ? 1 : 0) + (items == null ? 0 : items.size());
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return option.getItemViewType(position, at[0], at[1], at[1] < 0, hasHeader(at[0]));
    }

    @Override
    public HeaderRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderRecycleViewHolder(inflater.inflate(option.getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderRecycleViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            option.setHeaderHolder(at[0], headers.get(at[0]), holder);
        } else {
            option.setViewHolder(at[0], at[1], position, groups.get(at[0]).get(at[1]), holder);
        }
    }
}
