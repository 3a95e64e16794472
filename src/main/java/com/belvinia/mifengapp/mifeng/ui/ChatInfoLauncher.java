/*
 * Opens the info screen that fits a chat's concrete type. The chat is fetched from the app's chat
 * storage by id and matched against a fixed list of chat classes. The matching activity is then
 * started for a result, with the id as an extra. Chat types outside the list are logged and
 * nothing is started.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.AnonymousLetterSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendImpressionSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendRegSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretInvitationSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.FriendChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.NewFriendSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SecretInvitationSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SecretSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.AnonymousLetterSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.FriendImpressionSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.GiftBoxSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbySingleChatInfoActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatInfoLauncher {

    private static final Logger logger = LoggerFactory.getLogger(ChatInfoLauncher.class);

    public static void openChatInfo(Activity activity, String chatId) {

        // The lookup result alone decides the screen. If getChatById gives null for an unknown id,
        // every instanceof test fails and the else branch logs and returns.
        ChatBase chat = AppFacade.instance().getChatStorage().getChatById(chatId);

        Class<?> activityClass = null;
        // Branches are tested top to bottom and the first match wins. If one of these chat classes
        // extends another, the subclass must stay above its parent to keep its own screen.
        if (chat instanceof SecretSingleChat) {
            activityClass = SecretSingleChatInfoActivity.class;
        } else if (chat instanceof FriendChat) {
            activityClass = FriendChatInfoActivity.class;
        } else if (chat instanceof GroupSingleChat) {
            activityClass = GroupSingleChatInfoActivity.class;
        } else if (chat instanceof NearbySingleChat) {
            activityClass = NearbySingleChatInfoActivity.class;
        } else if (chat instanceof AnonymousLetterSingleChat) {
            activityClass = AnonymousLetterSingleChatInfoActivity.class;
        } else if (chat instanceof FriendRegSingleChat) {
            activityClass = NewFriendSingleChatInfoActivity.class;
        } else if (chat instanceof FriendImpressionSingleChat) {
            activityClass = FriendImpressionSingleChatInfoActivity.class;
        } else if (chat instanceof SecretInvitationSingleChat) {
            activityClass = SecretInvitationSingleChatInfoActivity.class;
        } else if (chat instanceof GiftBoxChat) {
            activityClass = GiftBoxSingleChatInfoActivity.class;
        } else {
            logger.warn("Unsupported chat type : " + chat);
            return;
        }
        // Only the id, not the chat object, is put in the intent, under the key chatId.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("chatId", chatId);
        // The result comes back to this activity's onActivityResult with request code 21, which
        // the caller must match when handling it.
        activity.startActivityForResult(intent, 21);
    }
}
