/*
 * Pages recently used emoticon ids for a ViewPager, 20 per page. Each page is a 7-column GridView
 * backed by an EmoticonGridAdapter over that page's slice. With no ids, it shows a single page
 * holding only a hint text. The mode changes the first page only: mode 1 puts a title above the
 * grid and passes the mode to its adapter, while mode 12 shows the hint text there instead of a
 * grid. setRecentIds replaces the ids, and POSITION_NONE makes every page rebuild afterwards.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.emoticon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecentEmoticonPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private int width;
    private Context context;
    private int padding;
    private int bottomPadding;
    private List<Integer> recentIds;
    /**
     * Only the values 1 and 12 change what instantiateItem builds, and only on page 0.
     */
    private int mode;

    public RecentEmoticonPagerAdapter(Context context, int width) {
        this.context = context;
        this.width = width;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.emoticon_item_padding);
        this.bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.emoticon_item_bottom_padding);
        this.recentIds = new ArrayList<Integer>();
    }

    public void setRecentIds(List<Integer> recentIds) {
        this.recentIds = recentIds;
        // Rebuilds all pages, since getItemPosition returns POSITION_NONE.
        notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int index) {
        int resId = 0;
        // More than 20 ids spans at least two pages; otherwise 0 means no indicator icon.
        if (this.recentIds.size() > 20) {
            resId = R.drawable.ic_publish_template_pager_indicator;
        }
        return resId;
    }

    @Override
    public int getCount() {
        // No ids still gives one page, used for the hint. With 41 ids, 41 / 20.0 = 2.05 rounds up
        // to 3 pages.
        return this.recentIds.size() == 0 ? 1 : (int) Math.ceil(this.recentIds.size() / 20.0F);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // With no ids, the only page is the hint text, added straight to the container with no
        // layout around it.
        if (this.recentIds.size() == 0) {
            TextView emptyView = new TextView(this.context);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emptyView.setTextColor(this.context.getResources().getColor(R.color.hint_text));
            emptyView.setText(this.context.getString(R.string.recent_emoticon_empty));
            view = emptyView;
            container.addView(view);
        } else {
            // create layout.
            LinearLayout layout = new LinearLayout(this.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // add title tip in recent mode (1).
            if (this.mode == 1 && position == 0) {
                TextView tipView = new TextView(this.context);
                tipView.setText("最近使用");
                tipView.setPadding(this.padding, this.padding, this.padding, 0);
                layout.addView(tipView);
            }
            // add empty view in mode 12.
            if (this.mode == 12 && position == 0) {
                // In mode 12 the first page holds the hint text in place of a grid even when ids
                // exist; later pages still get grids.
                layout.addView(createEmptyView());
                container.addView(layout);
            } else {
                // add grid view.
                GridView grid = new GridView(this.context);
                grid.setGravity(Gravity.CENTER_VERTICAL);
                grid.setNumColumns(7);
                grid.setPadding(this.padding, 0, this.padding, this.padding);
                grid.setColumnWidth(getColumnWidth());
                grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // The column width serves as both the grid's column width and each cell's square
                // size.
                EmoticonGridAdapter adapter = new EmoticonGridAdapter(this.context, getPageItems(position), getColumnWidth());
                // Only the first page in mode 1 hands the mode to its adapter, so only that grid
                // counts its cells by EmoticonHelper's recent ids.
                if (this.mode == 1 && position == 0) {
                    adapter.setMode(getMode());
                }
                grid.setAdapter(adapter);
                layout.addView(grid);
                container.addView(layout);
            }
            // The layout is both added to the container and returned, so isViewFromObject matches
            // it by identity.
            view = layout;
        }
        return view;
    }

    private View createEmptyView() {
        TextView emptyView = new TextView(this.context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyView.setTextColor(this.context.getResources().getColor(R.color.hint_text));
        emptyView.setText(this.context.getString(R.string.recent_emoticon_empty));
        return emptyView;
    }

    private List<Integer> getPageItems(int position) {
        int offset = getPageOffset(position);
        // With 41 ids, page 2 takes subList(40, min(60, 41)), which is one id; clamping the end
        // lets the last page be short.
        return this.recentIds.subList(offset, Math.min(offset + 20, this.recentIds.size()));
    }

    private int getPageOffset(int position) {
        return position * 20;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes whichever view instantiateItem returned, the layout or the bare hint text.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private int getColumnWidth() {
        // Padding on both sides is removed before splitting into 7 columns: width 720 and padding
        // 20 give 680 / 7 = 97 after integer division.
        return (width - padding * 2) / 7;
    }


    public int getMode() {
        return mode;
    }

    public RecentEmoticonPagerAdapter setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
