/*
 * Supplies the pages of a feedback pager, one per MyFeedbackType constant: position 0 shows a
 * FeedbackFragment and every other position shows a WebFragment opened with "privacy". Each
 * fragment is created on its first request and kept in a field, so later getItem calls return the
 * same instance.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.e;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.feedback.MyFeedbackType;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.fragments.FeedbackFragment;
import com.belvinia.mifengapp.mifeng.ui.fragments.WebFragment;

public class FeedbackPagerAdapter extends FragmentPagerAdapter {

    private FeedbackFragment listFragment;
    private WebFragment privacyFragment;
    private int pageSelector;
    private FragmentManager fragmentManager;

    public FeedbackPagerAdapter(FragmentManager fragmentManager, int pageSelector) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.pageSelector = pageSelector;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;

        // Only position 0 gets the list fragment. Every other position returns the single cached
        // WebFragment, which carries the type of the first non-zero position that was requested.
        if (position == 0) {
            if (listFragment == null)
                listFragment = FeedbackFragment.newInstance(MyFeedbackType.values()[position]);
            fragment = listFragment;
        } else {
            if (privacyFragment == null)
                privacyFragment = WebFragment.newInstance(MyFeedbackType.values()[position], "privacy");
            fragment = privacyFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return MyFeedbackType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

}
