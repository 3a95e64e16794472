/*
 * Splits a list of recommended circles into pages of eight and shows each page as a four-column
 * GridView inside a ViewPager. It implements IconPagerAdapter so an icon indicator can mark the
 * pages. instantiateItem builds a page's grid from getPageCircles and adds it to the container,
 * and destroyItem removes it. The page view itself is the key object, which is why
 * isViewFromObject checks identity. setCircles swaps the whole list and notifies the pager.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.searchrecommend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendedCircle;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private final Context context;
    private List<SearchRecommendedCircle> circles;
    private final int screenWidth;
    private final int padding;

    public SearchRecommendPagerAdapter(Context context, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
        Resources resources = context.getResources();
        padding = resources.getDimensionPixelSize(R.dimen.emoticon_item_padding);
        circles = new ArrayList<SearchRecommendedCircle>();
    }

    public void setCircles(List<SearchRecommendedCircle> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int position) {
        // The indicator icon is used only when there are more than eight circles, that is, at
        // least two pages; otherwise the id is 0.
        return circles.size() > 8 ? R.drawable.ic_publish_template_pager_indicator : 0;
    }

    @Override
    public int getCount() {
        // An empty list still gives one page, which shows an empty grid. Otherwise the count is
        // ceil(size / 8): 10 circles give ceil(1.25) = 2 pages.
        return circles.size() == 0 ? 1 : (int) Math.ceil(circles.size() / 8f);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        GridView view = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measures the height as AT_MOST a very large value, so the grid takes the full
                // height of all its rows instead of scrolling inside the pager. The shift keeps
                // that value within MeasureSpec's size bits.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };

        view.setGravity(Gravity.CENTER);
        view.setNumColumns(4);
        view.setColumnWidth(getItemWidth());
        view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        view.setAdapter(new SearchRecommendCircleAdapter(context, getPageCircles(position), getItemWidth()));
        container.addView(view);

        return view;
    }

    private List<SearchRecommendedCircle> getPageCircles(int position) {
        final int start = getPageStart(position);

        // For 10 circles, page 1 is subList(8, 10), with the end clamped to the list size. The
        // result is a view backed by circles, not a copy.
        return circles.subList(start, Math.min(start + 8, circles.size()));
    }

    private int getPageStart(int position) {
        return position * 8;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    private int getItemWidth() {
        // Splits the width minus padding on both sides across four columns: 1080 px with 24 px
        // padding gives (1080 - 48) / 4 = 258 px.
        return (screenWidth - padding * 2) / 4;
    }
}
