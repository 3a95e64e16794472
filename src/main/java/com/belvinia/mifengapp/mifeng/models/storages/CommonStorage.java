/*
 * Keeps small app settings and one-shot flags in preferences through the PreferencesHelper taken
 * from AppFacade. Most values use the private preferences; relogin, the new-user flag and the
 * report events use the public ones. Most getters pass a default that is returned when nothing is
 * stored, and the matching setter overwrites it. The "first" and "guide" flags default to true and
 * their setters store false, so a prompt shows until it has been marked once. The group chat
 * counters are also broadcast to observers through notifyDataChanged.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.domain.Event;

import java.util.ArrayList;
import java.util.List;

public class CommonStorage extends BaseStorage {

    private PreferencesHelper prefHelper;

    public CommonStorage(SQLiteDatabase db) {
        this.prefHelper = AppFacade.instance().getPreferencesHelper();
    }

    public boolean isShowShareSmallCircle() {
        // Defaults to true, so the share card is shown until it is turned off.
        return prefHelper.getPrivate(boolean.class, "shareSmallCircle", true);
    }

    public void setShowShareSmallCircle(boolean show, FeedType feedType) {
        // The preference is saved first, then the home extra of the feed module for this type is
        // updated and that module is written back through the feed storage, so the feed reflects
        // the change.
        prefHelper.savePrivate(show, "shareSmallCircle");
        FeedModule feedModule = AppFacade.instance().getFeedModuleStorage().getFeedModule(feedType, "");
        feedModule.getHomeExtra().setShowShareSmallCard(show);
        AppFacade.instance().getFeedStorage().updateFeeds(feedModule);
    }

    public int getFriendsCount() {
        // Returns 0 until updateFriendsCount has stored a value.
        return prefHelper.getPrivate(int.class, "friendCount", 0);
    }

    public void updateFriendsCount(int count) {
        prefHelper.savePrivate(count, "friendCount");
    }

    public long getGroupChatCount(FeedType feedType) {
        // The key joins the string form of the mapped feed type with a fixed suffix, so
        // FRIEND_HOTEST and FRIEND read and write the same counter. The default is 0 as a long.
        return prefHelper.getPrivate(long.class, getParamFeedType(feedType) + "feedTypeGroupChatCount", 0l);
    }

    public long getGroupChatCountTodayMsgCount(FeedType feedType) {
        // Uses the same type mapping as getGroupChatCount, with its own key suffix.
        return prefHelper.getPrivate(long.class, getParamFeedType(feedType) + "feedTypeGroupChatTodayMsgCount", 0l);
    }

    public void saveGroupChatCount(FeedType feedType, long count) {
        prefHelper.savePrivate(count, getParamFeedType(feedType) + "feedTypeGroupChatCount");
        // Observers get the name of the feed type as passed in, not the mapped one, so a save for
        // a hottest type reports that hottest type's name.
        notifyDataChanged(ChangeType.UPDATE, feedType.name());
    }

    public void saveGroupChatTodayMsgCount(FeedType feedType, long count) {
        prefHelper.savePrivate(count, getParamFeedType(feedType) + "feedTypeGroupChatTodayMsgCount");
        // Sends the same UPDATE event as saveGroupChatCount, so observers cannot tell the two
        // counters apart from the event.
        notifyDataChanged(ChangeType.UPDATE, feedType.name());
    }

    private boolean[] getMaskGuidance() {
        // Without a stored array this returns a fresh array of nine false entries, so valid
        // indices are 0 to 8.
        return prefHelper.getPrivate(boolean[].class,"mask_guidance",
                new boolean[] { false, false, false, false, false, false, false, false, false });
    }

    public boolean isMaskGuicanceShown(int index) {
        // An index outside the stored array throws ArrayIndexOutOfBoundsException.
        return getMaskGuidance()[index];
    }

    public void setMaskGuidanceShown(int index) {
        // Reads the whole array, sets one entry and saves the whole array back, so other entries
        // keep their values.
        boolean[] maskGuidance = getMaskGuidance();
        maskGuidance[index] = true;
        prefHelper.savePrivate(maskGuidance, "mask_guidance");
    }

    public boolean isMaskSurveyShown(int index) {
        // Valid indices are 0 to 2 once getMaskSurvey has filled a stored two-entry array out to
        // three.
        return getMaskSurvey()[index];
    }

    private boolean[] getMaskSurvey() {
        boolean[] mask = prefHelper.getPrivate(boolean[].class,"mask_survey",
                new boolean[]{ false, false, false });
        // A stored two-entry array is extended to three entries
        if (mask.length == 2) {
            return new boolean[]{ mask[0], mask[1], false };
        }
        return mask;
    }

    public void setMaskSurveyShown(int index) {
        // Saving the extended array means a stored two-entry array is written back with three
        // entries after the first update.
        boolean[] maskSurvey = getMaskSurvey();
        maskSurvey[index] = true;
        prefHelper.savePrivate(maskSurvey, "mask_survey");
    }

    public boolean isFirstMCommentPrompt() {
        // True until setMCommentPrompted stores false; nothing here sets it back to true.
        return prefHelper.getPrivate(boolean.class, "first_m_comment_prompt", true);
    }

    public void setMCommentPrompted() {
        prefHelper.savePrivate(false, "first_m_comment_prompt");
    }

    public boolean isFirstEnterSingleChatActivity() {
        // Reads the same key that setEnterSingleChatActivity writes.
        return prefHelper.getPrivate(boolean.class, "first_enter_single_chat_activity_change", true);
    }

    public void setEnterSingleChatActivity() {
        prefHelper.savePrivate(false, "first_enter_single_chat_activity_change");
    }

    public boolean isFirstEnterGroupChatActivity() {
        // This key differs from the "first_enter_group_chat" key read by isFirstEnterGroupChat, so
        // the two flags are tracked apart.
        return prefHelper.getPrivate(boolean.class, "first_enter_group_chat_activity", true);
    }

    public void setEnterGroupChatActivity() {
        prefHelper.savePrivate(false, "first_enter_group_chat_activity");
    }

    public boolean isFirstEnterMine() {
        // Like the other first-enter flags, true until its setter runs once.
        return prefHelper.getPrivate(boolean.class, "first_enter_mine", true);
    }

    public void setEnterMineActivity() {
        prefHelper.savePrivate(false, "first_enter_mine");
    }

    public boolean isFirstEnterMain() {
        return prefHelper.getPrivate(boolean.class, "first_enter_main", true);
    }

    public void setEnterMainActivity() {
        prefHelper.savePrivate(false, "first_enter_main");
    }

    public boolean isFirstShowGroupChatTips() {
        return prefHelper.getPrivate(boolean.class, "first_show_group_chat_tips", true);
    }

    public void setFirstShowGroupChatTipsy() {
        prefHelper.savePrivate(false, "first_show_group_chat_tips");
    }

    public boolean isFirstEnterMessage() {
        return prefHelper.getPrivate(boolean.class, "first_enter_message", true);
    }

    public void setEnterMessage() {
        prefHelper.savePrivate(false, "first_enter_message");
    }

    public boolean isFirstEnterPrivateChat() {
        return prefHelper.getPrivate(boolean.class, "first_enter_private_chat", true);
    }

    public void setEnterPrivateChat() {
        prefHelper.savePrivate(false, "first_enter_private_chat");
    }

    public void setEnterVote() {
        prefHelper.savePrivate(false, "first_enter_vote");
    }

    public boolean isFirstEnterVote() {
        // The setter above writes the same key with false.
        return prefHelper.getPrivate(boolean.class, "first_enter_vote", true);
    }

    public void setEnterCircleGroupChat() {
        prefHelper.savePrivate(false, "first_enter_circle_group_chat");
    }

    public boolean isFirstEnterCircleGroupChat() {
        // Kept apart from the group chat flags by its own key.
        return prefHelper.getPrivate(boolean.class, "first_enter_circle_group_chat", true);
    }

    public void setEnterGroupChat() {
        prefHelper.savePrivate(false, "first_enter_group_chat");
    }

    public boolean isFirstEnterGroupChat() {
        // This flag defaults to true, like the other first-enter flags.
        return prefHelper.getPrivate(boolean.class, "first_enter_group_chat", true);
    }

    public void setFirstApplayJoinGroupChat() {
        prefHelper.savePrivate(false, "first_applay_join_group_chat");
    }

    public boolean isFirstApplayJoinGroupChat() {
        // Read and written under the same key as setFirstApplayJoinGroupChat.
        return prefHelper.getPrivate(boolean.class, "first_applay_join_group_chat", true);
    }

    public long getLastRequestVerificationCodeTimestamp() {
        // 0 means no request has been recorded yet.
        return prefHelper.getPrivate(long.class, "last_request_verification_code_timestamp", 0l);
    }

    public void updateLastRequestVerificationCodeTimestamp() {
        // Stores the current wall-clock time in milliseconds since the epoch.
        prefHelper.savePrivate(System.currentTimeMillis(), "last_request_verification_code_timestamp");
    }

    public boolean isNotifyUploadContacts() {
        // Defaults to false, unlike the one-shot flags.
        return prefHelper.getPrivate(boolean.class, "notify_upload_contacts", false);
    }

    public void setNotifyUpdateContacts(boolean isNotify) {
        prefHelper.savePrivate(isNotify, "notify_upload_contacts");
    }

    public boolean isRelogin() {
        // Stored in the public preferences, not the private ones used by most values here.
        return prefHelper.getPublic(boolean.class, "relogin", false);
    }

    public void setRelogin(boolean isRelogin) {
        prefHelper.savePublic(isRelogin, "relogin");
    }

    public boolean isNewUser() {
        // Public preference, default false.
        return prefHelper.getPublic(boolean.class, "isNewUser", false);
    }

    public void setNewUser(boolean isNewUser) {
        prefHelper.savePublic(isNewUser, "isNewUser");
    }

    public int getGuideContactUploadMode() {
        // Returns 0 until a mode has been saved.
        return prefHelper.getPrivate(int.class, "guide_contact_upload_mode", 0);
    }

    public void setGuideContactUploadMode(int mode) {
        prefHelper.savePrivate(mode, "guide_contact_upload_mode");
    }

    public boolean isShownContactPrePermissionDialogInGuide() {
        // Defaults to false until the guide records that the dialog was shown.
        return prefHelper.getPrivate(boolean.class, "is_shown_contact_pre_permission_dialog_in_guide", false);
    }

    public void setShownContactPrePermissionDialogInGuide(boolean isShow) {
        prefHelper.savePrivate(isShow, "is_shown_contact_pre_permission_dialog_in_guide");
    }

    // Hottest feed types share the stored counters of their base type
    private FeedType getParamFeedType(FeedType feedType) {
        // Any type other than the three hottest ones is returned unchanged.
        if (feedType == FeedType.FRIEND_HOTEST) {
            feedType = FeedType.FRIEND;
        } else if (feedType == FeedType.CROWD_HOTEST) {
            feedType = FeedType.CROWD;
        } else if (feedType == FeedType.ORGANIZATION_HOTEST) {
            feedType = FeedType.ORGANIZATION;
        }
        return feedType;
    }

    public boolean isContactUnAuthorized() {
        // Defaults to true, so contacts count as unauthorized until set otherwise.
        return prefHelper.getPrivate(boolean.class, "contact_unauthorized", true);
    }

    public void setContactUnAuthorized(boolean isUnAuthorized) {
        prefHelper.savePrivate(isUnAuthorized, "contact_unauthorized");
    }

    public boolean isCompleteUserGuide() {
        // False until the user guide is marked complete.
        return prefHelper.getPrivate(boolean.class, "complete_user_guide", false);
    }

    public void setCompleteUserGuide(boolean isComplete) {
        prefHelper.savePrivate(isComplete, "complete_user_guide");
    }

    public boolean hasSkippedEnableFriendCircleActivity() {
        // The skip flags default to false, meaning not skipped.
        return prefHelper.getPrivate(boolean.class, "skip_enable_friend_circle_activity", false);
    }

    public void setSkipEnableFriendCircleActivity(boolean isSkip) {
        prefHelper.savePrivate(isSkip, "skip_enable_friend_circle_activity");
    }

    public boolean hasSkippedSetOrgAfterRegisterActivity() {
        return prefHelper.getPrivate(boolean.class, "skip_set_org_after_register_activity", false);
    }

    public boolean hasSkipFollowCircleActivity() {
        // Stored under the key "follow_circle_activity", which has no "skip_" prefix.
        return prefHelper.getPrivate(boolean.class, "follow_circle_activity", false);
    }

    public void setSkipFollowCircleActivity(boolean isSkip) {
        prefHelper.savePrivate(isSkip, "follow_circle_activity");
    }

    public void setSkipSetOrgAfterRegisterActivity(boolean isSkip) {
        prefHelper.savePrivate(isSkip, "skip_set_org_after_register_activity");
    }

    public void saveReportEvents(List<Event> events) {
        // Saved in the public preferences under the same key getReportEvents reads.
        prefHelper.savePublic(events, "app_report_events");
    }

    public List<Event> getReportEvents() {
        // The TypeReference keeps the element type of the list for Jackson deserialization;
        // without a stored value a new empty ArrayList is returned.
        return prefHelper.getPublic(new TypeReference<List<Event>>() { }, "app_report_events", new ArrayList<Event>());
    }

    public boolean isGuideCircleAskTopic() {
        // The guide flags below all default to true and their setters store false.
        return prefHelper.getPrivate(boolean.class, "guide_circle_ask_topic", true);
    }

    public void setGuideCircleAskTopic() {
        prefHelper.savePrivate(false, "guide_circle_ask_topic");
    }

    public boolean isGuideMineSecret() {
        // Stored under "guide_mine_real_name_secret".
        return prefHelper.getPrivate(boolean.class, "guide_mine_real_name_secret", true);
    }

    public void setGuideMineSecret() {
        prefHelper.savePrivate(false, "guide_mine_real_name_secret");
    }

    public boolean isGuideAnonymousSecret() {
        return prefHelper.getPrivate(boolean.class, "guide_anonymous_secret", true);
    }

    public void setGuideAnonymousSecret() {
        prefHelper.savePrivate(false, "guide_anonymous_secret");
    }

    public boolean isGuideGroupChatAvatar() {
        return prefHelper.getPrivate(boolean.class, "guide_group_chat_avatar", true);
    }

    public void setGuideGroupChatAvatar() {
        prefHelper.savePrivate(false, "guide_group_chat_avatar");
    }

    public boolean isGuideNewFriend() {
        return prefHelper.getPrivate(boolean.class, "guide_new_friend", true);
    }

    public void setGuideNewFriend() {
        prefHelper.savePrivate(false, "guide_new_friend");
    }

    public boolean isGuideBibiVote() {
        // Stored under "guide_action_bibi_vote".
        return prefHelper.getPrivate(boolean.class, "guide_action_bibi_vote", true);
    }

    public void setGuideBibiVote() {
        prefHelper.savePrivate(false, "guide_action_bibi_vote");
    }

    public boolean isGuideSecretDetailGifImg() {
        return prefHelper.getPrivate(boolean.class, "guide_secret_detail_gif_img", true);
    }

    public void setGuideSecretDetailGifImg() {
        prefHelper.savePrivate(false, "guide_secret_detail_gif_img");
    }

    public boolean isGuideCityChangeNearby() {
        return prefHelper.getPrivate(boolean.class, "guide_city_change_nearby", true);
    }

    public void setGuideCityChangeNearby() {
        prefHelper.savePrivate(false, "guide_city_change_nearby");
    }

    public boolean isGuideActionFeedAnoymousOrganization() {
        // The key keeps the spelling "anoymous" that the setter also writes.
        return prefHelper.getPrivate(boolean.class, "guide_action_feed_anoymous_organization", true);
    }

    public void setGuideActionFeedAnoymousOrganization() {
        prefHelper.savePrivate(false, "guide_action_feed_anoymous_organization");
    }

    public boolean isGuideActionFeedUserAvatar() {
        return prefHelper.getPrivate(boolean.class, "guide_action_feed_user_avatar", true);
    }

    public void setGuideActionFeedUserAvatar() {
        prefHelper.savePrivate(false, "guide_action_feed_user_avatar");
    }

    public boolean isGuideActionFeedPublishCircle() {
        // Stored under "guide_action_feed_publish_circle", read and written by this pair only.
        return prefHelper.getPrivate(boolean.class, "guide_action_feed_publish_circle", true);
    }

    public void setGuideActionFeedPublishCircle() {
        prefHelper.savePrivate(false, "guide_action_feed_publish_circle");
    }

    public boolean isGuideActionFeedOrganization() {
        // Last of the guide flags, with the same true default.
        return prefHelper.getPrivate(boolean.class, "guide_action_feed_organization", true);
    }

    public void setGuideActionFeedOrganization() {
        prefHelper.savePrivate(false, "guide_action_feed_organization");
    }

}
