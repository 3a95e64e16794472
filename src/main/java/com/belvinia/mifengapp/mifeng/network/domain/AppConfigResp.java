/*
 * Holds the app configuration as received and exposes it only through getters. Nothing in the
 * class assigns its fields, so each keeps its Java default until something fills it: null for the
 * Strings, Lists and Integers, false for the booleans and 0 for the int.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import java.util.List;

/**
 * The app configuration the server sends; AppConfigModule keeps it on the client.
 */
public class AppConfigResp {

    /**
     * The twelve share prefix fields from here down are independent Strings, and any of them may
     * be null.
     */
    private String guidanceSharePrefix;
    private String invitationSharePrefix;
    private String secretSharePrefix;
    private String surveySharePrefix;
    private String friendAddSharePrefix;
    private String groupChatSharePrefix;
    private String promotionSharePrefix;
    private String circleSharePrefix;
    private String pollSharePrefix;
    private String userSharePrefix;
    private String shareBibiUserPrefix;
    private String shareBibiPrefix;
    /**
     * The seven flags from here down are primitive booleans, so an absent value reads as false and
     * cannot be told apart from an explicit false.
     */
    private boolean freeSmsInvitationEnabled;
    private boolean allContactsInvitationEnabled;
    private boolean mustShareInvitation;
    private boolean redEnvelopeEnabled;
    private boolean voiceChatMessageEnabled;
    private boolean guideSettingOrganization;
    private boolean canPublishInCircleWithoutOrganization;
    private String invitationFriendTitle;
    /**
     * The list fields may be null rather than just empty. Their getters hand out the stored list
     * itself, so a change by one caller is seen by every other reader.
     */
    private List<String> imageSearchHotWords;
    private String invitationShareTitle;
    private List<String> chatGroupIconSearchHotWords;
    private String defaultUserProfileAvatarUrl;
    private List<String> friendImpressionQuestions;
    private List<String> defaultKnockQuestions;
    /**
     * These three are Integer rather than int, so they can be null, and unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer minCommentVisibleScore;
    private Integer minSecretVisibleScore;
    private Integer canUpdateDays;
    /**
     * This is a String, not a boolean, so callers compare its text instead of testing a flag.
     */
    private String groupChatEnabled;
    private boolean reportButtonOutDisplayEnabled;
    /**
     * Unlike the Integer fields, this cannot be null; a missing value reads as 0.
     */
    private int chatMessageRetractSeconds;
    /**
     * This is nullable like the other Integer fields.
     */
    private Integer emoticonImageUploadSize;

    public String getGuidanceSharePrefix() {
        return guidanceSharePrefix;
    }

    public String getInvitationSharePrefix() {
        return invitationSharePrefix;
    }

    public String getSecretSharePrefix() {
        return secretSharePrefix;
    }

    public String getSurveySharePrefix() {
        return surveySharePrefix;
    }

    public String getFriendAddSharePrefix() {
        return friendAddSharePrefix;
    }

    public String getGroupChatSharePrefix() {
        return groupChatSharePrefix;
    }

    public String getPromotionSharePrefix() {
        return promotionSharePrefix;
    }

    public String getCircleSharePrefix() {
        return circleSharePrefix;
    }

    public String getPollSharePrefix() {
        return pollSharePrefix;
    }

    public String getUserSharePrefix() {
        return userSharePrefix;
    }

    public String getShareBibiUserPrefix() {
        return shareBibiUserPrefix;
    }

    public String getShareBibiPrefix() {
        return shareBibiPrefix;
    }

    public boolean isFreeSmsInvitationEnabled() {
        return freeSmsInvitationEnabled;
    }

    public boolean isAllContactsInvitationEnabled() {
        return allContactsInvitationEnabled;
    }

    public boolean isMustShareInvitation() {
        return mustShareInvitation;
    }

    public boolean isRedEnvelopeEnabled() {
        return redEnvelopeEnabled;
    }

    public boolean isVoiceChatMessageEnabled() {
        return voiceChatMessageEnabled;
    }

    public boolean isGuideSettingOrganization() {
        return guideSettingOrganization;
    }

    public boolean isCanPublishInCircleWithoutOrganization() {
        return canPublishInCircleWithoutOrganization;
    }

    public String getInvitationFriendTitle() {
        return invitationFriendTitle;
    }

    public List<String> getImageSearchHotWords() {
        return imageSearchHotWords;
    }

    public String getInvitationShareTitle() {
        return invitationShareTitle;
    }

    public List<String> getChatGroupIconSearchHotWords() {
        return chatGroupIconSearchHotWords;
    }

    public String getDefaultUserProfileAvatarUrl() {
        return defaultUserProfileAvatarUrl;
    }

    public List<String> getFriendImpressionQuestions() {
        return friendImpressionQuestions;
    }

    public List<String> getDefaultKnockQuestions() {
        return defaultKnockQuestions;
    }

    public Integer getMinCommentVisibleScore() {
        return minCommentVisibleScore;
    }

    public Integer getMinSecretVisibleScore() {
        return minSecretVisibleScore;
    }

    /**
     * Callers must check for null before using this value in arithmetic, for example when
     * comparing a day count against it.
     */
    public Integer getCanUpdateDays() {
        return canUpdateDays;
    }

    public String getGroupChatEnabled() {
        return groupChatEnabled;
    }

    public boolean isReportButtonOutDisplayEnabled() {
        return reportButtonOutDisplayEnabled;
    }

    public int getChatMessageRetractSeconds() {
        return chatMessageRetractSeconds;
    }

    public Integer getEmoticonImageUploadSize() {
        return emoticonImageUploadSize;
    }
}
