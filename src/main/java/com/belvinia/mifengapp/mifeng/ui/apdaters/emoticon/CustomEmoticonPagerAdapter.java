/*
 * Splits a list of custom emoticons into pages of 8 and builds one 4-column GridView per page.
 * Each grid is backed by a CustomEmoticonGridAdapter over that page's slice. setEmoticons replaces
 * the list, and because getItemPosition returns POSITION_NONE, every page is rebuilt after the
 * data changes. An indicator icon is given only when the list spans more than one page.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomEmoticonPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private int padding;
    private int width;
    private Context context;
    private List<CustomEmoticon> emoticons;

    public CustomEmoticonPagerAdapter(Context context, int width) {
        this.context = context;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.emoticon_item_padding);
        this.width = width;
        this.emoticons = new ArrayList<CustomEmoticon>();
    }

    @Override
    public int getIconResId(int index) {
        int resId = 0;
        // More than 8 emoticons means at least two pages; otherwise 0 is returned and no indicator
        // icon is given.
        if (this.emoticons.size() > 8) {
            resId = R.drawable.ic_publish_template_pager_indicator;
        }
        return resId;
    }
    @Override
    public int getCount() {
        // An empty or null list still yields one page. With 9 emoticons, 9 / 8.0 = 1.125 rounds up
        // to 2 pages.
        return this.emoticons == null || this.emoticons.size() == 0 ? 1 : (int) Math.ceil(this.emoticons.size() / 8.0F);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(this.context);
        grid.setGravity(Gravity.CENTER_VERTICAL);
        grid.setNumColumns(4);
        grid.setPadding(this.padding, 0, this.padding, this.padding);
        grid.setColumnWidth(getColumnWidth());
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The same column width sizes both the grid columns and the square cells inside them.
        grid.setAdapter(new CustomEmoticonGridAdapter(this.context, getPageItems(position), getColumnWidth()));
        container.addView(grid);
        return grid;
    }

    private int getColumnWidth() {
        // The width left after padding on both sides is split over 4 columns: width 720 with
        // padding 20 gives (720 - 40) / 4 = 170.
        return (width - (this.padding * 2)) / 4;
    }

    private List<CustomEmoticon> getPageItems(int position) {
        int offset = getPageOffset(position);
        // subList is a view backed by the list. With 9 emoticons, page 1 takes subList(8, min(16,
        // 9)), which is one item; clamping the end lets the last page be short.
        return this.emoticons.subList(offset, Math.min(offset + 8, this.emoticons.size()));
    }

    private int getPageOffset(int position) {
        return position * 8;
    }

    public CustomEmoticonPagerAdapter setEmoticons(List<CustomEmoticon> emoticons) {
        this.emoticons = emoticons;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page after notifyDataSetChanged,
        // so a new list is shown.
        return POSITION_NONE;
    }
}
