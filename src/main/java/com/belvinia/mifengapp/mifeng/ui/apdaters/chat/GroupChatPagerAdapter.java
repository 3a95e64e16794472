/*
 * Pages one group chat fragment per GroupChatType in the given list, in list order. Each page
 * comes from BaseGroupChatFragment.findOrCreate with the shared fragment manager and page flag.
 * Titles come from the type, except the organization tab, which shows the user's organization name
 * when one is known.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseGroupChatFragment;

import java.util.List;

public class GroupChatPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private int pageFlag;
    private List<GroupChatType> groupChatTypes;
    private UserService userService;


    public GroupChatPagerAdapter(UserService userService, FragmentManager fm, int pageFlag, List<GroupChatType> groupChatTypes) {
        super(fm);
        this.fragmentManager = fm;
        this.pageFlag = pageFlag;
        this.userService = userService;
        this.groupChatTypes = groupChatTypes;
    }

    /**
     * Lookup or creation is left to findOrCreate, which receives the page flag, the type at this
     * position and the position itself.
     */
    public BaseGroupChatFragment createFragment(int position) {
        GroupChatType type = groupChatTypes.get(position);
        return BaseGroupChatFragment.findOrCreate(fragmentManager, pageFlag, type, position);
    }

    @Override
    public Fragment getItem(int i) {
        return createFragment(i);
    }

    @Override
    public int getCount() {
        return groupChatTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        GroupChatType type = groupChatTypes.get(position);
        String organName = null;
        // The organization name is used only when the type is ORGANIZATION and both the
        // organization and its name are non-null. Otherwise the type's display name is returned.
        if (type == GroupChatType.ORGANIZATION && userService.getMyOrganizationV2() != null
                && (organName = userService.getMyOrganizationV2().getName()) != null) {
            return organName;
        }
        return type.getDisplayName();
    }

}
