/*
 * Lists the share targets, each with a name string resource, an icon drawable and an optional
 * source tag string returned by utmSource().
 */
package com.belvinia.mifengapp.mifeng.models.entities.share;

import com.belvinia.mifengapp.mifeng.R;

public enum ShareAction {
    WEIXIN_TIMELINE(R.string.pengyouquan, R.drawable.ico_fenxiang_pyq, "weixin_timeline"),
    WEIXIN_FRIEND(R.string.weixin, R.drawable.ico_fenxiang_weixin, "weixin_friends"),
    QQ(R.string.qq, R.drawable.ico_fenxiang_qq, "QQ"),
    QZONE(R.string.qzone, R.drawable.ico_fenxiang_kongjian, "qzone"),

    SINA_WEIBO(R.string.sina_weibo, R.drawable.ico_fengxiang_weibo, "weibo"),
    SMS(R.string.sms, R.drawable.ico_fengxiang_sms, "user_sms"),
    /**
     * Entries from here on use the two-argument constructor, so utmSource() returns null for them.
     */
    SYSTEM(R.string.system_share, R.drawable.ico_fengxiang_yingyong),
    CHAT(R.string.share_chat, R.drawable.ico_fengxiang_mifeng),
    COPY(R.string.action_copy, R.drawable.ico_fenxiang_lianjie),
    /**
     * ANONYMOUS_SMS uses the empty constructor: both resource ids stay 0 and utmSource() returns
     * null, so it has no name or icon resource.
     */
    ANONYMOUS_SMS;

    private int nameResId;
    private int iconResId;
    private String utmSource;

    ShareAction() {
    }

    ShareAction(int nameResId, int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    ShareAction(int nameResId, int iconResId, String utmSource) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.utmSource = utmSource;
    }

    public int nameResId() {
        return nameResId;
    }

    public int iconResId() {
        return iconResId;
    }

    public String utmSource() {
        return utmSource;
    }
}
