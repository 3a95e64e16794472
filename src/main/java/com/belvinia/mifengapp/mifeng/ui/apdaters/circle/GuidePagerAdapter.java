/*
 * Supplies a ViewPager with one UserGuideFragment per page, built from the UserGuidType constant
 * at the page's position, while the page count is taken from the number of MyCircleType constants.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.circle.MyCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.UserGuidType;
import com.belvinia.mifengapp.mifeng.ui.fragments.UserGuideFragment;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;

    public GuidePagerAdapter(FragmentManager fm, int pageIndex) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes UserGuidType.values() directly, so every position the pager asks for must be
        // below the number of UserGuidType constants.
        return UserGuideFragment.newInstance(UserGuidType.values()[position]);
    }

    @Override
    public int getCount() {
        return MyCircleType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }
}
