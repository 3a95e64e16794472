/*
 * Serves a fixed set of fragments as pages in a view pager. Each page's title comes from a second
 * list at the same index. The adapter records the fragment the pager reports as primary, and it
 * never removes pages when the pager releases them.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CirclePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;
    private OnPageSelectedListener listener;
    private Fragment currentFragment;

    public CirclePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Whenever a title is requested, that position is also reported to the page-selected
        // listener if one is set.
        if (listener != null)
            listener.onPageSelected(position);
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes back the object that was created for this position, so the cast to
        // Fragment holds.
        currentFragment = (Fragment) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here.
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

}
