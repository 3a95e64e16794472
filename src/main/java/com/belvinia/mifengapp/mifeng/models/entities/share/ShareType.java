/*
 * Describes each kind of shareable content: the share dialog's title, the weibo, SMS and weixin
 * timeline message templates, a click-event id string and a utm medium value for shared links. The
 * six values are fixed per constant and read back through getters. A resource id of 0 means the
 * constant has no resource for that slot.
 */
package com.belvinia.mifengapp.mifeng.models.entities.share;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 请搜索utm-compliant url文档获得utm参数的说明与用例
 */
public enum ShareType {
    /**
     * BIBI reuses one string, share_bibi, for the weibo, SMS and weixin timeline messages.
     */
    BIBI(R.string.dialog_title_share_bibi,
            R.string.share_bibi,
            R.string.share_bibi,
            R.string.share_bibi,
            "bibi",
            "android_bibi"),
    GUIDANCE(R.string.dialog_title_share_guidance,
            R.string.weibo_share_guidance,
            R.string.sms_share_guidance,
            R.string.weixin_timeline_title_share_guidance,
            "guidance",
            "android_guidance"), // 求支招
    SECRET(R.string.dialog_title_share_secret,
            R.string.weibo_share_secret,
            R.string.sms_share_secret,
            R.string.weixin_timeline_title_share_secret,
            "secret_share",
            "android_secret_share"),
    /**
     * USER reuses the secret dialog title and puts the same sms_share_friend text in all three
     * message slots.
     */
    USER(R.string.dialog_title_share_secret,
            R.string.sms_share_friend,
            R.string.sms_share_friend,
            R.string.sms_share_friend,
            "user_share",
            "android_user_share"),
    FRIEND(R.string.dialog_title_share_add_friends,
            0,
            R.string.sms_share_app,
            0,
            "addFriend",
            "android_addFriend"),
    GROUP_CHAT(R.string.dialog_title_share_group_chat, 0, 0, 0, "shareGroupChat", "android_shareGroupChat"),
    /**
     * FRIEND_IMPRESSION has 0 for every resource id, including the dialog title, so only its event
     * id and utm medium are set.
     */
    FRIEND_IMPRESSION(0, 0, 0, 0, "shareFriendImpression", "android_friendImpression"),
    PROMOTION(R.string.dialog_title_share_promotion, R.string.weibo_share_promotion, R.string.sms_share_promotion, 0, "sharePromotion", "android_promotion"),
    CIRCLE(R.string.dialog_title_share_circle, 0, 0, 0, "circle_share", "android_circle_share"),
    POLL(R.string.dialog_title_share_poll, R.string.weibo_share_poll, 0, 0, "poll_share", "android_poll_share"),//分享投票

    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it with a
     * trailing comma.
     */
    ;

    /**
     * All six fields are final and set once in the constructor, so a constant's values cannot
     * change at run time.
     */
    private final int dialogTitleId;
    private final int weiboMessageResId;
    private final int smsMessageResId;
    private final int weixinTimelineMessageResId;
    private final String umengClickEventId;
    private final String utmMedium;

    ShareType(int dialogTitleId,
              int weiboMessageResId,
              int smsMessageResId,
              int weixinTimelineMessageResId,
              String umengClickEventId,
              String utmMedium) {
        this.dialogTitleId = dialogTitleId;
        this.weiboMessageResId = weiboMessageResId;
        this.smsMessageResId = smsMessageResId;
        this.weixinTimelineMessageResId = weixinTimelineMessageResId;
        this.umengClickEventId = umengClickEventId;
        this.utmMedium = utmMedium;
    }

    public int weiboMessageResId() {
        return weiboMessageResId;
    }

    public int smsMessageResId() {
        return smsMessageResId;
    }

    public int weixinTimelineMessageResId() {
        return weixinTimelineMessageResId;
    }

    public String umengClickEventId() {
        return umengClickEventId;
    }

    public String utmMedium() {
        return utmMedium;
    }

    public int dialogTitleId() {
        return dialogTitleId;
    }
}
