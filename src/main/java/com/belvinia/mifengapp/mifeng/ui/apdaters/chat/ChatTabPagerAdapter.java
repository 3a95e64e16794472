/*
 * Pages one fragment per MemberRemovalKind constant, in declaration order, each titled by the
 * constant's label. Before creating a page it looks for a fragment the FragmentManager already
 * holds under the tag FragmentPagerAdapter gives its pages. This lets restored fragments be reused
 * instead of duplicated.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.ui.widgets.chat.MemberRemovalKind;

public class ChatTabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Must be the id of the ViewPager this adapter serves, since it forms part of each page's
     * fragment tag.
     */
    private int viewPagerId;  //对应viewpager的id

    public ChatTabPagerAdapter(Context context, FragmentManager fragmentManager, int viewPagerId) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.viewPagerId = viewPagerId;
    }

    @Override
    public int getCount() {
        return MemberRemovalKind.values().length;
    }

    @Override
    public Fragment getItem(int i) {
    	// With viewPagerId 7 and position 1 the lookup tag is "android:switcher:7:1". That matches
    	// the tag FragmentPagerAdapter uses with its default item id, which is the position.
    	Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:"+viewPagerId+":" + i);
    	if(fragment == null){
            // New fragments are built by class name from the constant's target class, with no
            // arguments.
            fragment = Fragment.instantiate(context, MemberRemovalKind.values()[i].getTargetClass().getName());
        }
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return MemberRemovalKind.values()[position].getLabel();
    }
}
