/*
 * Lists the chat sessions a shared item can be posted to and, once the user picks one, sends the
 * item as a chat message and opens that chat. The item arrives serialized in the launching Intent
 * under the "chatShareItem" key, which start sets. onCreate reads it before building the adapter,
 * because getShareableSessions filters on its share type. A tap goes from the adapter callback or
 * clickOnChat through a branch for each share type, usually a confirmation dialog, then to
 * shareToSession or shareFromView and on to sendShareMessage, which builds the message body and
 * hands it to the ChatSyncManager. A ChatObserver registered on that manager keeps the list, the
 * empty view and the saved unread count in step with chat preview updates.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgBibi;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSecret;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareType;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.share.ShareAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.models.share.ShareInsideController;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.ChatInfoLauncher;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.KnockChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownProgressBar;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 在聊天内分享的界面
 */
public class ShareToChatActivity extends BaseMimiActivity {
    /**
     * Bound by initViews; configured with a vertical LinearLayoutManager and the session adapter
     * in onCreate.
     */
    protected RecyclerView recyclerView;
    /**
     * Shown by refreshChatList only when the stored session list is null or empty.
     */
    protected TextView emptyView;
    /**
     * The item being shared, read back from the Intent in onCreate; every click branch and
     * getShareableSessions switch on its share type, so it must be set before the adapter is
     * built.
     */
    private ShareInsideController.ShareInsideItemBase shareItem;
    private ChatSessionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from HandlerRegistry in onCreate; it loads the chat list, sends the share messages,
     * resets countdowns and notifies chatObserver.
     */
    private ChatSyncManager chatService;

    /**
     * Turns every chat-preview update from chatService into refreshChatList, which redraws the
     * rows and updates the empty view and the saved unread count.
     */
    ChatObserver chatObserver = new ChatObserver() {
        @Override
        protected void onUpdateChatPreviews() {
            refreshChatList();
        }
    };

    /**
     * The item travels as a Serializable extra, so its concrete class must be serializable;
     * onCreate reads it back under the same "chatShareItem" key.
     */
    public static void start(Context context, ShareInsideController.ShareInsideItemBase item) {
        Intent intent = new Intent(context, ShareToChatActivity.class);
        intent.putExtra("chatShareItem", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_selection_list);

        // preferencesHelper and displayMetrics are inherited fields: every ShareAlertDialogBuilder
        // gets displayMetrics, and refreshChatList saves the unread count through
        // preferencesHelper.
        preferencesHelper = AppFacade.instance().getPreferencesHelper();
        displayMetrics = getResources().getDisplayMetrics();

        // Views must be bound before recyclerView is configured below and before refreshChatList
        // touches emptyView.
        this.initViews();

        // Read before the adapter is created, because getShareableSessions runs as the adapter's
        // constructor argument and filters on this item's type.
        shareItem = (ShareInsideController.ShareInsideItemBase) getIntent().getSerializableExtra("chatShareItem");

        chatService = HandlerRegistry.getInstance().getChatSyncManager();

        // In this callback only onItemClick and onCountDownFinish act; the long-click, plain-click
        // and tick hooks do nothing.
        adapter = new ChatSessionAdapter(this, new CountDownProgressBar.CountDownCallback() {
            @Override
            public boolean onItemLongClick(View progress) {
                // Returning false leaves the long click unconsumed.
                return false;
            }

            @Override
            public void onItemClick(View item) {
                // The adapter tags each row with its ChatSession under chat_preview_tag, and every
                // branch below reads the session from that tag.
                final ChatSession session = (ChatSession) item.getTag(R.id.chat_preview_tag);
                // Secrets are sent at once with no confirmation dialog, and the picker then
                // closes.
                if (shareItem.getShareType() == ShareType.SECRET) {
                    shareToSession(session);
                    finish();
                } else if (shareItem.getShareType() == ShareType.USER) {
                    // User cards get a confirmation dialog that shows the target: a group's name
                    // and icon, or only the other person's avatar for a single chat.
                    ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    if (chat instanceof GroupChat) {
                        GroupChat groupChat = (GroupChat) chat;
                        builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
                    } else if (chat instanceof SingleChatBase) {
                        builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
                    }
                    // The text field is hidden, so nothing typed can accompany a user card.
                    builder.getContentEdit().setVisibility(View.GONE);
                    builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                            .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sending and closing happen only on the positive button; the
                                    // negative button has a null listener and just dismisses.
                                    shareToSession(session);
                                    finish();
                                }
                            });
                    builder.show();
                } else if (shareItem.getShareType() == ShareType.GROUP_CHAT) {
                    final ShareInsideController.ShareInsideGroupChatItem groupItem = (ShareInsideController.ShareInsideGroupChatItem) shareItem;
                    // Only type-0 sessions are handled here; a tap on any other type does nothing.
                    if (session.getType() == 0) {
                        ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                        // Sharing a group into itself is refused with a toast.
                        // getShareableSessions already drops that group's session, so this check
                        // is a second guard.
                        if (chat.getChatId().equals(groupItem.getGroupChatId())) {
                            contextHelper.showToast(getResources().getString(R.string.toast_share_to_self), Toast.LENGTH_SHORT);
                            return;
                        }
                        final ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
                        if (chat instanceof GroupChat) {
                            final GroupChat groupChat = (GroupChat) chat;
                            builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
                        } else if (chat instanceof SingleChatBase) {
                            builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
                        }
                        // Unlike the other dialogs, this one keeps the text field visible so the
                        // user can add a note to the group card.
                        builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                                .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The typed text is stored on the item before sending;
                                        // sendShareMessage sends it as a separate text message
                                        // when it is not empty.
                                        groupItem.setTextToSend(builder.getContent());
                                        shareToSession(session);
                                        finish();
                                    }
                                });
                        builder.show();
                    }
                } else if (shareItem.getShareType() == ShareType.GUIDANCE) {
                    // Guidance items use the same confirmation flow as user cards, with the text
                    // field hidden.
                    ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    if (chat instanceof GroupChat) {
                        GroupChat groupChat = (GroupChat) chat;
                        builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
                    } else if (chat instanceof SingleChatBase) {
                        builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
                    }
                    builder.getContentEdit().setVisibility(View.GONE);
                    builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                            .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    shareToSession(session);
                                    finish();
                                }
                            });
                    builder.show();
                } else if (shareItem.getShareType() == ShareType.BIBI) {
                    // Bibi items follow the same confirmation flow, with the text field hidden.
                    ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    if (chat instanceof GroupChat) {
                        GroupChat groupChat = (GroupChat) chat;
                        builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
                    } else if (chat instanceof SingleChatBase) {
                        builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
                    }
                    builder.getContentEdit().setVisibility(View.GONE);
                    builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                            .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    shareToSession(session);
                                    finish();
                                }
                            });
                    builder.show();
                }

            }

            @Override
            public void onClick(View progress) {

            }

            @Override
            public void onTick(long finished) {

            }

            @Override
            public void onCountDownFinish(View progress) {
                // When a row's countdown ends, its remaining time is reset to 0 in the sync
                // manager, its progress view is hidden and the list is redrawn.
                ChatSession session = (ChatSession) progress.getTag(R.id.chat_preview_tag);
                chatService.resetRemainTime(session.getSessionId(), 0L);
                AppUtils.setVisibilityIfChanged(progress, View.GONE);
                refreshChatList();
            }

        }, getShareableSessions());

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The observer is registered before loadChatList, so a preview update raised by that
        // load reaches refreshChatList. It is removed again in onDestroy.
        registerObserver();
        chatService.loadChatList();
    }

    /**
     * Builds the rows. It keeps only type-0 sessions from the storage list getChatSessions(1), and
     * when a group chat is being shared it drops the session whose chat is that same group.
     * Example: sharing group G with type-0 sessions [G, A, B] yields [A, B].
     */
    private List<ChatSession> getShareableSessions() {
        List<ChatSession> chatSessions = this.appFacade.getChatSessionStorage().getChatSessions(1);
        List<ChatSession> list = new ArrayList<ChatSession>();
        for (ChatSession session : chatSessions) {
            if (session.getType() == 0) {
                if (shareItem.getShareType() == ShareType.GROUP_CHAT) {
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    if (chat instanceof GroupChat) {
                        GroupChat groupChat = (GroupChat) chat;
                        // The cast depends on GROUP_CHAT items being ShareInsideGroupChatItem,
                        // which the click branches also assume.
                        String chatId = ((ShareInsideController.ShareInsideGroupChatItem) shareItem).getGroupChatId();
                        if (groupChat.getChatId().equals(chatId)) {
                            continue;
                        }
                    }
                }
                list.add(session);
            }
        }
        return list;
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Sends the shared item into the session's chat and then opens that chat. Single chats open in
     * SingleChatActivity, with the flag set when the session's unread count is non-zero; group
     * chats open in GroupChatActivity. Sessions that are not type 0 are ignored.
     */
    private void shareToSession(ChatSession session) {

        if (session.getType() == 0) {
            ChatBase chat = this.appFacade.getChatStorage().getChatById(session.getSessionId());
            sendShareMessage(chat, shareItem);
            if (chat instanceof SingleChatBase) {
                SingleChatBase singleChat = (SingleChatBase) chat;
                SingleChatActivity.start(this, singleChat, session.getUnreadCount() != 0L);
            } else if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                GroupChatActivity.start(this, groupChat.getChatId());
            }
        }
    }

    /**
     * Works like shareToSession but reads the session from the view's chat_preview_tag;
     * clickOnChat uses it.
     */
    private void shareFromView(View view) {
        final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
        if (session.getType() == 0) {
            ChatBase chat = this.appFacade.getChatStorage().getChatById(session.getSessionId());
            sendShareMessage(chat, shareItem);
            if (chat instanceof SingleChatBase) {
                SingleChatBase singleChat = (SingleChatBase) chat;
                SingleChatActivity.start(this, singleChat, session.getUnreadCount() != 0L);
            } else if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                GroupChatActivity.start(this, groupChat.getChatId());
            }
        }
    }

    /**
     * Takes a row view and runs flows like the adapter's onItemClick for SECRET, USER, GUIDANCE
     * and GROUP_CHAT items, sending through shareFromView.
     */
    public void clickOnChat(final View view) {
        if (shareItem.getShareType() == ShareType.SECRET) {
            shareFromView(view);
            finish();
        } else if (shareItem.getShareType() == ShareType.USER) {
            ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
            // The session is final so the dialog's button listener can capture it.
            final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
            ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
            if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
            } else if (chat instanceof SingleChatBase) {
                builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
            }
            builder.getContentEdit().setVisibility(View.GONE);
            builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                    .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareFromView(view);
                            finish();
                        }
                    });
            builder.show();
        } else if (shareItem.getShareType() == ShareType.GUIDANCE) {
            ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
            final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
            ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
            if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
            } else if (chat instanceof SingleChatBase) {
                builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
            }
            builder.getContentEdit().setVisibility(View.GONE);
            builder.setNegativeButton(R.string.dialog_button_share_cancle, null)
                    .setPositiveButton(R.string.dialog_button_share_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareFromView(view);
                            finish();
                        }
                    });
            builder.show();
        } else if (shareItem.getShareType() == ShareType.GROUP_CHAT) {
            final ShareInsideController.ShareInsideGroupChatItem groupItem = (ShareInsideController.ShareInsideGroupChatItem) shareItem;
            final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
            // Only type-0 sessions go further, and sharing a group into itself is refused with the
            // same toast as in onItemClick.
            if (session.getType() == 0) {
                ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                if (chat.getChatId().equals(groupItem.getGroupChatId())) {
                    contextHelper.showToast(getResources().getString(R.string.toast_share_to_self), Toast.LENGTH_SHORT);
                    return;
                }
                final ShareAlertDialogBuilder builder = new ShareAlertDialogBuilder(ShareToChatActivity.this, displayMetrics, eventBus);
                if (chat instanceof GroupChat) {
                    final GroupChat groupChat = (GroupChat) chat;
                    builder.display(R.string.dialog_share_title, groupChat.getName(), groupChat.getIcon());
                } else if (chat instanceof SingleChatBase) {
                    builder.display(R.string.dialog_share_title, null, ((SingleChatBase) chat).getConverserAvatar());
                }
            }
        }
    }

    /**
     * Builds one message body for the share type and sends it to the chat through chatService.
     * Each card message comes from genDefaultInstance for the chat id, with a sender built from
     * the chat's login user id and avatar. Share types not matched here send nothing.
     */
    private void sendShareMessage(ChatBase chat, ShareInsideController.ShareInsideItemBase item) {
        String loginUserId = chat.getLoginUserId();
        String loginUserAvatar = chat.getLoginUserAvatar();
        if (item.getShareType() == ShareType.USER) {
            ShareInsideController.ShareInsideUserItem userItem = (ShareInsideController.ShareInsideUserItem) item;
            ChatMessage chatMessage = ChatMessage.genDefaultInstance(chat.getChatId(), new ScopedUser(loginUserId, loginUserAvatar, null, true), true);
            ChatMsgUserInfo chatMsgItem = new ChatMsgUserInfo();
            // The card carries only the shared user's id, taken from the item's card information.
            chatMsgItem.setShareUserId(userItem.getCardInformation().getUserId());
            chatMessage.setChatMsgItem(chatMsgItem);
            chatService.sendChatMessage(chat.getChatId(), chatMessage);
        } else if (item.getShareType() == ShareType.SECRET) {
            ShareInsideController.ShareInsideSecretItem secretItem = (ShareInsideController.ShareInsideSecretItem) item;
            ChatMessage chatMessage = ChatMessage.genDefaultInstance(chat.getChatId(), new ScopedUser(loginUserId, loginUserAvatar, null, true), true);
            ChatMsgSecret chatMsgItem = new ChatMsgSecret();
            chatMsgItem.setSecretContent(secretItem.getSecretContent());
            chatMsgItem.setSecretId(secretItem.getSecretId());
            chatMsgItem.setSecretImageUrl(secretItem.getSecretImage());
            // The bibi-share flag is copied so the receiving side can tell this secret was shared
            // from a bibi.
            chatMsgItem.setBibiShare(secretItem.isBibiShare());
            chatMessage.setChatMsgItem(chatMsgItem);
            chatService.sendChatMessage(chat.getChatId(), chatMessage);
        } else if (item.getShareType() == ShareType.GROUP_CHAT) {
            ShareInsideController.ShareInsideGroupChatItem groupItem = (ShareInsideController.ShareInsideGroupChatItem) item;
            ChatMessage message = ChatMessage.genDefaultInstance(chat.getChatId(), new ScopedUser(loginUserId, loginUserAvatar, null, true), true);
            ChatMsgGroupChat msgItem = new ChatMsgGroupChat();
            msgItem.setChatId(groupItem.getGroupChatId());
            msgItem.setChatName(groupItem.getGroupChatName());
            msgItem.setDescription(groupItem.getGroupChatDesc());
            msgItem.setImageUrl(groupItem.getGroupChatIcon());
            message.setChatMsgItem(msgItem);
            // For group-chat shares, any text typed in the dialog is sent as its own text message
            // before the group card; StringUtils.isEmpty skips both null and empty text.
            String text2Send = groupItem.getTextToSend();
            if (!StringUtils.isEmpty(text2Send)) {
                // Unlike the card messages, this passes a null ScopedUser and leaves the sender to
                // createTextMessage.
                ChatMessage chatMessage = chatService.createTextMessage(chat.getChatId(), (ScopedUser) null, text2Send);
                chatService.sendChatMessage(chat.getChatId(), chatMessage);
            }
            chatService.sendChatMessage(chat.getChatId(), message);
        } else if (item.getShareType() == ShareType.GUIDANCE) {
            ShareInsideController.ShareInsideGuidanceItem guidanceItem = (ShareInsideController.ShareInsideGuidanceItem) item;
            ChatMessage chatMessage = ChatMessage.genDefaultInstance(chat.getChatId(), new ScopedUser(loginUserId, loginUserAvatar, null, true), true);
            ChatMsgGuidance chatMsgItem = new ChatMsgGuidance();
            chatMsgItem.setId(guidanceItem.getGuidance().getId());
            chatMsgItem.setContent(guidanceItem.getGuidance().getContent());
            chatMsgItem.setImageUrl(guidanceItem.getGuidance().getImageUrl());
            chatMessage.setChatMsgItem(chatMsgItem);
            chatService.sendChatMessage(chat.getChatId(), chatMessage);
        } else if (item.getShareType() == ShareType.BIBI) {
            ShareInsideController.ShareInsideBibiItem bibiItem = (ShareInsideController.ShareInsideBibiItem) item;
            ChatMessage chatMessage = ChatMessage.genDefaultInstance(chat.getChatId(), new ScopedUser(loginUserId, loginUserAvatar, null, true), true);
            ChatMsgBibi msgBibi = new ChatMsgBibi();
            msgBibi.setId(bibiItem.getBibi().getId());
            // The bibi's title is sent as the message content and the URL of its image as the
            // image.
            msgBibi.setContent(bibiItem.getBibi().getTitle());
            msgBibi.setImageUrl(bibiItem.getBibi().getImage().getUrl());
            chatMessage.setChatMsgItem(msgBibi);
            chatService.sendChatMessage(chat.getChatId(), chatMessage);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Redraws the rows when the window regains focus, but only when the adapter holds at least
        // one session.
        if (hasFocus && this.adapter.getSessionCount() != 0) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void returnToFeed() {
        // Going back to the feed opens NavigationActivity with load type 0.
        NavigationActivity.startWithLoadType(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws on every resume so the rows show changes made while the activity was in the
        // background.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy so chatService stops calling
        // refreshChatList on this activity.
        unregisterObserver();
        super.onDestroy();
    }

    private void registerObserver() {
        chatService.addObserver(chatObserver);
    }

    private void unregisterObserver() {
        chatService.deleteObserver(chatObserver);
    }

    /**
     * Opens info for the tapped row, chosen by chat class. Secret single chats open SecretActivity
     * with the authorPinId kept in the view's untagged tag. Group single chats open the chat info
     * screen, and groups open the owner or member info screen. Type-2 sessions open
     * KnockChatListActivity; a missing tag or any other type does nothing.
     */
    public void clickOnChatInfo(View view) {
        ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
        if (session == null) {
            return;
        }

        switch (session.getType()) {
            case 0: {
                ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                if (chat instanceof SecretSingleChat) {
                    String authorPinId = (String) view.getTag();
                    SecretActivity.launchDefault(this, authorPinId, FeedType.ALL, false);
                } else if (chat instanceof GroupSingleChat) {
                    ChatInfoLauncher.openChatInfo(this, chat.getChatId());
                } else if (chat instanceof GroupChat) {
                    GroupChat groupChat = (GroupChat) chat;
                    if (groupChat.isOwner()) {
                        GroupChatInfoOwnerActivity.startForResult(this, groupChat.getChatId());
                    } else {
                        GroupChatInfoMemberActivity.start(this, groupChat.getChatId());
                    }
                }
            }
            break;
            case 2: {
                KnockChatListActivity.start(this);
            }
            break;
        }
    }


    /**
     * Redraws the rows, saves chatService's unread count to preferences and sets the empty view.
     */
    private void refreshChatList() {
        this.adapter.notifyDataSetChanged();

        // The emptiness test uses the storage's session list, not the filtered rows held by the
        // adapter.
        int type = (AppUtils.isNullOrEmpty(appFacade.getChatSessionStorage().getChatSessions(1))) ? View.VISIBLE : View.GONE;
        AppUtils.setVisibilityIfChanged(emptyView, type);

        int unreadCount = chatService.getUnreadCount();
        AppUtils.saveUnreadCount(preferencesHelper, unreadCount);
    }
}
