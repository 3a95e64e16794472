/*
 * Guide screen that reuses the circle layout with its find-more button hidden. It shows one tab
 * per UserGuidType value over a ViewPager. Each tab's title comes from its type,
 * GuidePagerAdapter, which is given the pager's view id, supplies the pages, and the action bar
 * helper ties the tabs to the pager.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.UserGuidType;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.GuidePagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;

import java.util.ArrayList;

public class UserGuidActivity extends BaseMimiActivity {
    
    private ViewPager viewPager;
    private Button findMoreButton;
    private GuidePagerAdapter pagerAdapter;
    
    public static void start(Context context) {
        Intent intent = new Intent(context, UserGuidActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        
        // 隐藏查找更多按钮
        findMoreButton = (Button) findViewById(R.id.find_more_circle);
        findMoreButton.setVisibility(View.GONE);
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<BaseTab> titles = new ArrayList<BaseTab>();
        // Tabs are added in the enum's declaration order, so adding a UserGuidType value adds a
        // tab.
        for (int i = 0; i < UserGuidType.values().length; i++) {
            UserGuidType type = UserGuidType.values()[i];
            titles.add(new MainTabItem(this, type.getTitle(), false, MainTabItem.MODE_NORMAL));
        }
        
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set on the pager before setupTabs links the title tabs to it.
        getActionBarHelper().setupTabs(titles, viewPager);
    }
}
