/*
 * Invite screen for a group chat. It loads the chat from local chat storage by id and closes at
 * once when none is found. Otherwise it offers five share targets, and each tap maps the chosen
 * InviteMenuItem to a ShareAction and hands the chat to a new GroupChatShareController.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.share.InviteMenuItem;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.GroupChatShareController;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.InviteList;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;

import java.util.Arrays;

public class GroupChatInfoInviteActivity extends GroupChatInfoBaseActivity {

    private InviteList inviteList;
    
    /**
     * This private field hides the inherited chat of the same name; onCreate sets it and the click
     * listener reads it.
     */
    private GroupChat chat;
    
    /**
     * A plain startActivity, so unlike the guest screen no result returns to the caller.
     */
    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, GroupChatInfoInviteActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_info_invite);
        
        inviteList = (InviteList) findViewById(R.id.invite_list);
        
        chat = (GroupChat) appFacade.getChatStorage().getChatById(getChatId());
        // The if/else keeps a missing chat from reaching the list setup, since finish alone does
        // not stop onCreate.
        if (chat == null) {
            finish();
        } else {
            inviteList.addItems(null, Arrays.asList(InviteMenuItem.CHAT,
                    InviteMenuItem.WEIXIN_TIMELINE, InviteMenuItem.WEIXIN_MESSAGE,
                    InviteMenuItem.QZONE, InviteMenuItem.QQ));
            inviteList.setItemClickListener(new InviteList.ItemClickListener() {
                @Override
                public void onItemClick(InviteMenuItem item) {
                    AppConfigManager configManager = AppConfigManager.getInstance(getApplicationContext());
                    String shareUrl = configManager.getConfigModule().getGroupChatSharePrefix()
                            + chat.getChatId();
                    ShareAction action;
                    // WEIXIN_MESSAGE maps to WEIXIN_FRIEND, and the other four keep their names.
                    // Any other item returns before a controller is built.
                    if (item == InviteMenuItem.WEIXIN_TIMELINE) {
                        action = ShareAction.WEIXIN_TIMELINE;
                    } else if (item == InviteMenuItem.WEIXIN_MESSAGE) {
                        action = ShareAction.WEIXIN_FRIEND;
                    } else if (item == InviteMenuItem.QZONE) {
                        action = ShareAction.QZONE;
                    } else if (item == InviteMenuItem.QQ) {
                        action = ShareAction.QQ;
                    } else if (item == InviteMenuItem.CHAT) {
                        action = ShareAction.CHAT;
                    } else {
                        return;
                    }
                    // A fresh controller is built on each tap, so no share state carries over
                    // between taps.
                    GroupChatShareController shareController = new GroupChatShareController(GroupChatInfoInviteActivity.this, chat);
                    shareController.share(action);
                }
            });
        }
    }
    
    /**
     * Empty: the list is fixed once in onCreate and nothing here depends on later chat changes.
     */
    @Override
    protected void refreshViews() {
    }
}
