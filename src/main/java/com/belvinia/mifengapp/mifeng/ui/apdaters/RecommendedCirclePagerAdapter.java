/*
 * Pager that shows one RecommendedCirclesFragment for each inner list of recommended circles, in
 * list order. Pages have empty titles. The outer list is kept by reference, so changing it needs
 * notifyDataSetChanged before the pager sees the new page count.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.ui.discover.RecommendedCirclesFragment;

import java.util.List;

public class RecommendedCirclePagerAdapter extends FragmentPagerAdapter {
    private List<List<RecommendedCircle>> circles;

    public RecommendedCirclePagerAdapter(FragmentManager fm, List<List<RecommendedCircle>> circles) {
        super(fm);
        this.circles = circles;
    }

    @Override
    public Fragment getItem(int position) {
        return RecommendedCirclesFragment.newInstance(circles.get(position));
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
