/*
 * Gives a ViewPager one MyCircleFragment per MyCircleType constant, in declaration order: page i
 * gets the fragment for MyCircleType.values()[i], and the page count equals the number of
 * constants.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.circle.MyCircleType;
import com.belvinia.mifengapp.mifeng.ui.circle2.MyCircleFragment;

public class CircleTabPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private int pageIndex;

    public CircleTabPagerAdapter(FragmentManager fm,int pageIndex) {
        super(fm);
        fragmentManager = fm;
        this.pageIndex = pageIndex;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
        // position yet, so each tab's fragment is created once and then reused.
        return MyCircleFragment.newInstance(MyCircleType.values()[position]);
    }

    @Override
    public int getCount() {
        return MyCircleType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the PagerAdapter default, which is null, so the pages have no titles.
        return super.getPageTitle(position);
    }
}
