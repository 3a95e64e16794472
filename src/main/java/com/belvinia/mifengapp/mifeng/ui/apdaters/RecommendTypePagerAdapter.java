/*
 * Pager with one tab per RecommendType constant, in declaration order, each page showing a
 * RecommendCirclesTabFragment for that type and titled with the type's own title. getItem creates
 * a new fragment, and FragmentPagerAdapter calls it only when that page's fragment is not already
 * held by the FragmentManager.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.ui.discover.RecommendCirclesTabFragment;

public class RecommendTypePagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private int pageIndex;


    public RecommendTypePagerAdapter(FragmentManager fm, int pageIndex) {
        super(fm);
        this.fm = fm;
        this.pageIndex = pageIndex;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes RecommendType.values() directly, so valid positions run from 0 to
        // the constant count minus one, matching getCount.
        return RecommendCirclesTabFragment.newInstance(RecommendType.values()[position]);
    }

    @Override
    public int getCount() {
        return RecommendType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return RecommendType.values()[position].getTitle();
    }
}
