/*
 * Shows a group-join application as a chat between the applicant and the group owner, built on
 * BaseChatActivity. The intent carries the chat and an owner flag. initChatState swaps in the
 * stored copy of the chat when one exists, shows its cached messages, registers observers and asks
 * for a reload. Results come back through chatObserver, which replaces groupChat and the list
 * contents. Typing stays enabled only while the application status is PROCESSING. Approve or
 * reject goes through ApplyChatTask as an HTTP post; on success the code records the new status,
 * saves it, locks the input and reloads.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule.GroupChatApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatMessageResult;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.EventObserver;
import com.belvinia.mifengapp.mifeng.network.NetworkNotifier;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatMessageAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SystemMessageHeader;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnClickListener only for the approve and reject buttons that showApplicationButtons
 * inflates into fixedHeader.
 */
public class GroupApplicationChatActivity extends BaseChatActivity implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(GroupApplicationChatActivity.class);
    /**
     * Both start helpers pass this code to startActivityForResult, so the calling activity can
     * match the result to this screen.
     */
    public static final int REQUEST_CODE_GROUP_CHAT_APPLICATION = 9;

    /**
     * Reassigned by initChatState and by several observer callbacks with stored or server copies,
     * so methods read the field at call time rather than keeping a reference.
     */
    private GroupApplicationChat groupChat;
    /**
     * Taken from the intent and used only for the title and the input hint; whether the approve
     * and reject buttons appear depends on groupChat.isGroupOwner() instead.
     */
    private boolean isOwner;
    /**
     * Gates the send, emoticon and album clicks; only updateInputState writes it.
     */
    private boolean inputEnabled;
    private SystemMessageHeader chatHeader;
    /**
     * Created on the first submit and reused for later submits.
     */
    private ApplyChatTask applyTask;
    /**
     * The organization-required dialog, built once on first use and shown again on later calls.
     */
    private AlertDialog dialog;
    /**
     * Assigned once, on the first successful group-application response.
     */
    private ScopedUser defaultUser;

    /**
     * The extra keys "chat" and "isOwner" must match the keys read back in initChatState.
     */
    public static Intent createIntent(Context context, GroupApplicationChat chat, boolean isOwner) {
        Intent intent = new Intent(context, GroupApplicationChatActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("isOwner", isOwner);
        return intent;
    }

    /**
     * Passes a freshly constructed chat; if it has no chat id, reloadChat takes the
     * loadGroupApplicationMessages branch.
     */
    public static void startNewApply(Activity activity, boolean isOwner) {
        Intent intent = createIntent(activity, new GroupApplicationChat(), isOwner);
        activity.startActivityForResult(intent, REQUEST_CODE_GROUP_CHAT_APPLICATION);
    }

    public static void startApplyForChat(Activity activity, GroupApplicationChat chat, boolean isOwner) {
        Intent intent = createIntent(activity, chat, isOwner);
        activity.startActivityForResult(intent, REQUEST_CODE_GROUP_CHAT_APPLICATION);
    }

    // 关掉底部更多面板的点击处理
    public void clickOnMorphPan(View view) {}

    @Override
    public void clickOnAvatar(View view) {}

    @Override
    public void clickOnSend(View view) {
        // Once updateInputState has set inputEnabled to false, send clicks are swallowed here
        // instead of reaching the base class.
        if (inputEnabled) {
            super.clickOnSend(view);
        }
    }

    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        super.onOtherResult(requestCode, data);
        // The base handler always runs first; request code 24 additionally shows the optional
        // "errMsg" string extra as a short toast.
        if (requestCode == 24) {
            String errMsg = data.getStringExtra("errMsg");
            if (null != errMsg) contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    void showOrgRequiredDialog() {
        // Building only when null keeps a single dialog instance for the life of the activity.
        if (dialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, this.getResources().getDisplayMetrics(), new EventBus());

            builder.setMessage(getString(R.string.dialog_msg_organzation_null));
            // The positive slot carries the cancel label and no listener, so it only dismisses;
            // the negative slot leads into organization setup.
            builder.setPositiveButton(R.string.cancel, null);
            builder.setNegativeButton(R.string.dialog_btn_org_null_setting,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With an organization already set, the code stores false under the
                            // red-dot preference key and opens the organization detail; without
                            // one it launches organization setup.
                            if (userService.getMyOrganizationV2() != null) {
                                AppFacade.instance().getPreferencesHelper().savePrivate(false, "first_organization_need_validation_reddot");
                                OrgDetailActivity.start(GroupApplicationChatActivity.this);
                            } else {
                                SetOrgActivity.launch(GroupApplicationChatActivity.this, false);
                            }

                        }
                    }
            );

            dialog = builder.create();
        }
        // Prevents a second show call while the cached dialog is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    @Override
    public void clickOnEmoticonBottomPan(View view) {
        if (inputEnabled) {
            super.clickOnEmoticonBottomPan(view);
        }
    }

    @Override
    public void clickOnAlbumBottomPan(View view) {
        if (inputEnabled) {
            super.clickOnAlbumBottomPan(view);
        }
    }

    @Override
    protected void initChatState(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        groupChat = (GroupApplicationChat) bundle.get("chat");
        isOwner = bundle.getBoolean("isOwner");

        updateTitle();

        // Replaces the intent's copy only when the chat has an id and local storage holds it;
        // otherwise the intent copy stays until a sync callback replaces it.
        if (groupChat.getChatId() != null && appFacade.getChatStorage().getChatById(groupChat.getChatId()) != null) {
            // first load records from database
            groupChat = (GroupApplicationChat) appFacade.getChatStorage().getChatById(groupChat.getChatId());
            List<ChatMessage> inserted = chatSyncManager.getChatMessages(groupChat.getChatId(), true);
            if (!AppUtils.isNullOrEmpty((Collection) inserted)) {
                getMessageAdapter().setMessages(inserted);
                // Scrolls to the last cached message; the list holds header views in addition to
                // the adapter rows.
                listView.setSelection(getMessageAdapter().getCount() - 1);
                // update max_as_read_id
                for(int i = inserted.size()-1; i >= 0; i--) {
                    ChatMessage message = inserted.get(i);
                    if (message.getStatus() == ChatMessage.STATUS_NORMAL) {
                        appFacade.getChatStorage().updateMaxAsReadId(groupChat.getChatId(), message.getMsgId());
                        break;
                    }
                }
            }
        }

        // Observers are registered before reloadChat so that the load's callbacks reach
        // chatObserver.
        showApplicationButtons();

        registerListeners();
        updateInputState();

        reloadChat();
        // The progress view is hidden at once; it does not wait for the reload to finish.
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isPhotoEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The reject case has no break of its own, but the default case that follows only breaks.
        switch (v.getId()) {
            case R.id.group_applied_approve:
                submitApplication(true);
                break;
            case R.id.group_applied_reject:
                showRejectDialog();
            default:
                break;
        }
    }

    private void showApplicationButtons() {
        // Both conditions come from the chat itself: the chat must report the current user as
        // group owner, and the status must still be PROCESSING.
        if (groupChat.isGroupOwner() &&
                groupChat.getApplicationStatus() == GroupChatApplicationStatus.PROCESSING) {
            // show accept and reject buttons
            View appView = LayoutInflater.from(this).inflate(R.layout.chat_item_from_group_application, fixedHeader, false);
            // This method runs from initChatState, from the first group-application response and
            // from each chat-detail load, so clearing first stops duplicate button rows.
            fixedHeader.removeAllViews();
            fixedHeader.addView(appView);
            AppUtils.setVisibilityIfChanged(fixedHeader, View.VISIBLE);
            View approve = appView.findViewById(R.id.group_applied_approve);
            View reject = appView.findViewById(R.id.group_applied_reject);
            approve.setOnClickListener(this);
            reject.setOnClickListener(this);
        }
    }

    /**
     * Must be paired with unregisterListeners; onDestroy does that.
     */
    private void registerListeners() {
        chatSyncManager.addObserver(chatObserver);
        NetworkNotifier.getInstance().addObserver(networkObserver);
    }

    private void unregisterListeners() {
        chatSyncManager.deleteObserver(chatObserver);
        NetworkNotifier.getInstance().deleteObserver(networkObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops chat and network callbacks from touching views during
        // and after teardown.
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onInputChanged(Editable s) {
    }

    @Override
    protected ChatBase getChatBase() {
        return groupChat;
    }

    @Override
    protected void setMessageAdapter(ChatMessageAdapter adapter) {
        // Only the first call adds the system-message header and attaches the adapter; later calls
        // leave the list untouched and ignore the new adapter.
        if (listView.getHeaderViewsCount() == 0) {
            chatHeader = new SystemMessageHeader(this);
            listView.addHeaderView(chatHeader.bindView(groupChat));
            listView.setAdapter(adapter);
        }
    }

    private void updateTitle() {
        setTitle(getResources().getString(isOwner ? R.string.label_group_application_chat_owner : R.string.label_group_application_chat_user));
    }

    protected boolean isSystemChat() {
        return false;
    }

    private void updateInputState() {
        // The PROCESSING branch only enables the flag and sets the hint by role. Any other status
        // disables the editor, clears and disables the bottom pans, and shows the ended hint.
        if (groupChat.getApplicationStatus() == GroupChatApplicationStatus.PROCESSING) {
            inputEnabled = true;
            if (isOwner) {
                editText.setHint("以群主身份发言");
            } else {
                editText.setHint("花名发言");
            }
        } else {
            editText.setHint(R.string.hint_group_application_end);
            editText.setEnabled(false);
            bottomPanController.clearPans();
            bottomPanController.setInputEnabled(false);
            inputEnabled = false;
        }
    }

    private void showRejectDialog() {
        // Asks for confirmation before a rejection; approval is submitted without a dialog.
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(R.string.dialog_message_group_application_reject);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitApplication(false);
            }
        });
        builder.show();
    }

    @Override
    protected void onMessageSent() {
        // After any send the chat reloads through whichever branch reloadChat picks.
        reloadChat();
    }

    @Override
    protected Map<String, Object> getChatParams() {
        // Example: chatId "c1" gives {chatId=c1}; a null chatId with group chat id "g9" gives
        // {appliedChatId=g9}.
        Map<String, Object> params = new HashMap<String, Object>();
        String chatId = groupChat.getChatId();
        if (chatId != null) {
            params.put("chatId", chatId);
        } else {
            params.put("appliedChatId", groupChat.getGroupChatId());
        }
        return params;
    }

    @Override
    protected void returnToFeed() {
        // The back-to-feed action opens the navigation screen on the chat tab.
        NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
    }

    protected int getMenuResId() {
        return 0;
    }

    protected int getHeaderLayoutResId() {
        return 0;
    }

    @Override
    protected boolean hasInfoAction() {
        return false;
    }

    /**
     * Three branches. With no chat id, application messages load by params. With an id but no
     * anonymousUser yet, the full detail loads, and onLoadSingleChatDetail sets that user. After
     * that, only new messages load.
     */
    private void reloadChat() {
        if (groupChat.getChatId() == null) {
            chatSyncManager.loadGroupApplicationMessages(getChatParams());
        } else if (anonymousUser == null) {
            chatSyncManager.loadChatDetail(groupChat.getChatId());
        } else {
            chatSyncManager.loadNewMessages(groupChat.getChatId(), false, null);
        }
    }

    private void submitApplication(final boolean approved) {
        if (applyTask == null) {
            applyTask = new ApplyChatTask(this);
        }

        // Sends the chat id current at submit time; if the id is null the post carries a null
        // chatId.
        applyTask.submit(groupChat.getChatId(), approved, new ApplyChatTask.ApplyCallback() {
            @Override
            public void onApproved() {
                // On success the header is hidden and the status is set. updateInputState then
                // locks input, since the status is no longer PROCESSING. The chat is saved and
                // reloaded.
                AppUtils.setVisibilityIfChanged(fixedHeader, View.GONE);
                groupChat.setApplicationStatus(approved ? GroupChatApplicationStatus.APPROVED : GroupChatApplicationStatus.REJECTED);
                updateInputState();
                appFacade.getChatStorage().updateChat(groupChat);
                reloadChat();
            }

            @Override
            public void onApplyFailed(int statusCode, int errorCode, String errMsg) {
                // Two server error codes get dedicated dialogs. Other errors show errMsg only when
                // it is non-blank, so a blank message produces no feedback.
                if (errorCode == MobileErrorCode.GROUP_APPLICATION_GROUP_FULL.getCode()) {
                    showGroupFullDialog();
                } else if (errorCode == MobileErrorCode.GROUP_CHAT_JOIN_EXCEEDED.getCode()) {
                    showJoinExceededDialog();
                } else if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Offers a jump to member management for the underlying group chat so the owner can free a
     * slot.
     */
    private void showGroupFullDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(R.string.dialog_message_group_application_full);
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.dialog_button_group_chat_members_management, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatMemberManagerActivity.start(GroupApplicationChatActivity.this, groupChat.getGroupChatId());
            }
        });
        builder.show();
    }

    /**
     * The confirm button sends a fixed reminder text into this chat as the current user, addressed
     * by getChatParams.
     */
    private void showJoinExceededDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(R.string.dialog_message_group_application_join_exceeded);
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.dialog_button_group_chat_join_exceeded_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatMessage message = chatSyncManager.createTextMessage(getChatBase().getChatId(), getCurrentUser(), getResources().getString(R.string.text_message_group_application_join_exceeded));
                chatSyncManager.sendMessageRequest(getChatParams(), message);
            }
        });
        builder.show();
    }

    /**
     * 构建本地Text消息
     * @param content 消息内容
     */
    private ChatMessage buildTextMessage(String content) {
        // Builds a list-only message with a time and an unknown-avatar user, but no message id or
        // status. It is used to show the validation question as the first bubble.
        ChatMessage systemMsg = new ChatMessage();
        systemMsg.setTime(System.currentTimeMillis());
        systemMsg.setUser(new ScopedUser(null, AvatarUtils.getUnknownAvatarUrl(), null, true));
        ChatMsgText txt = new ChatMsgText();
        txt.setContent(content);
        systemMsg.setChatMsgItem(txt);
        return systemMsg;
    }

    /**
     * Every callback except onReloadGroupApplicationChatMessage first checks that the chat id
     * matches this chat; StringUtils.equals treats two nulls as equal.
     */
    private ChatObserver chatObserver = new ChatObserver() {

        // One flag per activity instance, so the validation question is appended only on the first
        // successful group-application response.
        private boolean initialized;

        @Override
        protected void onReceivedMsg(String chatId) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                reloadChat();
            }
        }

        @Override
        protected void onReceivedReadState(String chatId) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                //有新的已读状态的时候把所有的消息的状态更新
                reloadChat();
            }
        }

        @Override
        protected void onReloadGroupApplicationChatMessage(BaseResponse response) {
            // 申请聊天没有成功找到
            boolean success = response.getStatusCode() == 0;
            if (!success) {
                String errMsg = response.getErrMsg();
                if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
                }
                return;
            }

            // The data is either a group result, returned while no application chat exists yet, or
            // a single-chat result carrying the chat and its messages.
            if (response.getData() instanceof GroupChatMessageResult) {
                GroupChatMessageResult result = (GroupChatMessageResult) response.getData();
                // May be null; loadAvatar is skipped in that case.
                anonymousUser = result.getAnonymousUser();

                if (anonymousUser != null) {
                    loadAvatar(anonymousUser.getAvatar());
                }

                // One-time setup: default avatar, the stored validation question, the question
                // bubble, and the owner buttons.
                if (!initialized) {
                    initialized = true;
                    defaultUser = new ScopedUser(null, null, null, true);
                    avatarView.setImageResource(R.drawable.ic_user_avatar_default);

                    groupChat.setGroupValidationQuestion(result.getValidationQuestion());

                    getMessageAdapter().addMessage(buildTextMessage(result.getValidationQuestion()));
                    showApplicationButtons();
                }
            } else if (response.getData() instanceof SingleChatMessageResult) {
                SingleChatMessageResult result = (SingleChatMessageResult) response.getData();
                if (result.getChat() != null) {
                    // The chat is replaced only when the result carries one; otherwise the current
                    // groupChat is kept.
                    groupChat = (GroupApplicationChat) result.getChat();
                }
                anonymousUser = result.getLoginUser();

                // set anonymous user avatar
                loadAvatar(anonymousUser.getAvatar());

                // Replaces the whole list with the server's messages rather than appending.
                getMessageAdapter().setMessages(result.getMessages());
            }
        }

        @Override
        protected void onLoadSingleChatDetail(SingleChatDetailData data) {
            // Ignores detail loads for other chats.
            if (StringUtils.equals(groupChat.getChatId(), data.getChat().getChatId())) {
                groupChat = (GroupApplicationChat) data.getChat();
                anonymousUser = data.getLoginUser();
                // set anonymous user avatar
                loadAvatar(anonymousUser.getAvatar());
                // Marks the chat viewed, then refreshes the input state, menu and buttons from the
                // new chat before loading its messages from local storage and scrolling down.
                chatSyncManager.onChatViewed(groupChat.getChatId());
                updateInputState();
                invalidateOptionsMenu();

                showApplicationButtons();

                getMessageAdapter().setMessages(appFacade.getChatMessageStorage().getChatMessagesByChatId(groupChat.getChatId()));
                scrollToBottom();
            }
        }

        @Override
        protected void onLoadChatDetailFailed(String chatId, int serverErrorCode, String errorMsg) {
            if (StringUtils.equals(groupChat.getChatId(), chatId)) {
                // A block by the other party disables the avatar, editor, emoticon and send
                // controls. The toast and the menu refresh apply to every detail failure for this
                // chat.
                if (serverErrorCode == MobileErrorCode.CHAT_MESSAGE_BLOCKED_BY_CONVERSER.getCode()) {
                    avatarView.setEnabled(false);
                    editText.setEnabled(false);
                    addEmoticonButton.setEnabled(false);
                    sendButton.setEnabled(false);

                    editText.setHint(R.string.chat_blocked_by_converser);
                }

                if (StringUtils.isNotBlank(errorMsg)) {
                    contextHelper.showToast(errorMsg, Toast.LENGTH_SHORT);
                }

                invalidateOptionsMenu();
            }
        }

        @Override
        protected void onLoadChatNewMessage(String chatId, int type) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                // New messages are shown by reloading every stored message for the chat, not by
                // appending.
                getMessageAdapter().setMessages(appFacade.getChatMessageStorage().getChatMessagesByChatId(groupChat.getChatId()));
            }
        }

    };

    /**
     * Any event from the network notifier triggers a full reloadChat.
     */
    private EventObserver networkObserver = new EventObserver() {
        @Override
        protected void onEvent() {
            reloadChat();
        }
    };

    /**
     * The chatId, approved and callback fields are filled by submit just before execute, so call
     * and the result handlers read the values of the latest submit.
     */
    public static class ApplyChatTask extends HttpAsyncTask {

        private String chatId;
        private boolean approved;
        private ApplyCallback callback;

        protected ApplyChatTask(Context context) {
            super(context);
        }

        @Override
        public Object call() {
            // Runs as the task body and returns the server's JSON response.
            return postApplication();
        }

        public JsonNode postApplication() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("chatId", chatId);
            params.put("approved", approved);
            // Posts to "chat/group/application" with the chat id and the approval flag.
            return httpHelper.post("chat/group/application", params);
        }

        @Override
        protected void onDataReceived(JsonNode status, JsonNode data) {
            // Reached on success for both an approval and a rejection; the callback reads the
            // outcome from its own approved parameter.
            if (callback != null) {
                callback.onApproved();
            }
        }

        @Override
        protected void onClientError(int statusCode, int errorCode, String errMsg) {
            // Client errors are forwarded with the HTTP status, the server error code and the
            // message.
            if (callback != null) {
                callback.onApplyFailed(statusCode, errorCode, errMsg);
            }
        }

        /**
         * The three fields must be set before execute, because call and the result handlers read
         * them.
         */
        public void submit(String chatId, boolean approved, ApplyCallback callback) {
            this.chatId = chatId;
            this.approved = approved;
            this.callback = callback;
            this.execute();
        }

        /**
         * Success and client-error callbacks for one submission.
         */
        public interface ApplyCallback {
            void onApproved();

            void onApplyFailed(int statusCode, int errorCode, String errMsg);
        }
    }

}
