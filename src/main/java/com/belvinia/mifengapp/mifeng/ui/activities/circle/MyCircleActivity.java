/*
 * Shows the user's circles as tabs in a ViewPager, one tab per MyCircleType in declaration order,
 * plus a button that opens FindMoreCircleActivity. The Intent's "index" extra chooses the first
 * tab and defaults to 0.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.MyCircleType;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleTabPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;

import java.util.ArrayList;

/**
 * 我的圈子页面
 */
public class MyCircleActivity extends BaseMimiActivity {
    private ViewPager viewPager;
    private CircleTabPagerAdapter pagerAdapter;
    private int initialTab;
    private Button findMoreButton;//查找更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        initialTab = getIntent().getIntExtra("index", 0);
        findMoreButton = (Button) findViewById(R.id.find_more_circle);
        findMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindMoreCircleActivity.start(MyCircleActivity.this);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<BaseTab> tabs = new ArrayList<>();
        for (int i = 0; i < MyCircleType.values().length; i++) {
            MyCircleType type = MyCircleType.values()[i];
            MainTabItem tabItem = new MainTabItem(this,type.getTitle(), false, MainTabItem.MODE_NORMAL);
            tabs.add(tabItem);
        }
        // The pager adapter gets the ViewPager's id. setCurrentItem runs last, after the adapter
        // and the tabs are attached.
        pagerAdapter = new CircleTabPagerAdapter(getSupportFragmentManager(), viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
        getActionBarHelper().setupTabs(tabs, viewPager);
        viewPager.setCurrentItem(initialTab);
    }
}
