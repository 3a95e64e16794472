/*
 * Pager adapter that serves a caller-owned list of BaseProfileFragment pages by position, with the
 * page count equal to the list size.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ProfileFragmentAdapter extends FragmentPagerAdapter {

    private FragmentManager fm;
    /**
     * The caller's list is stored as given, not copied, so getCount reflects any later changes the
     * caller makes to it.
     */
    private ArrayList<BaseProfileFragment> fragments;

    public ProfileFragmentAdapter(FragmentManager fm, ArrayList<BaseProfileFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be inside the list, or ArrayList.get throws IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // Pages are kept alive instead of being destroyed when scrolled away.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
