/*
 * A titled, paged grid of recommended circles: init inflates search_result_layout into this view
 * and finds the title, a ViewPagerForScrollView and an IconPageIndicator. setData then builds a
 * fresh SearchRecommendPagerAdapter for one tab and binds both the pager and the indicator to it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.searchrecommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendListCircle;
import com.viewpagerindicator.IconPageIndicator;

public class BaseLabelViewPager extends LinearLayout {

    private TextView title;
    private IconPageIndicator indicator;
    private ViewPagerForScrollView viewPager;

    private Context context;

    public BaseLabelViewPager(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BaseLabelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.search_result_layout, this);
        viewPager = (ViewPagerForScrollView) view.findViewById(R.id.viewPager);
        title = (TextView) findViewById(R.id.title);
        indicator = (IconPageIndicator) findViewById(R.id.indicator);
    }

    /**
     * A null item leaves the previous title and pages unchanged.
     */
    public void setData(SearchRecommendListCircle item){
        if (item != null){
            title.setText(item.getTabName());
            // The screen width in pixels from the display metrics sets the grid column width
            // inside the adapter.
            SearchRecommendPagerAdapter adapter = new SearchRecommendPagerAdapter(context, context.getResources().getDisplayMetrics().widthPixels);
            adapter.setCircles(item.getRecommendedCircles());
            viewPager.setAdapter(adapter);
            // This is bound after setAdapter, because the indicator reads its pages and icons from
            // the pager's adapter.
            indicator.setViewPager(viewPager);
        }
    }
}
