/*
 * Lists the group-application chat sessions held in local session storage and lets the user act on
 * them. A group owner can approve a pending application from the list, and any row can be opened,
 * deleted one at a time, or all cleared at once. A menu item switches a server-side notification
 * setting on or off. onCreate builds the adapter from the sessions flagged GROUP_APPLICATION,
 * fetches the setting, registers a storage observer that reloads the whole list on every change,
 * and asks the sync manager to load previews; onDestroy removes the observer. The flag
 * groupApplicationOpen is read back from the server by LoadSettingTask, flipped by
 * ToggleSettingTask, and drives the toggle item's title.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.domain.NotifyGroupApplicationSettingResp;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter2;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Page description : 群助手列表页
 */
public class GroupApplicationChatListActivity extends BaseMimiActivity {

    private ListView listView;
    private ChatSessionAdapter2 adapter;
    private ChatSyncManager chatSyncManager;
    /**
     * Mirrors the server's notifyGroupChatApplication setting; false until LoadSettingTask
     * delivers the real value.
     */
    private boolean groupApplicationOpen;
    /**
     * Set only in onCreateOptionsMenu, so updateToggleTitle depends on the menu already existing.
     */
    private MenuItem toggleItem;

    /**
     * Session picked for deletion by long press; DeleteTask reads it on success to know which row
     * to remove.
     */
    private ChatSession selectedSession;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupApplicationChatListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_application_chat_list);

        chatSyncManager = HandlerRegistry.getInstance().getChatSyncManager();

        listView = (ListView) findViewById(R.id.list);

        // The empty view comes from a ViewStub, and ListView shows it in place of the list when
        // the adapter has no rows.
        View emptyView = ((ViewStub) findViewById(android.R.id.empty)).inflate();
        ((TextView) emptyView).setText(R.string.hint_empty_list_group_application);
        listView.setEmptyView(emptyView);

        // The adapter starts from the sessions already stored locally; later changes reach it
        // through dataObserver.
        adapter = new ChatSessionAdapter2(this,
                appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.GROUP_APPLICATION));
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows expose two click targets: the status view carries the session as its plain
                // tag, and every other view carries it under R.id.chat_preview_tag.
                if (v.getId() == R.id.application_status) {
                    final ChatSession session = (ChatSession) v.getTag();
                    final GroupApplicationChat chat = (GroupApplicationChat)
                            appFacade.getChatStorage().getChatById(session.getSessionId());
                    // Approval from the list is offered only to the group owner on an application
                    // still PROCESSING; any other click on the status view does nothing.
                    if (chat.isGroupOwner()
                            && chat.getApplicationStatus() == AppConfigModule.GroupChatApplicationStatus.PROCESSING) {
                        // One ApplyChatTask is created on first use and reused for later
                        // approvals.
                        if (applyTask == null) {
                            applyTask = new GroupApplicationChatActivity.ApplyChatTask(GroupApplicationChatListActivity.this);
                        }
                        applyTask.submit(chat.getChatId(), true, new GroupApplicationChatActivity.ApplyChatTask.ApplyCallback() {
                            @Override
                            public void onApproved() {
                                // On success the status is changed on the in-memory chat and the
                                // rows are redrawn, and new messages for that chat are then
                                // fetched.
                                chat.setApplicationStatus(AppConfigModule.GroupChatApplicationStatus.APPROVED);
                                adapter.notifyDataSetChanged();
                                chatSyncManager.loadNewMessages(chat.getChatId(), false, null);
                            }

                            @Override
                            public void onApplyFailed(int errCode, int errStatus, String errMsg) {
                                // Only the group-full and join-exceeded statuses get a dialog; any
                                // other failure shows nothing here.
                                if (errStatus == MobileErrorCode.GROUP_APPLICATION_GROUP_FULL.getCode()) {
                                    showGroupFullDialog(chat);
                                } else if (errStatus == MobileErrorCode.GROUP_CHAT_JOIN_EXCEEDED.getCode()) {
                                    showJoinExceededDialog(chat);
                                }
                            }
                        });
                    }
                } else {
                    ChatSession session = (ChatSession) v.getTag(R.id.chat_preview_tag);
                    GroupApplicationChat chat = (GroupApplicationChat)
                            appFacade.getChatStorage().getChatById(session.getSessionId());
                    // Opens the single application, passing whether the current user owns the
                    // group.
                    GroupApplicationChatActivity.startApplyForChat(GroupApplicationChatListActivity.this,
                            chat, chat.isGroupOwner());
                }
            }
        });
        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // The dialog offers a single action, keyed by -101, which onItemSelected compares
                // against.
                SimpleArrayMap<Integer, Integer> actions = new SimpleArrayMap<>();
                actions.put(-101, R.string.del_message);
                ItemListDialogBuilder builder = new ItemListDialogBuilder(GroupApplicationChatListActivity.this,
                        getResources().getDisplayMetrics(), new EventBus());
                builder.setTitle("删除操作");
                builder.showItemDialog(actions, new ItemListDialogBuilder.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int actionId) {
                        if (actionId == -101) {
                            // The session is kept in a field because DeleteTask needs it later,
                            // when the server confirms, to remove the matching row.
                            selectedSession = (ChatSession) v.getTag(R.id.chat_preview_tag);
                            GroupApplicationChat chat = (GroupApplicationChat)
                                    appFacade.getChatStorage().getChatById(selectedSession.getSessionId());
                            getDeleteTask().submit(chat.getChatId());
                        }
                    }
                });
                builder.show();
                // Returning false reports the long click as unconsumed to the view system.
                return false;
            }
        });
        listView.setAdapter(adapter);

        // The setting is fetched once per creation; until it returns, the toggle title reflects
        // the default false.
        getLoadSettingTask().execute();

        appFacade.getChatSessionStorage().registerObserver(dataObserver);

        // Preview loading runs after the observer is registered, so storage updates caused by it
        // reach the adapter.
        chatSyncManager.loadGroupApplicationPreviews();
    }

    /**
     * Shown when approval fails because the group is full; the positive button opens member
     * management for that group so room can be made.
     */
    private void showGroupFullDialog(final GroupApplicationChat chat) {
        TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialogBuilder.setMessage(R.string.dialog_message_group_application_full);
        dialogBuilder.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.dialog_button_group_chat_members_management,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatMemberManagerActivity.start(GroupApplicationChatListActivity.this, chat.getGroupChatId());
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shown when the applicant has joined too many groups; the positive button sends a fixed
     * reminder text to the applicant through the chat sync manager.
     */
    private void showJoinExceededDialog(final GroupApplicationChat chat) {
        TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialogBuilder.setMessage(R.string.dialog_message_group_application_join_exceeded);
        dialogBuilder.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.dialog_button_group_chat_join_exceeded_remind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatMessage message = chatSyncManager.createTextMessage(chat.getChatId(), chat.getConverser(),
                                getResources().getString(R.string.text_message_group_application_join_exceeded));
                        Map<String, Object> params = new HashMap<>();
                        // The request carries the chatId so the message is posted to this
                        // application's chat.
                        params.put("chatId", chat.getChatId());
                        chatSyncManager.sendMessageRequest(params, message);
                    }
                });
        dialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.validation_more_menu, menu);
        toggleItem = menu.findItem(R.id.action_toggle);
        // Applies the current flag to the new menu item, in case the setting arrived before the
        // menu was built.
        updateToggleTitle();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; unknown items fall through to the base class.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_clear:
                showClearDialog();
                break;
            case R.id.action_toggle:
                getToggleSettingTask().execute();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws rows from the current chat objects when the screen returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        appFacade.getChatSessionStorage().unregisterObserver(dataObserver);
        super.onDestroy();
    }

    private void updateToggleTitle() {
        // The title names the action the next tap will perform: close while notifications are
        // open, open while they are closed.
        toggleItem.setTitle(groupApplicationOpen ? R.string.menu_close_group_application : R.string.menu_open_group_application);
    }

    private void showClearDialog() {
        TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialogBuilder.setMessage(R.string.dialog_message_clear_group_application);
        dialogBuilder.setMessageGravity(Gravity.CENTER);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null chat id tells DeleteTask to clear all applications rather than one.
                getDeleteTask().submit(null);
            }
        });
        dialogBuilder.show();
    }

    private LoadSettingTask loadSettingTask;
    private LoadSettingTask getLoadSettingTask() {
        if (loadSettingTask == null) {
            loadSettingTask = new LoadSettingTask(this);
        }

        return loadSettingTask;
    }
    /**
     * Reads the notification setting with a GET on settings with no parameters and copies
     * notifyGroupChatApplication into groupApplicationOpen, then updates the menu title.
     */
    private class LoadSettingTask extends HttpAsyncTask {

        protected LoadSettingTask(Context context) {
            super(context);
        }

        @Override
        public Object call() {
            return fetchSetting();
        }

        public JsonNode fetchSetting() {
            Map<String, Object> params = Collections.emptyMap();
            return httpHelper.get("settings", params);
        }

        @Override
        protected void onDataReceived(JsonNode content, JsonNode attachment) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            NotifyGroupApplicationSettingResp result = app.getJacksonMapper().fromJson(content.toString(),
                    NotifyGroupApplicationSettingResp.class);
            groupApplicationOpen = result.isNotifyGroupChatApplication();

            updateToggleTitle();
        }
    }

    private ToggleSettingTask toggleTask;
    private ToggleSettingTask getToggleSettingTask() {
        if (toggleTask == null) {
            toggleTask = new ToggleSettingTask(this);
        }

        return toggleTask;
    }
    /**
     * Posts the opposite of the current flag to settings. On success the local flag is flipped
     * instead of reading the response; on failure the flag is left alone, so the toast names the
     * action that was tried, for example "close failed" while still open.
     */
    private class ToggleSettingTask extends HttpAsyncTask {

        protected ToggleSettingTask(Context context) {
            super(context);
        }

        @Override
        public Object call() {
            return postSetting();
        }

        public JsonNode postSetting() {
            Map<String, Object> params = new HashMap<>();
            params.put("notifyGroupChatApplication", !groupApplicationOpen);

            return httpHelper.post("settings", params);
        }

        @Override
        protected void onDataReceived(JsonNode content, JsonNode attachment) {
            groupApplicationOpen = !groupApplicationOpen;

            updateToggleTitle();
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(groupApplicationOpen ? R.string.toast_close_group_application_failed : R.string.toast_open_group_application_failed,
                    Toast.LENGTH_SHORT);
        }
    }

    private DeleteTask deleteTask;
    private DeleteTask getDeleteTask() {
        if (deleteTask == null) {
            deleteTask = new DeleteTask(this);
        }

        return deleteTask;
    }
    /**
     * Deletes one application, or all of them when chatId is null. The same instance is reused for
     * every deletion, so submit must set chatId before each run.
     */
    private class DeleteTask extends ProgressDialogTask {

        private String chatId;

        protected DeleteTask(Activity contextActivity) {
            super(contextActivity);
        }

        @Override
        public Object call() {
            return postDelete();
        }

        public JsonNode postDelete() {
            Map<String, Object> params = new HashMap<>();
            // Without a chatId the request body is empty, which is what selects clear-all.
            if (chatId != null) {
                params.put("chatId", chatId);
            }
            return httpHelper.post("chat/group/application/delete", params);
        }

        @Override
        protected void onDataReceived(JsonNode content, JsonNode attachment) {
            // After clear-all the adapter drops the finished applications itself; after a single
            // delete it drops selectedSession, if one is set.
            if (chatId == null) {
                adapter.removeFinishedApplications();
            } else if (selectedSession != null) {
                adapter.removeSession(selectedSession);
            }
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_clear_group_application_failed, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onClientError(int statusCode, int businessCode, String errorMessage) {
            super.onClientError(statusCode, businessCode, errorMessage);
        }

        public void submit(String chatId) {
            this.chatId = chatId;

            execute();
        }
    }

    private GroupApplicationChatActivity.ApplyChatTask applyTask;
    /**
     * Any storage change reloads the full list of GROUP_APPLICATION sessions instead of patching
     * single rows.
     */
    private BaseStorage.DataChangeObserver dataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            adapter.setSessions(appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.GROUP_APPLICATION));
        }
    };
}
