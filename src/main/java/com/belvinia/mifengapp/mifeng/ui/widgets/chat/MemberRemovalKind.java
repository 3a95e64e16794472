/*
 * Two member-list categories, each pairing a display label with the fragment class that shows that
 * list; callers read both through the getters.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import com.belvinia.mifengapp.mifeng.ui.groupchat.BannedMembersFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.InactiveMembersFragment;

public enum MemberRemovalKind {

    INACTIVE("移除成员", InactiveMembersFragment.class),
    BANNED("被禁言成员", BannedMembersFragment.class);

    private String label;
    private Class<?> targetClass;

    MemberRemovalKind(String label, Class<?> targetClass) {
        this.label = label;
        this.targetClass = targetClass;
    }

    public String getLabel() {
        return label;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
