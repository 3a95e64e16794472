/*
 * Shows recommendation categories as tabs above a ViewPager, with one tab per RecommendType value.
 * Each tab's title comes from its type. The pager adapter receives the fragment manager and the
 * pager's id, and the action bar helper then links the tabs to the pager.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.RecommendTypePagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;

import java.util.ArrayList;

public class DiscoverCircleActivity extends BaseMimiActivity {

    private ViewPager viewPager;
    private RecommendTypePagerAdapter pagerAdapter;

    public static void start(Context context){
        Intent intent = new Intent(context, DiscoverCircleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_circle);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        ArrayList<BaseTab> recommendTabs = new ArrayList<BaseTab>();
        // Tabs are built in RecommendType.values() order, so tab i stands for the i-th enum
        // constant.
        for(int i=0; i<RecommendType.values().length; i++){
            RecommendType recommendType = RecommendType.values()[i];
            MainTabItem baseTabItem = new MainTabItem(this, recommendType.getTitle(), false, MainTabItem.MODE_NORMAL);
            recommendTabs.add(baseTabItem);
        }

        // The adapter is set on the pager before setupTabs below, so the tabs are linked to a
        // pager that already has its pages.
        pagerAdapter = new RecommendTypePagerAdapter(getSupportFragmentManager(), viewPager.getId());
        viewPager.setAdapter(pagerAdapter);

        getActionBarHelper().setupTabs(recommendTabs, viewPager);

    }
}
