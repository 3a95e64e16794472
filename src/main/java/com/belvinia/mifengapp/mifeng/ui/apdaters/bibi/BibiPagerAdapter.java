/*
 * Supplies a ViewPager with BibiDetailFragment pages, with titles and page count taken from the
 * given list. The first page is built with "HOT" and every later page with "TIME", each using the
 * current sort type. setPrimaryItem forwards each ViewPager primary-item call to the listener.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.bibi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailFragment;

import java.util.ArrayList;

public class BibiPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    private OnPrimaryItemListener primaryItemListener;

    private String sortType;

    ArrayList<String> titles = new ArrayList<>();


    public BibiPagerAdapter(FragmentManager fragmentManager, ArrayList<String> titles, OnPrimaryItemListener primaryItemListener) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        this.primaryItemListener = primaryItemListener;
    }

    @Override
    public Fragment getItem(int position) {
        // sortType is read only when a fragment is created, so setSortType must run before the
        // pager first asks for pages. With three titles, positions 1 and 2 both get "TIME".
        return 0 == position ? BibiDetailFragment.newInstance(sortType,"HOT") : BibiDetailFragment.newInstance(sortType,"TIME");
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public BibiPagerAdapter setSortType(String sortType) {
        this.sortType = sortType;
        return this;
    }

    /**
     * ViewPager calls this on each populate pass, not only on page changes, so the listener can
     * fire repeatedly. It is called without a null check.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItemListener.onPrimaryItemSelected();
    }

    public interface OnPrimaryItemListener {
        void onPrimaryItemSelected();
    }

}
