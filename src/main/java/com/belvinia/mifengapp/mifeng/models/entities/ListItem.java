/*
 * Fixed set of list entries, each binding a view id, an icon drawable and a title string from the
 * resource class R. Each entry also holds an unread count and a red-dot flag that other code can
 * set and read. Every constant is a single shared instance, so those two mutable values act as
 * process-wide state: a change made through one reference is seen by every caller that reads the
 * same constant.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.mifeng.R;

public enum ListItem {
    DISCOVER(R.id.item_discover, R.drawable.ic_discover, R.string.discover_item_title_secrets),
    NEARBY(R.id.item_nearby, R.drawable.ic_nearby, R.string.discover_item_title_nearby),
    ANONYMOUS_LETTER(R.id.item_anonymous_letter, R.drawable.ic_anonymous_letter, R.string.discover_item_title_anonymous_letter),
    ANONYMOUS_GROUP_CHAT(R.id.item_anonymous_group_chat, R.drawable.ic_anonymous_group_chat, R.string.discover_item_title_anonymous_group_chat),
    RED_ENVELOPE(R.id.item_red_envelope, R.drawable.ic_red_envelope, R.string.discover_item_title_red_envelope),
    FRIENDS_IMPRESSION(R.id.item_friends_impression, R.drawable.ic_friend_impression, R.string.discover_item_title_friends_impression),
    MY_RP(R.id.item_my_rp, R.drawable.ico_wode_renpingzhi, R.string.my_rp),
    ADD_FRIEND(R.id.item_add_friend, R.drawable.ico_wode_yaoqing_haoyou, R.string.discover_item_title_add_friend),
    MY_ORGNAZATION_MANAGE(R.id.item_organization_manage, R.drawable.ico_wode_guanli, R.string.my_circle_manage),
    MY_DAILY_REPORT(R.id.item_daily_report, R.drawable.ico_wode_rizhi, R.string.my_daily_report),
    COMPANY_SCHOOL(R.id.item_company_school, R.drawable.ico_wode_shezhi_zuzhi, R.string.my_organization_manage),
    FEEDBACK(R.id.item_my_feedback, R.drawable.ico_wode_yijian_fankui, R.string.mine_item_feedback),
    NOTIFICATION_SETTING(R.id.item_notification_setting, R.drawable.ico_wode_tongzhi, R.string.mine_item_title_notification_setting),
    /**
     * Shares its view id with NOTIFICATION_SETTING; the two entries differ only in icon and title.
     */
    USE_DESCRIPTION(R.id.item_notification_setting, R.drawable.ico_wode_changjian, R.string.mine_item_use_description),
    SETTING(R.id.item_setting, R.drawable.ico_wode_shezhi, R.string.mine_item_title_setting),
    MY_CIRCLE(R.id.item_my_circle, R.drawable.ic_my_cirle, R.string.mine_circle),
    FAQ(R.id.item_faq, R.drawable.ic_more_faq, R.string.mine_item_title_faq),
    DEBUG(R.id.item_debug, R.drawable.ico, R.string.discover_item_title_debug);

    private int id;
    private int iconId;
    private int titleId;
    /**
     * Starts at 0 and changes only through setNewCount. No range is checked, so any int, including
     * a negative one, is stored as given.
     */
    private int newCount;
    /**
     * False until setRedDot(true). It is kept apart from newCount, so the dot can be on while the
     * count is 0, or off while the count is positive.
     */
    private boolean redDot;

    ListItem(int id, int iconId, int titleId) {
        this.id = id;
        this.iconId = iconId;
        this.titleId = titleId;
    }

    public int getId() {
        return id;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public boolean isRedDot() {
        return redDot;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }
}
