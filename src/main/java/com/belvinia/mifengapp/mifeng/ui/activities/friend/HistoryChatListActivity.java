/*
 * Lists one user's chat sessions from the session store and lets the user open, inspect or delete
 * them. onCreate reads the user id and type tag from the intent and builds a ChatSessionAdapter
 * whose callback handles item clicks, long clicks and countdown ends. It then registers an
 * observer on the shared ChatSyncManager and asks the manager to load either scoped or full
 * history previews. When the manager reports new previews, the observer calls refreshChats, which
 * rereads the stored sessions and switches between the list and the empty view. Deletion runs in
 * DeleteChatTask, which posts to the server, clears local files and then drops the session.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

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
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownProgressBar;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class HistoryChatListActivity extends BaseMimiActivity {

    /**
     * Because the field is static, every instance sees the tag of the most recently created one.
     * onCreate overwrites it from the intent.
     */
    public static String typeTag = null;
    private ChatSessionAdapter previewAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView chatRecycler;
    private EmptyView emptyView;
    private ChatSyncManager chatListManager;
    private String userId;

    /**
     * onCreate compares the type tag with equals, so it must not be null. "FROM_CHAT" selects
     * scoped history and any other value selects full history.
     */
    public static void start(Context from, String userId, String typeTag) {
        Intent intent = new Intent(from, HistoryChatListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("type_tag", typeTag);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarked_chat_list);
        // Runs before the adapter is attached because chatRecycler and emptyView are used below
        // and later in refreshChats.
        initViews();
        userId = this.getIntent().getStringExtra("userId");
        typeTag = this.getIntent().getStringExtra("type_tag");
        chatListManager = HandlerRegistry.getInstance().getChatSyncManager();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewAdapter = new ChatSessionAdapter(
                this,
                new CountDownProgressBar.CountDownCallback() {
                    @Override
                    public void onTick(long remainTime) {

                    }

                    @Override
                    public void onItemClick(View view) {
                        ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);

                        // Only sessions of type 0 open a conversation. The chat is fetched from
                        // storage and marked closed. The last argument is true when the session
                        // has unread messages. Finishing afterwards takes this list off the back
                        // stack.
                        if (session.getType() == 0) {
                            SingleChatBase chat = (SingleChatBase) appFacade.getChatStorage().getChatById(session.getSessionId());
                            chat.setCloseChat(true);
                            SingleChatActivity.start(HistoryChatListActivity.this, chat, session.getUnreadCount() != 0L);
                            HistoryChatListActivity.this.finish();
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view) {
                        final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                        // A type 4 session consumes the long press without a menu. Every other
                        // type gets a one-entry menu whose only choice deletes the chat.
                        if (session.getType() == 4) {
                            return true;
                        } else {
                            final ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                                    HistoryChatListActivity.this, displayMetrics, eventBus);
                            builder.setTitle(R.string.dialog_title_chat);
                            builder.setItems(new String[] {
                                    getString(R.string.delete_chat),
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Each deletion uses a new task. delete stores the id
                                            // before execute, so call sees it.
                                            new DeleteChatTask(HistoryChatListActivity.this).delete(session.getSessionId());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                            // Showing a dialog on a finishing activity can throw a window error,
                            // so the menu is skipped then. The long press still counts as handled.
                            if (!isFinishing())
                                builder.show();
                            
                            return true;
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                        ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                        // The target depends on the stored chat's class. Secret single chats open
                        // the secret feed for the friend id held in the view's plain tag. Group
                        // single chats open chat info. Group chats open the owner or member info
                        // screen depending on isOwner. Any other class does nothing.
                        if (chat instanceof SecretSingleChat) {
                            String friendId = (String)view.getTag();
                            SecretActivity.launchDefault(HistoryChatListActivity.this, friendId, FeedType.ALL, false);
                        } else if (chat instanceof GroupSingleChat) {
                            ChatInfoLauncher.openChatInfo(HistoryChatListActivity.this, chat.getChatId());
                        } else if (chat instanceof GroupChat) {
                            GroupChat gc = (GroupChat)chat;
                            if (gc.isOwner()) {
                                GroupChatInfoOwnerActivity.startForResult(HistoryChatListActivity.this, gc.getChatId());
                            } else {
                                GroupChatInfoMemberActivity.start(HistoryChatListActivity.this, gc.getChatId());
                            }
                        }
                    }

                    @Override
                    public void onCountDownFinish(View view) {
                        ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
                        // When a countdown ends, the session's remaining time is reset to 0 in the
                        // manager and the row view is hidden. The list is then reloaded from
                        // storage.
                        chatListManager.resetRemainTime(session.getSessionId(), 0L);
                        AppUtils.setVisibilityIfChanged(view, View.GONE);
                        refreshChats();
                    }


                }
                , appFacade.getChatSessionStorage().getChatSessions(22)
        );
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(previewAdapter);

        registerObserver();

        // Uses the tag just read from the intent. "FROM_CHAT" loads scoped previews for userId;
        // anything else loads the full history.
        if (typeTag.equals("FROM_CHAT")) {
            chatListManager.loadScopedUserHistoryPreviews(userId);
        } else {
            chatListManager.loadUserHistoryPreviews(userId);
        }

    }

    private void initViews() {
        chatRecycler = (RecyclerView) findViewById(R.id.chat_list);
        emptyView = (EmptyView) findViewById(R.id.remark_empty);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before base teardown, so the manager stops calling refreshChats
        // on this activity once it is gone.
        unregisterObserver();
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // An empty adapter is left alone. Otherwise the rows are rebound with the sessions the
            // adapter already holds, without rereading storage.
            if (previewAdapter.getSessionCount() == 0) return;
            previewAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        chatRecycler.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle(getString(R.string.friends_not_history));
    }

    private void registerObserver() {
        chatListManager.addObserver(chatObserver);
    }

    private void unregisterObserver() {
        chatListManager.deleteObserver(chatObserver);
    }

    /**
     * Kept in a field so that unregisterObserver removes the exact instance registerObserver
     * added.
     */
    private ChatObserver chatObserver = new ChatObserver() {
        @Override
        protected void onUpdateChatPreviews() {
            refreshChats();
        }
    };

    /**
     * Replaces the adapter's data with a fresh read of the sessions stored for 22. It shows the
     * list if at least one session exists. It shows the empty view otherwise, including when the
     * storage returns null.
     */
    private void refreshChats() {
        previewAdapter.setSessions(appFacade.getChatSessionStorage().getChatSessions(22));
        previewAdapter.notifyDataSetChanged();
        if (previewAdapter.getSessions() != null && previewAdapter.getSessions().size() > 0) {
            chatRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            showEmptyState();
        }
    }


    /**
     * Runs a deletion through ProgressDialogTask. call does the network and file work, then
     * onDataReceived or onOwnException handles the outcome. It must be started through delete,
     * which sets chatId first.
     */
    class DeleteChatTask extends ProgressDialogTask {
        private String chatId;
        private FileHelper fileHelper = AppFacade.instance().getFileHelper();

        @Override
        public JsonNode call() {
            return doDelete();
        }

        protected DeleteChatTask(Activity activity) {
            super(activity);
        }

        /**
         * Asks the server to hide the chat with remove set to true, then clears local traces. The
         * chat's entry is removed from the max_as_read_msg_ids map, and the map is written back
         * only if the entry was there. The private chat file and message file are deleted. Any
         * local error is logged and swallowed, so the server result is still returned.
         */
        public JsonNode doDelete() {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("cid", chatId);
            request.put("remove", true);
            JsonNode result = httpHelper.post("chat/remark/hidden", request);

            try {
                Map<String, String> emap = fileHelper.readPrivate("max_as_read_msg_ids",
                        new TypeReference<Map<String, String>>() {
                        });
                if (emap.containsKey(this.chatId)) {
                    emap.remove(this.chatId);
                    fileHelper.writePrivate("max_as_read_msg_ids", emap);
                }
                fileHelper.deletePrivate(FileHelper.filePath("chats", this.chatId));
                fileHelper.deletePrivate(FileHelper.filePath("chat_messages", this.chatId));
            } catch (Exception e) {
                logger.warn(e.toString(), e);
            }

            return result;
        }

        public void delete(String chatId) {
            this.chatId = chatId;
            execute();
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode extras, Future<Void> future) {
            // Only a cancelled task keeps the local session.
            // Otherwise the session is removed, the list redrawn and the stored unread count
            // recomputed.
            if (!future.isCancelled()) {
                app.getChatSessionStorage().removeChatSessionById(chatId);
                refreshChats();
                // The unread count is read from the manager after the session is removed and then
                // saved to preferences.
                AppUtils.saveUnreadCount(prefHelper, chatListManager.getUnreadCount());
            }
        }

        @Override
        protected void onOwnException(Exception e) {
            // Failures only show a short toast. No local session or file state is changed here.
            contextToast.showToast(R.string.toast_delete_chat_failed, Toast.LENGTH_SHORT);
        }
    }
}
