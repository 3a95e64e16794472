/*
 * Shows the chat sessions stored under the REMARK page flag in a RecyclerView and keeps the list
 * current through a ChatObserver registered on the shared ChatSyncManager. onCreate binds the
 * views, builds the adapter from the sessions already in storage, registers the observer and then
 * asks the manager to load the list. Each preview update re-reads storage through
 * refreshChatPreviews, which also switches between the list and the empty view. Item callbacks
 * open a chat, open an info screen chosen by chat subclass, or offer deletion, which runs
 * DeleteChatTask in the background and then drops the session locally; the observer is removed in
 * onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.ui.ChatInfoLauncher;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownProgressBar;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class RemarkedChatListActivity extends BaseMimiActivity {

    private RecyclerView chatListView;

    private EmptyView emptyView;

    private LinearLayoutManager layoutManager;

    private ChatSyncManager chatManager;

    private ChatSessionAdapter chatPreviewAdapter;

    /**
     * Created as a field initializer, so the observer already exists when registerChatObserver
     * adds it in onCreate; it reacts only to preview updates, by reloading from storage.
     */
    private ChatObserver chatObserver = new ChatObserver() {
        @Override
        protected void onUpdateChatPreviews() {
            refreshChatPreviews();
        }
    };


    /**
     * Uses a plain intent with no extras, because the list comes from session storage rather than
     * from the caller.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, RemarkedChatListActivity.class);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarked_chat_list);
        // Binds chatListView and emptyView from the layout just set, so it must run after
        // setContentView and before chatListView is used further down.
        this.onNextDisabled();
        chatManager = HandlerRegistry.getInstance().getChatSyncManager();

        // The adapter starts with the REMARK sessions already in local storage, so cached items
        // can show before loadRemarkChatList delivers anything.
        chatPreviewAdapter = new ChatSessionAdapter(this, new CountDownProgressBar.CountDownCallback() {
            @Override
            public void onTick(long id) {

            }

            @Override
            public void onItemClick(View view) {
                ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);

                // Only CHAT sessions open a conversation; the unread flag passed on is true when
                // the session has any unread messages, and this list closes once the chat is
                // started.
                if (session.getType() == ChatSession.ChatSessionType.CHAT) {
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    SingleChatActivity.start(RemarkedChatListActivity.this,
                            (SingleChatBase) chat,
                            session.getUnreadCount() != 0);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view) {
                final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                // Aggregated group-application sessions get no menu; every other type gets a
                // one-item dialog whose index 0 deletes the chat, and the long press is consumed
                // in both cases.
                if (session.getType() != ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE) {
                    TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(RemarkedChatListActivity.this, displayMetrics, eventBus);
                    dialogBuilder.setTitle(R.string.dialog_title_chat);
                    dialogBuilder.setItems(new String[]{getString(R.string.delete_chat)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    new DeleteChatTask(RemarkedChatListActivity.this).deleteChat(session.getSessionId());
                                    break;
                            }
                        }
                    });
                    // A dialog is not shown while the activity is finishing, as it would have no
                    // live window to attach to.
                    if (!isFinishing()) {
                        dialogBuilder.show();
                    }
                }
                return true;
            }

            @Override
            public void onClick(View view) {
                ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                // The screen to open is picked by the runtime subclass of the stored chat; a chat
                // of none of the three tested types leads to no action.
                ChatBase chatBase = appFacade.getChatStorage().getChatById(session.getSessionId());

                if (chatBase instanceof SecretSingleChat) {

                    // The secret id is the view's plain tag, separate from the session held under
                    // chat_preview_tag.
                    String secretId = (String) view.getTag();
                    SecretActivity.launchDefault(RemarkedChatListActivity.this, secretId, FeedType.ALL, false);

                } else if (chatBase instanceof GroupSingleChat) {

                    ChatInfoLauncher.openChatInfo(RemarkedChatListActivity.this, chatBase.getChatId());

                } else if (chatBase instanceof GroupChat) {

                    GroupChat groupChat = (GroupChat) chatBase;
                    if (groupChat.isOwner()) {
                        GroupChatInfoOwnerActivity.startForResult(RemarkedChatListActivity.this, groupChat.getChatId());
                    } else {
                        GroupChatInfoMemberActivity.start(RemarkedChatListActivity.this, groupChat.getChatId());
                    }
                }
            }

            @Override
            public void onCountDownFinish(View view) {
                // Expire the session's countdown and hide the clicked view
                ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                chatManager.resetRemainTime(session.getSessionId(), 0L);
                AppUtils.setVisibilityIfChanged(view, View.GONE);
                // Reloading also brings up the empty view if the expired session was the last one
                // left.
                refreshChatPreviews();
            }
        }, appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.REMARK));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        chatListView.setLayoutManager(layoutManager);
        chatListView.setAdapter(chatPreviewAdapter);
        // The observer is registered before the load starts, so a preview update triggered by
        // loadRemarkChatList reaches refreshChatPreviews.
        this.registerChatObserver();
        chatManager.loadRemarkChatList(); //加载聊天列表
    }

    private void onNextDisabled() {
        chatListView = (RecyclerView) findViewById(R.id.chat_list);
        emptyView = (EmptyView) findViewById(R.id.remark_empty);
    }

    @Override
    protected void onDestroy() {
        this.unregisterChatObserver();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebinds every row when the window regains focus, but only when the adapter holds at
        // least one session.
        if (hasFocus && chatPreviewAdapter.getSessionCount() != 0) {
            chatPreviewAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        chatListView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle(this.getString(R.string.stonger_not_data));

    }

    private void registerChatObserver() {
        chatManager.addObserver(chatObserver);
    }

    private void unregisterChatObserver() {
        chatManager.deleteObserver(chatObserver);
    }

    /**
     * Replaces the adapter data with a fresh read from storage, then shows the empty view when the
     * list is null or has no items, otherwise the list.
     */
    private void refreshChatPreviews() {
        chatPreviewAdapter.setSessions(appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.REMARK));
        chatPreviewAdapter.notifyDataSetChanged();
        if (chatPreviewAdapter.getSessions() == null || chatPreviewAdapter.getSessions().size() <= 0) {
            showEmptyState();
        } else {
            chatListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Inner class so it can reach the activity's adapter, manager and refresh method; deleteChat
     * records the id and executes, call does the server and file work in the background, and
     * onDataReceived updates local session state.
     */
    class DeleteChatTask extends ProgressDialogTask {

        private String chatId;
        private FileHelper fileHelper = AppFacade.instance().getFileHelper();

        protected DeleteChatTask(Activity context) {
            super(context);
        }

        @Override
        public Object call() {
            return deleteChatRemotely();
        }

        public JsonNode deleteChatRemotely() {
            Map<String, Object> params = new HashMap<>();
            params.put("cid", this.chatId);
            params.put("remove", true);
            // The server request runs first and its response is returned even when the file
            // cleanup below fails, because exceptions there are only logged.
            JsonNode node = httpHelper.post("chat/remark/hidden", params);
            try {
                // Removes this chat's entry from the stored map keyed by chat id, rewriting the
                // file only when the key was present.
                Map<String, String> maxAsRead = fileHelper.readPrivate("max_as_read_msg_ids", new TypeReference<Map<String, String>>() {
                });
                if (maxAsRead.containsKey(this.chatId)) {
                    maxAsRead.remove(this.chatId);
                    fileHelper.writePrivate("max_as_read_msg_ids", maxAsRead); //更新缓存中的已读数据
                }
                // Deletes the cached chat file and the cached message file for this id.
                fileHelper.deletePrivate(FileHelper.filePath("chats", this.chatId));
                fileHelper.deletePrivate(FileHelper.filePath("chat_messages", this.chatId));
            } catch (Exception e) {
                logger.warn(e.toString(), e);
            }
            return node;
        }

        public void deleteChat(String chatId) {
            // The id must be stored before execute, because call reads it on the background
            // thread.
            this.chatId = chatId;
            this.execute();
        }

        @Override
        protected void onDataReceived(JsonNode result, JsonNode error, Future<Void> task) {
            // Nothing changes locally when the task was cancelled; otherwise the session is
            // removed, the list reloaded and the manager's new unread total saved to preferences.
            if (!task.isCancelled()) {
                app.getChatSessionStorage().removeChatSessionById(this.chatId);
                refreshChatPreviews();
                AppUtils.saveUnreadCount(prefHelper, chatManager.getUnreadCount()); //更新数据！
            }
        }

        @Override
        protected void onOwnException(Exception e) {
            // Only a toast is shown on failure; session storage and the list stay as they were.
            contextToast.showToast(R.string.toast_delete_chat_failed, Toast.LENGTH_SHORT);
        }
    }
}
