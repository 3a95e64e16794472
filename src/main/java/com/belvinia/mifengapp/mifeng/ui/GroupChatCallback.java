/*
 * Callback invoked with a selected group chat.
 */
package com.belvinia.mifengapp.mifeng.ui;

import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;

public interface GroupChatCallback {

    void onGroupChatSelected(GroupChat groupChat);
}
