/*
 * Enumerates invite menu entries, each holding Android resource ids for an icon, a title and a
 * subtitle, read back through three getters; a subtitle id of 0 marks an entry that has no
 * subtitle string.
 */
package com.belvinia.mifengapp.mifeng.models.entities.share;

import com.belvinia.mifengapp.mifeng.R;

public enum InviteMenuItem {
    /**
     * CONTACT and CONTACTAUTHORED share the same icon and title and differ only in their subtitle
     * string resource.
     */
    CONTACT(R.drawable.ic_invite_contact, R.string.invite_contact, R.string.invite_no_add_contact_subtitle),
    CONTACTAUTHORED(R.drawable.ic_invite_contact, R.string.invite_contact, R.string.invite_contact_subtitle),
    WEIXIN_TIMELINE(R.drawable.ic_invite_weixin_timeline, R.string.invite_weixin_timeline, 0),
    WEIXIN_MESSAGE(R.drawable.ic_invite_weixin_message, R.string.invite_weixin_friends, 0),
    QZONE(R.drawable.ic_invite_qzone, R.string.invite_qzone, 0),
    QQ(R.drawable.ic_invite_qq, R.string.invite_qq, 0),
    CHAT(R.drawable.ic_invite_chat, R.string.invite_chat, 0);
    private int iconResId;
    private int titleResId;
    private int subTitleResId;

    InviteMenuItem(int iconResId, int titleResId, int subTitleResId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.subTitleResId = subTitleResId;
    }

    public int iconResId() {
        return iconResId;
    }

    public int titleResId() {
        return titleResId;
    }

    public int subTitleResId() {
        return subTitleResId;
    }
}
