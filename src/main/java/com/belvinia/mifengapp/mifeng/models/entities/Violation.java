/*
 * Catalogue of the report reasons offered for secrets, comments, chats, group chats, surveys, user
 * card info and descriptions. Each reason is a ReportItem that pairs a type code with display text
 * and, for card-info reasons, a request path. Every getter builds a fresh ArrayList in a fixed
 * order from the shared static constants, so callers may reorder or trim what they get. Changing
 * an item through setUrl, however, changes it for every list and every caller.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import android.text.TextUtils;

import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.util.ArrayList;
import java.util.List;

public class Violation {
    // 通用违规类型
    private static final ReportItem PERSONAL_ATTACK = new ReportItem("PERSONAL_ATTACK", "人身攻击");
    private static final ReportItem HARASSMENT = new ReportItem("HARASSMENT", "骚扰信息");
    private static final ReportItem VIOLENCE_SEX = new ReportItem("VIOLENCE_SEX", "暴力色情");
    private static final ReportItem RUMOR = new ReportItem("RUMOR", "谣言及虚假信息");
    private static final ReportItem AD = new ReportItem("AD", "广告");
    private static final ReportItem ILLEGAL = new ReportItem("ILLEGAL", "违反法规法律");
    private static final ReportItem VULGAR = new ReportItem("VULGAR", "低俗骚扰");
    private static final ReportItem ILLEGAL_NAME_OR_AVATAR = new ReportItem("ILLEGAL_NAME_OR_AVATAR", "昵称或头像违规");
    private static final ReportItem BORED = new ReportItem("BORED", "无聊");
    private static final ReportItem OTHER = new ReportItem("OTHER", "其他");

    private static final ReportItem VIOLATE_OTHER_PEOPLE_AVATAR = new ReportItem("VIOLATE_OTHER_PEOPLE_AVATAR", "冒用他人投头像");

    // 群聊违规类型
    private static final ReportItem ILLEGAL_OR_EROTIC = new ReportItem("CHAT_GROUP_ILLEGAL_OR_EROTIC", "该群发布色情/违法等不良信息");
    private static final ReportItem FRAUD = new ReportItem("CHAT_GROUP_FRAUD", "该群存在欺诈骗钱行为");
    private static final ReportItem AD_HARASSMENT = new ReportItem("CHAT_GROUP_AD_HARASSMENT", "该群发布广告骚扰信息");
    private static final ReportItem GAMBLING = new ReportItem("CHAT_GROUP_GAMBLING", "该群存在聚众赌博行为");
    private static final ReportItem INFRINGEMENT = new ReportItem("CHAT_GROUP_INFRINGEMENT", "侵犯未成年权益");
    /**
     * Reuses the type code of the general OTHER item, so a group report of this kind sends the
     * same code; only the display text differs.
     */
    private static final ReportItem GROUP_OTHER = new ReportItem("OTHER", "该群存在其他违规行为");

    // 名片信息违规类型
    private static final ReportItem FALSE_DESC = new ReportItem("FALSE_DESC", "个人简介违规", "user/information/report");
    private static final ReportItem FALSE_AVATAR = new ReportItem("FALSE_AVATAR", "昵称或头像违规", "user/information/report");
    // 背景图违规
    private static final ReportItem FALSE_BACKGROUND = new ReportItem("BACKGROUND_VIOLATION", "背景图违规", "user/information/report");
    /**
     * Shares the type code FALSE_AVATAR with the FALSE_AVATAR item; the two differ only in their
     * url path and display text.
     */
    private static final ReportItem FALSE_SCENERY = new ReportItem("FALSE_AVATAR", "风景图违规", "user/landscape/report");

    /**
     * Holds one reason: type is the code, desc the display text and url an optional path. The
     * fields are package-visible, so code in this package can write type and desc directly even
     * though there are no setters for them.
     */
    public static class ReportItem {
        String type;
        String desc;
        String url;

        public ReportItem(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public ReportItem(String type, String desc, String url) {
            this.type = type;
            this.desc = desc;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * With followCircleRule false the list has 8 items, PERSONAL_ATTACK first and OTHER last. With
     * it true, ILLEGAL_NAME_OR_AVATAR is left out and 7 remain.
     */
    public static List<ReportItem> getReportTypeAboutSecret(boolean followCircleRule) {
        List<ReportItem> secrets = new ArrayList<ReportItem>();
        secrets.add(Violation.PERSONAL_ATTACK);
        secrets.add(Violation.VIOLENCE_SEX);
        secrets.add(Violation.RUMOR);
        secrets.add(Violation.AD);
        secrets.add(Violation.ILLEGAL);
        secrets.add(Violation.VULGAR);
        if (!followCircleRule) {
            secrets.add(Violation.ILLEGAL_NAME_OR_AVATAR);
        }
        secrets.add(Violation.OTHER);
        return secrets;
    }

    /**
     * Same items in the same order as getReportTypeAboutSecret, with the same followCircleRule
     * rule.
     */
    public static List<ReportItem> getReportTypeAboutComment(boolean followCircleRule) {
        List<ReportItem> comments = new ArrayList<ReportItem>();
        comments.add(Violation.PERSONAL_ATTACK);
        comments.add(Violation.VIOLENCE_SEX);
        comments.add(Violation.RUMOR);
        comments.add(Violation.AD);
        comments.add(Violation.ILLEGAL);
        comments.add(Violation.VULGAR);
        if (!followCircleRule) {
            comments.add(Violation.ILLEGAL_NAME_OR_AVATAR);
        }
        comments.add(Violation.OTHER);
        return comments;
    }

    /**
     * Starts with HARASSMENT and has no VULGAR; it returns 8 items when followCircleRule is false
     * and 7 when true.
     */
    public static List<ReportItem> getReportTypeAboutChat(boolean followCircleRule) {
        List<ReportItem> chats = new ArrayList<ReportItem>();
        chats.add(Violation.HARASSMENT);
        chats.add(Violation.PERSONAL_ATTACK);
        chats.add(Violation.VIOLENCE_SEX);
        chats.add(Violation.RUMOR);
        chats.add(Violation.AD);
        chats.add(Violation.ILLEGAL);
        if (!followCircleRule) {
            chats.add(Violation.ILLEGAL_NAME_OR_AVATAR);
        }
        chats.add(Violation.OTHER);
        return chats;
    }

    /**
     * Takes no flag and always returns the same six group-chat items, ending with GROUP_OTHER.
     */
    public static List<ReportItem> getReportTypeAboutChatGroup() {
        List<ReportItem> chatGroups = new ArrayList<ReportItem>();
        chatGroups.add(Violation.ILLEGAL_OR_EROTIC);
        chatGroups.add(Violation.FRAUD);
        chatGroups.add(Violation.AD_HARASSMENT);
        chatGroups.add(Violation.GAMBLING);
        chatGroups.add(Violation.INFRINGEMENT);
        chatGroups.add(Violation.GROUP_OTHER);
        return chatGroups;
    }

    /**
     * Like getReportTypeAboutChat without HARASSMENT: 7 items when followCircleRule is false, 6
     * when true.
     */
    public static List<ReportItem> getGroupReportTypeAboutChat(boolean followCircleRule) {
        List<ReportItem> chats = new ArrayList<ReportItem>();
        chats.add(Violation.PERSONAL_ATTACK);
        chats.add(Violation.VIOLENCE_SEX);
        chats.add(Violation.RUMOR);
        chats.add(Violation.AD);
        chats.add(Violation.ILLEGAL);
        if (!followCircleRule) {
            chats.add(Violation.ILLEGAL_NAME_OR_AVATAR);
        }
        chats.add(Violation.OTHER);

        return chats;
    }

    /**
     * Extends getReportTypeAboutChat with BORED just before OTHER, giving 9 items when
     * followCircleRule is false and 8 when true.
     */
    public static List<ReportItem> getReportTypeAboutChatNew(boolean followCircleRule) {
        List<ReportItem> chats = new ArrayList<ReportItem>();
        chats.add(Violation.HARASSMENT);
        chats.add(Violation.PERSONAL_ATTACK);
        chats.add(Violation.VIOLENCE_SEX);
        chats.add(Violation.RUMOR);
        chats.add(Violation.AD);
        chats.add(Violation.ILLEGAL);

        if (!followCircleRule) {
            chats.add(Violation.ILLEGAL_NAME_OR_AVATAR);
        }

        chats.add(Violation.BORED);
        chats.add(Violation.OTHER);
        return chats;
    }

    /**
     * Fixed list of 7 general items; it takes no flag and has no ILLEGAL_NAME_OR_AVATAR.
     */
    public static List<ReportItem> getReportTypeAboutSurvey() {
        List<ReportItem> surveies = new ArrayList<ReportItem>();
        surveies.add(Violation.PERSONAL_ATTACK);
        surveies.add(Violation.VIOLENCE_SEX);
        surveies.add(Violation.RUMOR);
        surveies.add(Violation.AD);
        surveies.add(Violation.ILLEGAL);
        surveies.add(Violation.VULGAR);
        surveies.add(Violation.OTHER);
        return surveies;
    }

    /**
     * mobileSecretUserExtend must be non-null, since every check dereferences it. FALSE_AVATAR is
     * always present, and each other item is added only when the profile has the matching content.
     * Example: two background images, a null or empty image list and a non-empty introduction give
     * FALSE_AVATAR, FALSE_BACKGROUND, FALSE_DESC.
     */
    public static List<ReportItem> getReportTypeCardInfo(MobileSecretUserExtend mobileSecretUserExtend) {
        List<ReportItem> userinfos = new ArrayList<ReportItem>();
        userinfos.add(Violation.FALSE_AVATAR);
        if (mobileSecretUserExtend.getBackgroundImages() != null &&
                mobileSecretUserExtend.getBackgroundImages().size() > 0) {
            userinfos.add(Violation.FALSE_BACKGROUND);
        }
        if (mobileSecretUserExtend.getImageList() != null &&
                mobileSecretUserExtend.getImageList().size() > 0) {
            userinfos.add(Violation.FALSE_SCENERY);
        }

        // TextUtils.isEmpty treats null and an empty introduction alike, so either one leaves
        // FALSE_DESC out.
        if (!TextUtils.isEmpty(mobileSecretUserExtend.getIntroduction())) {
            userinfos.add(Violation.FALSE_DESC);
        }

        return userinfos;
    }


    /**
     * Same 7 items as getReportTypeAboutSurvey but in a different order, with VULGAR first; code
     * that picks items by position must follow this order.
     */
    public static List<ReportItem> getReportDesc() {
        List<ReportItem> desc = new ArrayList<ReportItem>();
        desc.add(Violation.VULGAR);
        desc.add(Violation.VIOLENCE_SEX);
        desc.add(Violation.PERSONAL_ATTACK);
        desc.add(Violation.AD);
        desc.add(Violation.RUMOR);
        desc.add(Violation.ILLEGAL);
        desc.add(Violation.OTHER);
        return desc;
    }
}
