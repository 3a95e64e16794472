package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Tabs are built from the pager's adapter, a tap selects the page and tells the click listener, and page
 * changes reach the page listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartTabLayoutTest {

    private static ViewPager pager(Context context) {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "page " + position;
            }
        });
        return pager;
    }

    @Test
    public void tabsFollowAdapterAndClicksSelectPages() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = pager(context);
        SmartTabLayout tabs = new SmartTabLayout(context);
        final List<Integer> clicked = new ArrayList<Integer>();
        final List<Integer> selected = new ArrayList<Integer>();
        tabs.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                clicked.add(position);
            }
        });
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        tabs.setViewPager(pager);

        assertEquals("page 1", ((TextView) tabs.getTabAt(1)).getText().toString());
        assertTrue(tabs.getTabAt(0).isSelected());

        tabs.getTabAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Integer.valueOf(2), clicked.get(0));
        assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));
        assertTrue(tabs.getTabAt(2).isSelected());
    }

    @Test
    public void customTabProviderMakesTheTabs() {
        Context context = RuntimeEnvironment.getApplication();
        final List<View> made = new ArrayList<View>();
        SmartTabLayout tabs = new SmartTabLayout(context);
        tabs.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView view = new TextView(container.getContext());
                view.setText("#" + position);
                made.add(view);
                return view;
            }
        });
        tabs.setViewPager(pager(context));
        assertEquals(3, made.size());
        assertSame(made.get(1), tabs.getTabAt(1));
    }
}
