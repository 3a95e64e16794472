/*
 * Shows the chat list screen: single and group chats plus aggregate rows for knock chats, system
 * notifications and group applications, read from the chat session storage and drawn by a
 * ChatSessionAdapter in a vertical RecyclerView. Setup runs in lifecycle order. onCreate gets the
 * services and registers for sticky bus events, onCreateView finds the views, and
 * onActivityCreated builds the adapter and registers storage and manager observers. Nearly every
 * change, whether a sent message, a read receipt, a storage change, a deletion or a remark edit,
 * ends in refreshChatList. That method re-reads the sessions, redraws the adapter, saves the
 * unread count and toggles the empty view. Row taps open chats or info screens, and long presses
 * offer delete, remark and pin actions.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ChatRemarkTask;
import com.belvinia.mifengapp.mifeng.tasks.DeleteChatTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SendMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.observers.GroupChatObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.ChatInfoLauncher;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.KnockChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownProgressBar;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.services2.ApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatNotifyFragment extends BaseFragment implements DeleteChatTask.DeleteChatListener {
    /**
     * Built in onCreate from the host activity.
     */
    protected ToastHelper toaster;

    private PreferencesHelper preferencesHelper;
    private EventBus eventBus;
    private ChatSessionAdapter adapter;
    private ChatSyncManager chatManager;
    private ChatGroupHandler groupChatManager;
    private LinearLayoutManager layoutManager;
    /**
     * Starts at zero and is not read or written by any shown code.
     */
    private long lastUpdateTime = 0L;
    private RecyclerView recyclerView;
    private EmptyView emptyView;

    /**
     * Runs before the view exists, so it only gathers services and the layout manager. The sticky
     * registration here can deliver a FriendChangeEvent before onActivityCreated has built the
     * adapter, which is why onEvent goes through refreshIfReady.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AppFacade.instance().getUserService();
        chatManager = HandlerRegistry.getInstance().getChatSyncManager();
        groupChatManager = HandlerRegistry.getInstance().getChatGroupHandler();
        toaster = new ToastHelper(getActivity());
        preferencesHelper = AppFacade.instance().getPreferencesHelper();

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
    }

    public static ChatNotifyFragment newInstance() {
        return new ChatNotifyFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mChatsView = inflater.inflate(R.layout.fragment_chats_notify, container, false);
        recyclerView = (RecyclerView) mChatsView.findViewById(R.id.recyclerview);
        // With nested scrolling off, the list does not drive a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = (EmptyView) mChatsView.findViewById(R.id.notifl_empty);
        return mChatsView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a BaseMimiActivity; any other host makes this cast throw
        // ClassCastException.
        eventBus = ((BaseMimiActivity) getActivity()).getEventBus();
        initEmptyView();
        // The initial rows come from local storage only. The server list is requested later by
        // reloadChats.
        List<ChatSession> snapshot = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
        if (AppUtils.isNullOrEmpty(snapshot)) {
            // Only shows the empty view here and never hides it; the row count later decides
            // visibility in refreshChatList.
            emptyView.setVisibility(View.VISIBLE);
        }

        // One callback object handles countdown, tap, long-press and avatar-click events for every
        // row. Each handler recovers its ChatSession from the row view's chat_preview_tag.
        adapter = new ChatSessionAdapter(getActivity(), new CountDownProgressBar.CountDownCallback() {
            @Override
            public void onCountDownFinish(View root) {
                // When a row's countdown ends, the row is hidden and the session's remaining time
                // in the sync manager is set to zero.
                AppUtils.setVisibilityIfChanged(root, View.GONE);
                ChatSession chatPreview = (ChatSession) root.getTag(R.id.chat_preview_tag);
                chatManager.resetRemainTime(chatPreview.getSessionId(), 0L);
            }

            @Override
            public void onTick(long remainMills) {
            }

            @Override
            public void onItemClick(View root) {
                ChatSession chatPreview = (ChatSession) root.getTag(R.id.chat_preview_tag);
                switch (chatPreview.getType()) {
                    case ChatSession.ChatSessionType.CHAT: // single or group chat
                        // CHAT sessions share their id with the stored chat. The stored chat's
                        // concrete type picks the screen, and a chat that matches neither type
                        // opens nothing.
                        ChatBase chatBase = appFacade.getChatStorage().getChatById(chatPreview.getSessionId());
                        if (chatBase instanceof SingleChatBase) {
                            SingleChatBase singleChat = (SingleChatBase) chatBase;
                            // Clears the closed flag before opening. The third argument tells the
                            // chat screen whether the session had unread messages, for example
                            // true when the unread count is 3.
                            singleChat.setCloseChat(false);
                            SingleChatActivity.start(getActivity(), singleChat, chatPreview.getUnreadCount() != 0);
                        } else if (chatBase instanceof GroupChat) {
                            GroupChatActivity.start(getActivity(), chatBase.getChatId());
                        }
                        break;
                    case ChatSession.ChatSessionType.KNOCK_AGGREGATE: // knock chat
                        KnockChatListActivity.start(getActivity());
                        break;
                    case ChatSession.ChatSessionType.SYS_NOTIFICATION: // system notification
                        SysNotificationActivity.start(getActivity());
                        break;
                    case ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE: // group application notification
                        GroupApplicationChatListActivity.start(getActivity());
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view) {
                final ChatSession chatSession = (ChatSession) view.getTag(R.id.chat_preview_tag);
                // Group application aggregates get no menu. Other sessions get one only when the
                // host is a NavigationActivity, but the press is still consumed.
                if (chatSession.getType() != ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof NavigationActivity) {
                        final ChatBase chatBase = appFacade.getChatStorage().getChatById(chatSession.getSessionId());
                        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, displayMetrics, eventBus);
                        builder.setTitle(R.string.dialog_title_chat);
                        boolean isSysSession = (chatSession.getType() == ChatSession.ChatSessionType.SYS_NOTIFICATION);
                        String topChat = getString(R.string.top_chat);
                        // A top level of exactly 1 means the session is pinned, so the third
                        // option becomes the un-pin label; null or any other value keeps the pin
                        // label.
                        if (chatSession.getTopLevel() != null && chatSession.getTopLevel().equals(new Integer(1))) {
                            topChat = getString(R.string.un_top_chat);
                        }
                        final String[] labels;
                        // The menu depends on the chat type and on whether the session is the
                        // system one. Single chats get delete and remark, plus pin/un-pin unless
                        // it is a system session. Other chats get delete, plus pin/un-pin unless
                        // system. For example, a pinned group chat shows delete and the un-pin
                        // label.
                        if (chatBase instanceof SingleChatBase) {
                            if (isSysSession) {
                                labels = new String[] {
                                    getString(R.string.delete_chat),
                                    getString(R.string.remark_chat)
                                };
                            } else {
                                labels = new String[] {
                                    getString(R.string.delete_chat),
                                    getString(R.string.remark_chat),
                                    topChat
                                };

                            }

                        } else {
                            if (isSysSession) {
                                labels = new String[] {
                                    getString(R.string.delete_chat),
                                };
                            } else {
                                labels = new String[] {
                                    getString(R.string.delete_chat),
                                    topChat
                                };
                            }
                        }

                        builder.setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is matched by its displayed text rather than its
                                // index, because the arrays differ in length and order. Two of
                                // these resource strings sharing the same text would make the
                                // first matching branch win.
                                String command = labels[which];
                                if (command.equals(getString(R.string.delete_chat))) {
                                    // System and knock sessions are hidden through server calls.
                                    // Any other session is deleted by DeleteChatTask, which
                                    // reports back through onDeleted.
                                    if (chatSession.getType() == ChatSession.ChatSessionType.SYS_NOTIFICATION) {
                                        hideSysNotification();
                                    } else if (chatSession.getType() == ChatSession.ChatSessionType.KNOCK_AGGREGATE) {
                                        hideKnockChat();
                                    } else {
                                        new DeleteChatTask(getActivity(), ChatNotifyFragment.this).startDelete(chatSession.getSessionId());
                                    }
                                } else if (command.equals(getString(R.string.remark_chat))) {
                                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.remark_chat_dialog_layout, null);
                                    final EditText editText = (EditText) view.findViewById(R.id.new_remark);
                                    // The remark option is only listed for single chats, so this
                                    // check holds whenever it is chosen. An existing non-empty
                                    // remark fills the field so it can be edited.
                                    if (chatBase instanceof SingleChatBase) {
                                        String remark = ((SingleChatBase) chatBase).getRemark();
                                        if (!org.apache.commons.lang.StringUtils.isEmpty(remark)) {
                                            editText.setText(remark);
                                        }
                                        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), displayMetrics, eventBus);
                                        builder.setTitle(R.string.remark_chat)
                                                .setView(view)
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String newRemark = editText.getText().toString();
                                                        // The dialog text is sent as is, so an empty field
                                                        // sends an empty remark.
                                                        updateRemark((SingleChatBase) chatBase, newRemark);
                                                    }
                                                }).setNegativeButton(R.string.cancel, null).show();
                                    }
                                } else if (command.equals(getString(R.string.top_chat))) {
                                    // Pin and un-pin go through the group handler for every
                                    // session type. The list updates when its onTopGroup callback
                                    // or a storage change arrives.
                                    HandlerRegistry.getInstance().getChatGroupHandler().setChatTop(chatSession.getSessionId(), true);
                                } else if (command.equals(getString(R.string.un_top_chat))) {
                                    HandlerRegistry.getInstance().getChatGroupHandler().setChatTop(chatSession.getSessionId(), false);
                                }
                            }
                        });
                        // Skips showing the dialog if the fragment has been detached from its
                        // activity since the press began.
                        if (!isDetached()) {
                            builder.show();
                        }
                    }
                }
                // Always returns true so the long press is consumed even when no menu is shown.
                return true;
            }

            @Override
            public void onClick(View root) {
                // Used for clicks on a row's avatar area. Sessions without a tag are ignored, and
                // only CHAT and KNOCK_AGGREGATE types react.
                ChatSession chatSession = (ChatSession) root.getTag(R.id.chat_preview_tag);
                if (chatSession != null) {
                    switch (chatSession.getType()) {
                        case ChatSession.ChatSessionType.CHAT: // single or group chat
                            final ChatBase chatBase = appFacade.getChatStorage().getChatById(chatSession.getSessionId());
                            //私密单聊 点击头像跳回对应动态
                            if (chatBase instanceof SecretSingleChat) {
                                // The feed id comes from the view's untagged tag, not from the
                                // session.
                                String secretId = (String) root.getTag();
                                SecretActivity.launchDefault(getActivity(), secretId, FeedType.ALL, false);
                            } else if (chatBase instanceof SingleChatBase) {
                                ChatInfoLauncher.openChatInfo(getActivity(), chatBase.getChatId());
                            } else if (chatBase instanceof GroupChat) {
                                GroupChat groupChat = (GroupChat) chatBase;
                                // Owners get the owner info screen started for a result, and
                                // members get the plain member screen.
                                if (groupChat.isOwner()) {
                                    GroupChatInfoOwnerActivity.startForResult(getActivity(), groupChat.getChatId());
                                } else {
                                    GroupChatInfoMemberActivity.start(getActivity(), groupChat.getChatId());
                                }
                            }
                            break;
                        case ChatSession.ChatSessionType.KNOCK_AGGREGATE: // knock chat
                            KnockChatListActivity.start(getActivity());
                            break;
                    }
                }
            }
        }, snapshot);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tells the adapter which positions are on screen, so row work can be limited to
                // visible rows. It updates only when the list scrolls, which is why
                // refreshChatList nudges the list.
                adapter.setVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });
        adapter.notifyDataSetChanged();
        // Observers are registered only after the adapter exists, because each of their callbacks
        // leads to refreshChatList, which uses the adapter.
        registerObservers();

        // The server reload is deferred by 100 ms on the main thread, so it starts after the local
        // snapshot has been drawn.
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                reloadChats();
            }
        }, 100L);

    }

    /**
     * Asks the sync manager to fetch the chat list. Results reach this screen through the storage
     * observers, not through a return value.
     */
    public void reloadChats() {
        chatManager.loadChatList();
    }

    /**
     * Guards against calls that come before onActivityCreated has built the adapter, such as a
     * sticky event delivered right after registration in onCreate.
     */
    public void refreshIfReady() {
        if (adapter != null) {
            reloadChats();
        }
    }

    /**
     * Jumps to the position the adapter reports as the next unread session. It needs the adapter,
     * so it must not be called before onActivityCreated.
     */
    public void restoreScrollPosition() {
        layoutManager.scrollToPosition(adapter.findNextUnreadPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads local storage each time the screen returns, so changes made on other screens
        // show at once.
        refreshChatList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerObservers and the sticky registration in onCreate. Without it the
        // long-lived managers and storages would keep calling into a destroyed fragment.
        unregisterObservers();
    }

    private void registerObservers() {
        chatManager.addObserver(chatObserver);
        groupChatManager.addObserver(groupChatObserver);
        appFacade.getChatSessionStorage().registerObserver(chatSessionObserver);
        appFacade.getChatStorage().registerObserver(chatChangeObserver);
    }

    private void unregisterObservers() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        chatManager.deleteObserver(chatObserver);
        groupChatManager.deleteObserver(groupChatObserver);
        appFacade.getChatSessionStorage().unregisterObserver(chatSessionObserver);
        appFacade.getChatStorage().unregisterObserver(chatChangeObserver);
    }

    /**
     * 好友数据集发生变化刷新消息列表
     */
    public void onEvent(FriendChangeEvent event) {
        // A change in the friend data set reloads the list from the server, because names and
        // avatars in the rows may change.
        refreshIfReady();
    }

    /**
     * Send success, send failure and read receipts each trigger a redraw from local storage only.
     */
    private ChatObserver chatObserver = new ChatObserver() {
        @Override
        protected void onSendMessageError(String sendId, int errNo, String errMsg) {
            refreshChatList();
        }

        @Override
        protected void onSendMessageSuc(SendMessageResult result) {
            refreshChatList();
        }

        @Override
        protected void onReceivedReadState(String chatId) {
            refreshChatList();
        }
    };

    /**
     * Time of the last pin change that was acted on, in milliseconds, used to throttle onTopGroup.
     */
    long lastTopGroupTime = 0L;
    private GroupChatObserver groupChatObserver = new GroupChatObserver() {
        @Override
        public void onTopGroup(GroupChatResult result) {
            long currentTimeMillis = System.currentTimeMillis();
            // Acts at most once per second, and strictly more than 1000 ms must pass. With the
            // last handled event at T, events at T+500 and T+1000 are dropped and one at T+1200 is
            // handled.
            if (currentTimeMillis - lastTopGroupTime > 1000) {
                lastTopGroupTime = currentTimeMillis;
                // Redraws from local data at once, then asks the server for the list so the new
                // pin order is applied.
                refreshChatList();
                reloadChats();
            }
        }
    };

    /**
     * Session storage and chat storage changes both lead to the same redraw.
     */
    private BaseStorage.DataChangeObserver chatSessionObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            ChatSyncManager.logError("fixKa", " storageNotifyData   chatSessionObserver 222   " + notifyData.getId());
            onChatDataChanged();
        }
    };

    private BaseStorage.DataChangeObserver chatChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            ChatSyncManager.logError("fixKa", " storageNotifyData   chatChangeObserver 222   " + notifyData.getId());
            onChatDataChanged();
        }
    };

    long lastLoadTime = 0L;
    private void refreshChatList() {
        ChatSyncManager.logError("fixKa", "refreshChatList   !!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxx ");
        // Each call re-reads the full CHAT page from storage and rebinds the whole adapter rather
        // than applying item changes.
        List<ChatSession> snapshot = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
        adapter.setSessions(snapshot);
        adapter.notifyDataSetChanged();
        // Half a second later the list is scrolled by one pixel. The sign flips on every call, so
        // the offset does not drift. The move fires the scroll listener, which refreshes the
        // adapter's visible range after the data change.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollDirection = scrollDirection * (-1);
                recyclerView.scrollBy(0, scrollDirection);
                recyclerView.requestLayout();
            }
        }, 500);
        // Keeps the stored unread total in step with the list just drawn.
        chatManager.persistUnreadCount();
        // Storage is read a second time here, so the empty state matches storage even if it
        // changed since the snapshot above.
        boolean empty = AppUtils.isNullOrEmpty(appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT));
        showEmptyView(empty);
    }

    private void hideSysNotification() {
        // The progress-dialog task posts the hide request. The local SYS session is removed only
        // in onDataReceived, so a failed request leaves the row in place.
        new ProgressDialogTask(getActivity()) {
            @Override
            public Object call() {
                return requestHide();
            }

            public JsonNode requestHide() {
                return httpHelper.post("sys_notification/hidden", Collections.emptyMap());
            }

            @Override
            protected void onDataReceived(JsonNode data, JsonNode extras) {
                app.getChatSessionStorage().removeChatSessionById(ChatSession.SessionId.SYS);
                refreshChatList();
            }
        }.execute();
    }

    private void hideKnockChat() {
        new ProgressDialogTask(getActivity()) {
            @Override
            public Object call() {
                return requestRemove();
            }

            public JsonNode requestRemove() {
                // The knock endpoint gets remove=true to drop the knock sessions on the server.
                Map<String, Object> params = new HashMap<>();
                params.put("remove", true);
                return httpHelper.post("nearby/knock", params);
            }

            @Override
            protected void onDataReceived(JsonNode data, JsonNode extras) {
                // After success, both the aggregate knock row and every session on the
                // nearby-knock page are removed locally before the redraw.
                app.getChatSessionStorage().removeChatSessionById(ChatSession.SessionId.KNOCK);
                app.getChatSessionStorage().removeChatSessionByPageFlag(ChatSession.PageFlags.NEARBY_KNOCK);
                refreshChatList();
            }
        }.execute();
    }

    /**
     * The new remark is saved to the chat and storage only after the server accepts it, so a
     * failed request keeps the old remark locally.
     */
    private void updateRemark(final SingleChatBase chat, final String remark) {
        new ChatRemarkTask(getActivity()) {
            @Override
            protected void onDataReceived(JsonNode data, JsonNode otherResponses) throws ApiClient.ApiException {
                // The base class handles the response first; an ApiException from it skips the
                // local update below.
                super.onDataReceived(data, otherResponses);
                chat.setRemark(remark);
                app.getChatStorage().updateChat(chat);
                refreshChatList();
            }
        }.setRemark(chat.getChatId(), remark);
    }

    private void showEmptyView(boolean empty) {
        // setVisibilityIfChanged is used for both states, as elsewhere in this class.
        if (empty) {
            AppUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
        } else {
            AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
        }
    }

    @Override
    public void onDeleted(String chatId) {
        ChatSyncManager.logError("fixKa", "onDataReceived " + chatId);
        ToastHelper.showToast(getActivity(), R.string.toast_delete_chat_success, Toast.LENGTH_SHORT);
        // The session is removed from local storage before the redraw so that the removed row
        // disappears.
        appFacade.getChatSessionStorage().removeChatSessionById(chatId);
        refreshChatList();
        // Empty state is decided by the adapter's count right after the redraw. For example,
        // deleting the only session gives a count of 0 and shows the empty view.
        showEmptyView(adapter.getSessionCount() == 0);
        // Saves the unread total after the delete, so a deleted chat's unread messages drop out of
        // the saved total.
        AppUtils.saveUnreadCount(preferencesHelper, chatManager.getUnreadCount());
    }

    /**
     * Single entry point for both storage observers, which currently just redraws.
     */
    private void onChatDataChanged() {
        refreshChatList();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are OK and the adapter exists. Request code 26 is the
        // only one handled, and it reloads the list from the server.
        if (resultCode == Activity.RESULT_OK && adapter != null) {
            switch (requestCode) {
                case 26:
                    reloadChats();
                    break;
            }
        }
    }

    /**
     * Sets the empty view's icon and title. It is called from onActivityCreated before the first
     * visibility decision.
     */
    private void initEmptyView() {
        emptyView.setEmptyIcon(R.drawable.kzt_search_not);
        emptyView.setEmptyTitle(getString(R.string.chatnotifl_not_data));
    }
    /**
     * Holds the sign of the next one-pixel nudge in refreshChatList, as +1 or -1. Because it
     * starts at 1, the first nudge scrolls by -1.
     */
    int scrollDirection = 1;
}
