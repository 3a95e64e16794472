/*
 * Carries the result of a login call: a first-login flag, an optional notice, the user's profile,
 * settings and privileges, and two guide hints. Of the top-level fields, only isNovice and
 * notification have setters. The other top-level fields, and every MobileUserSettings field, have
 * getters only, so they keep Java defaults (false, 0, null) unless filled by code that bypasses
 * the accessors. The nested Notification is Serializable, and MobileUserSettings can only be
 * constructed with new from inside this package.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileUserPrivilege;
import com.belvinia.mifengapp.servermodels.MobileUserProfile;

import java.io.Serializable;

/**
 * Login时的返回登录信息
 */
public class LoginResp {

    /**
     * Defaults to false when never set, so an unfilled value reads as a returning user.
     */
    private boolean isNovice;//是否首次登录
    /**
     * Stays null unless set, so callers must null-check it before reading message, option or page.
     */
    private Notification notification;//登录通知

    private MobileUserProfile profile;//登录用户信息
    private MobileUserSettings settings;//登录用户信息设置
    private MobileUserPrivilege privilege;//登录用户权限信息
    private boolean guideSettingOrganization;//是否引导用户设置自己的身份
    /**
     * Defaults to 0 when never set; the code here gives no meaning to particular mode values.
     */
    private int guideContactUploadMode;//引导用户上传联系人的方式


    public boolean isNovice() {
        return isNovice;
    }

    /**
     * Returns this rather than void so calls can be chained; setNotification below returns void
     * and cannot be chained.
     */
    public LoginResp setNovice(boolean novice) {
        isNovice = novice;
        return this;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public MobileUserProfile getProfile() {
        return profile;
    }

    public MobileUserSettings getSettings() {
        return settings;
    }

    public MobileUserPrivilege getPrivilege() {
        return privilege;
    }

    public boolean isGuideSettingOrganization() {
        return guideSettingOrganization;
    }

    public int getGuideContactUploadMode() {
        return guideContactUploadMode;
    }

    public static class Notification implements Serializable {
        /**
         * Fixed so that serialized Notification instances stay readable while this value is
         * unchanged; changing it makes previously serialized forms unreadable.
         */
        private static final long serialVersionUID = 2046505214587339132L;
        /**
         * Package-private, so any class in this package can read or write the three fields
         * directly without going through the setters.
         */
        String message;//通知内容
        String option;
        String page;//通知类型

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }
    }

    public static class MobileUserSettings {
        private boolean friendApplicationEnabled;
        private boolean genderSetted;// 是否已经设置性别
        private boolean notifyGroupChatApplication;// 是否接受群聊申请通知
        private boolean nearbyEnabled;
        private boolean transientImageReadEnabled;
        private boolean commentPushEnabled;
        private boolean circleSecretPushEnabled;
        private boolean pushEnabled;

        private boolean detailTitlePushEnabled; // 通知推送时是否需要内容信息
        private boolean chatPushSoundEnabled;
        private boolean crowdSecretPushEnabled;
        private boolean chatPushVibrationEnabled;
        private boolean organizationSecretPushEnabled;

        /**
         * Package-private no-arg constructor: code outside this package cannot create settings
         * with new, and every flag starts false.
         */
        MobileUserSettings(){}

        public boolean isFriendApplicationEnabled() {
            return friendApplicationEnabled;
        }

        public boolean isGenderSetted() {
            return genderSetted;
        }

        public boolean isNotifyGroupChatApplication() {
            return notifyGroupChatApplication;
        }

        public boolean isNearbyEnabled() {
            return nearbyEnabled;
        }

        public boolean isTransientImageReadEnabled() {
            return transientImageReadEnabled;
        }

        public boolean isCommentPushEnabled() {
            return commentPushEnabled;
        }

        public boolean isCircleSecretPushEnabled() {
            return circleSecretPushEnabled;
        }

        public boolean isPushEnabled() {
            return pushEnabled;
        }

        public boolean isDetailTitlePushEnabled() {
            return detailTitlePushEnabled;
        }

        public boolean isChatPushSoundEnabled() {
            return chatPushSoundEnabled;
        }

        public boolean isCrowdSecretPushEnabled() {
            return crowdSecretPushEnabled;
        }

        public boolean isChatPushVibrationEnabled() {
            return chatPushVibrationEnabled;
        }

        public boolean isOrganizationSecretPushEnabled() {
            return organizationSecretPushEnabled;
        }
    }
}
