/*
 * Runs the one-to-one chat screen. It builds the chat from intent extras in initChatState, shows
 * any cached messages, then asks chatSyncManager for the chat detail, for new messages, or for a
 * first-message result when the chat has no id yet. The replies come back through chatObserver.
 * That observer, the storage observer and the network observer are registered at setup and removed
 * in onDestroy. Each reply rewrites the shared singleChat, loginUser, anonymousUser and avatarId
 * fields and then redraws the title, block state, list header and adapter. A ChatHandler on the
 * main thread throttles outgoing typing notices and shows the converser's typing footer for a
 * limited time. The sender role is chosen at setup, changed through the morph pan callbacks, and
 * sent with every request by getChatParams.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSys;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.EventObserver;
import com.belvinia.mifengapp.mifeng.network.NetworkNotifier;
import com.belvinia.mifengapp.mifeng.ui.ChatInfoLauncher;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatMessageAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.FromSingleChatView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.InputtingRenderer;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the morph pan's MorphCallback, so a role picked in the pan switches the sender role and
 * the avatar together.
 */
public class SingleChatActivity extends BaseChatActivity implements BottomPanMorphController.MorphCallback {

    private static final Logger LOG = LoggerFactory.getLogger(SingleChatActivity.class);
    /**
     * Taken from the "scopedUserId" extra. getChatParams sends it only while the chat has no id.
     */
    private String scopedUserId;
    /**
     * Set only when the screen was not opened from a push notification and the chat is a
     * NearbySingleChat. It is the "nid" fallback in getChatParams.
     */
    private String nearbyConverserId;
    /**
     * Copied from each detail or message result and sent back as "avatarId" with later requests.
     */
    private String avatarId;

    private ChatHandler chatHandler;
    private String titleText;
    private boolean showKeyboard;
    /**
     * inputtingView is built once and then reused. inputtingShown records whether it is currently
     * attached as a list footer, so it is never added twice.
     */
    private boolean inputtingShown;
    private View inputtingView;
    /**
     * Lets only the first successful message result mark the chat as read. After that the flag is
     * cleared.
     */
    private boolean needMarkRead = true;
    /**
     * Set when a converser message arrives while this chat is not the current one. onResume then
     * reloads the detail, and a fresh detail or new-message result clears it.
     */
    private boolean needReload = false;

    /**
     * Replaced by detail and message results. Most methods dereference it without a null check, so
     * initChatState must leave it non-null.
     */
    private SingleChatBase singleChat;
    private boolean groupOwner = false; // 是否是圈主
    private boolean chatClosed = false; // 匿名聊天室是否关闭
    /**
     * Chooses the list header. True gives the loading header used for paging back; false gives the
     * FromSingleChatView header that marks the start of the conversation.
     */
    private boolean hasMoreHistory = true;
    /**
     * Time of the last accepted loadMessages call, used for its 500 ms throttle.
     */
    private long lastRefreshTime = 0;
    private Animation slideInAnim;
    /**
     * Assigned only when all history is loaded. onLoadSingleChatDetail uses it to redraw the
     * existing start-of-chat header.
     */
    private FromSingleChatView chatHeaderBuilder;
    /**
     * Caches the chosen sender role per group chat id, so the role survives between visits.
     */
    private ChatGroupHandler senderRoleStore;
    private SenderRole senderRole = SenderRole.ANONYMOUS_USER;
    /**
     * Set only for GroupSingleChat and SecretSingleChat. For a GroupSingleChat it can still be
     * null when the group is not in storage.
     */
    private GroupChat groupChat;
    /**
     * Read from the "scoped_user" extra. It is the last avatar source in refreshBlockState and the
     * fallback in getCurrentUser.
     */
    private ScopedUser scopedUser;
    private View headerView;
    /**
     * Lives inside the loading header. It stays null until a header with more history is inflated.
     */
    private View loadingView;
    private View tipsView;
    private View unsupportedView;
    private FriendHandler friendApplyHelper;
    /**
     * Built on first use and reused, so repeated errors never stack dialogs.
     */
    private AlertDialog organizationDialog;
    /**
     * Read from the "sharedContactPno" extra. None of the start methods in this class set it; it
     * is the "pno" fallback in getChatParams.
     */
    private String sharedContactPno;

    /**
     * Receives chatSyncManager callbacks for every chat. Each handler first checks that the chat
     * id is this screen's chat id before touching the views.
     */
    private ChatObserver  chatObserver = new ChatObserver() {

        // Lets only the first history load in this activity's lifetime schedule the delayed second
        // reposition.
        int count = 0;
        @Override
        protected void onSendMessageError(String chatId, int errorCode, String errMsg) {
            // Only FRIEND_DELETED on this chat is handled here: the server message is shown with
            // an apply-friend button. All other send errors are left to other code.
            if (StringUtils.equals(chatId, SingleChatActivity.this.getChatBase().getChatId())
                    && errorCode == MobileErrorCode.FRIEND_DELETED.getCode()) { // 添加好友
                showApplyFriendDialog(errMsg);
            }
        }

        @Override
        protected void onReceivedMsg(String chatId) {
            // Relies on a non-null chatId from the sync manager. loadMessages is throttled, so a
            // burst of incoming messages causes at most one fetch per 500 ms.
            if (chatId.equals(getChatBase().getChatId())) {
                loadMessages();
            }
        }

        @Override
        protected void onReceivedReadState(String chatId) {
            if (chatId.equals(getChatBase().getChatId())) {
                // When the converser reads the chat, the remaining time is reset to the full total
                // and stamped with now, which restarts the countdown shown in the title.
                singleChat.setRemainTimeInMs(singleChat.getTotalTimeInMs());
                singleChat.setLastCalRemainTimeInMs(System.currentTimeMillis());
                updateTitle();
            }
        }

        @Override
        protected void onInputting(String chatId) {
            if (StringUtils.equals(chatId, singleChat.getChatId())) {
                // Goes through the handler so the footer is shown on the main thread and the 15 s
                // hide timer is restarted by the same code path.
                chatHandler.sendEmptyMessage(ChatHandler.WHAT_SHOW_INPUT);
            }
        }

        @Override
        protected void onReloadSingleChatMessage(BaseResponse response) {
            // The result is handled first because it may assign singleChat a new id. Only then is
            // the adapter reloaded from storage for that id, and only when the id is non-empty.
            handleMessageResult(response);
            if (StringUtils.isNotEmpty(singleChat.getChatId())) {
                getMessageAdapter().setMessages(appFacade.getChatMessageStorage()
                                    .getChatMessagesByChatId(singleChat.getChatId()));
            }
            scrollToBottom();
        }

        @Override
        protected void onLoadSingleChatDetail(SingleChatDetailData data) {
            if (StringUtils.equals(singleChat.getChatId(), data.getChat().getChatId())) {
                // A fresh detail makes any reload deferred in onLoadChatNewMessage unnecessary.
                needReload = false;
                singleChat = (SingleChatBase) data.getChat();
                loginUser = data.getLoginUser();
                anonymousUser = data.getAnonymousUser();
                avatarId = data.getAvatarId();
                chatSyncManager.onChatViewed(singleChat.getChatId());
                refreshBlockState();
                updateTitle();
                invalidateOptionsMenu();
                clearInputtingIfReplied();
                // Redraws the current start-of-chat header with the new chat data before the
                // header may be replaced below.
                if (chatHeaderBuilder != null) {
                    chatHeaderBuilder.getView(singleChat);
                }
                getMessageAdapter().setMessages(appFacade.getChatMessageStorage()
                                    .getChatMessagesByChatId(singleChat.getChatId()));
                // isAllData means no older messages remain. It decides which header kind is
                // installed next.
                hasMoreHistory = !data.isAllData();
                // Removes the old header first, so the list never holds more than this one header.
                if (listView.getHeaderViewsCount() > 0){
                    listView.removeHeaderView(headerView);
                }
                if (hasMoreHistory) {
                    headerView = LayoutInflater.from(SingleChatActivity.this).inflate(R.layout.chat_list_loading_header, listView, false);
                    loadingView = headerView.findViewById(R.id.loading);
                    AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
                } else {
                    chatHeaderBuilder = new FromSingleChatView(SingleChatActivity.this);
                    headerView = chatHeaderBuilder.getView(singleChat);
                }
                // On API 18 and below a ListView header must be added before an adapter is set, so
                // the adapter is detached, the header added, and the adapter attached again.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    listView.setAdapter(null);
                    listView.addHeaderView(headerView);
                    listView.setAdapter(getMessageAdapter());
                } else {
                    listView.addHeaderView(headerView);
                }
                scrollToBottom();
            }
        }

        @Override
        protected void onLoadChatDetailFailed(String chatId, int errorCode, String errMsg) {
            // Every failure for this chat resets the title to the start text and refreshes the
            // menu, whatever the error code.
            if (StringUtils.equals(singleChat.getChatId(), chatId)) {
                // When the converser has blocked the user, all four input controls are disabled
                // and the hint explains the block. The other known codes open their own dialogs,
                // and anything else shows the server message as a long toast when it is not blank.
                if (errorCode == MobileErrorCode.CHAT_MESSAGE_BLOCKED_BY_CONVERSER.getCode()) {
                    // handle converser blocking and login user can not send message
                    // by contact system alert
                    sendButton.setEnabled(false);
                    editText.setEnabled(false);
                    addButton.setEnabled(false);
                    addEmoticonButton.setEnabled(false);
                    editText.setHint(R.string.chat_blocked_by_converser);
                } else if (errorCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                    CircleDialogHelper.showOrgValidationDialog(SingleChatActivity.this, errMsg);
                } else if (errorCode == MobileErrorCode.INADEQUATE_CREDIT_LEVEL.getCode()) {
                    showPrivilegeDialog(UserSettingsHelper.getInstance().getPrivilege(), "发起私聊");
                } else {
                    if (StringUtils.isNotBlank(errMsg)) {
                        contextHelper.showToast(errMsg, Toast.LENGTH_LONG);
                    }
                }
                updateTitleText(getString(R.string.chat_detail_start));
                invalidateOptionsMenu();
            }
        }

        @Override
        protected void onLoadGroupChatHistoryMessages(boolean success, final String groupChatId, final int position, boolean allData) {
            if (success && StringUtils.equals(groupChatId, singleChat.getChatId())) {
                // Measured before the header swap, while the old layout is still on screen.
                final int offset = getHistoryScrollOffset();
                AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
                hasMoreHistory = !allData;
                if (listView.getHeaderViewsCount() > 0){
                    listView.removeHeaderView(headerView);
                }
                if (hasMoreHistory) {
                    headerView = LayoutInflater.from(SingleChatActivity.this).inflate(R.layout.chat_list_loading_header, listView, false);
                    loadingView = headerView.findViewById(R.id.loading);
                    AppUtils.setVisibilityIfChanged(loadingView,View.GONE);
                } else {
                    chatHeaderBuilder = new FromSingleChatView(SingleChatActivity.this);
                    headerView = chatHeaderBuilder.getView(singleChat);
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    listView.setAdapter(null);
                    listView.addHeaderView(headerView);
                    listView.setAdapter(getMessageAdapter());
                } else {
                    listView.addHeaderView(headerView);
                }
                // Redraws the rows with the prepended messages before the list is scrolled back
                // into place.
                getMessageAdapter().notifyDataSetChanged();
                listView.setSelectionFromTop(listView.getHeaderViewsCount() + position, offset);
                // Only the first history load re-applies the same position again after 100 ms,
                // once the new rows have been laid out.
                if (count == 0) {
                    count++;
                    ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offset);
                        }
                    }, 100);
                }
            }
        }

        @Override
        protected void onLoadChatNewMessage(String chatId, int newCount) {
            // Even when newCount is zero, the adapter is still reloaded from storage below.
            if (StringUtils.equals(chatId, singleChat.getChatId())) {
                if (newCount > 0) {
                    needReload = false;
                    refreshMessages(appFacade.getChatMessageStorage()
                                        .getChatMessagesByChatId(singleChat.getChatId()));
                    // A new reply from the converser ends their typing indicator.
                    clearInputtingIfReplied();
                    ChatMessage message = appFacade.getChatMessageStorage()
                            .getLastChatMessageByChatId(singleChat.getChatId());
                    // Only a user message from the converser restarts the countdown. If this chat
                    // is the current one, the change is saved and the title redrawn; otherwise
                    // onResume reloads the detail later.
                    if (message != null && message.isUserMessage() && !message.isFromLoginUser()) {
                        if (chatSyncManager.isCurrentChat(singleChat.getChatId())) {
                            singleChat.setRemainTimeInMs(singleChat.getTotalTimeInMs());
                            singleChat.setLastCalRemainTimeInMs(System.currentTimeMillis());
                            appFacade.getChatStorage().updateChat(singleChat);
                            updateTitle();
                        } else {
                            needReload = true;
                        }
                    }
                }
                getMessageAdapter().setMessages(appFacade.getChatMessageStorage()
                                    .getChatMessagesByChatId(singleChat.getChatId()));
            }
        }

        // A status code of 0 means success. Error codes mirror onLoadChatDetailFailed but also
        // cover CHAT_ORGANIZATION_VALIDATION_NEEDED, and the fallback toast here is short.
        private void handleMessageResult(BaseResponse response) {
            boolean success = (response.getStatusCode() == 0);
            if (!success) {
                if (response.getStatusCode() == MobileErrorCode.CHAT_MESSAGE_BLOCKED_BY_CONVERSER.getCode()) {
                    // handle converser blocking and login user can not send message
                    // by contact system alert
                    sendButton.setEnabled(false);
                    editText.setEnabled(false);
                    addButton.setEnabled(false);
                    addEmoticonButton.setEnabled(false);
                    editText.setHint(R.string.chat_blocked_by_converser);
                } else if (response.getStatusCode() == MobileErrorCode.INADEQUATE_CREDIT_LEVEL.getCode()) {
                    showPrivilegeDialog(UserSettingsHelper.getInstance().getPrivilege(), "发起私聊");
                } else if (response.getStatusCode() == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                    CircleDialogHelper.showOrgValidationDialog(SingleChatActivity.this, response.getErrMsg());
                } else if (response.getStatusCode() == MobileErrorCode.CHAT_ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                    showOrgRequiredDialog();
                } else {
                    if (StringUtils.isNotBlank(response.getErrMsg())) {
                        contextHelper.showToast(response.getErrMsg(), Toast.LENGTH_SHORT);
                    }
                }
                updateTitleText(getString(R.string.chat_detail_start));
                invalidateOptionsMenu();
            } else {
                SingleChatMessageResult data = (SingleChatMessageResult) response.getData();
                // The unsupported banner is shown when isSupportChat is false and hidden again
                // when it turns true.
                setUnsupportedVisible(data.isSupportChat());
                // A result without a chat keeps the current singleChat.
                if (data.getChat() != null) {
                    singleChat = (SingleChatBase) data.getChat();
                }

                // Local knock messages are added only to an empty adapter, so they appear once.
                // The cast requires singleChat to be a NearbySingleChat whenever a knock notice
                // arrives.
                if (StringUtils.isNotEmpty(data.getKnockNotice())
                        && getMessageAdapter().getMessages().size() == 0) {
                    NearbySingleChat chat = (NearbySingleChat) singleChat;
                    NearbyUser converser = chat.getNearbyConverser();
                    // The nearby profile of the logged-in user is read from private preferences
                    // and may be null when never saved.
                    NearbyUser nearbyLoginUser = preferencesHelper.getPrivate(NearbyUser.class,
                            "nearby_login_user", null);
                    // The knock question is added first and the notice second. The notice gets an
                    // empty chat id, while a system alert below uses the real chat id.
                    getMessageAdapter().addMessage(createKnockMessage(chat, converser, nearbyLoginUser));
                    getMessageAdapter().addMessage(createSysMessage("", data.getKnockNotice()));
                } else if (StringUtils.isNotEmpty(data.getSystemAlert())
                        && getMessageAdapter().getMessages().size() == 0) {
                    String systemAlert = data.getSystemAlert();
                    getMessageAdapter().addMessage(createSysMessage(singleChat.getChatId(),systemAlert));
                }

                // Any returned messages may include a converser reply, so the typing footer is
                // checked.
                if (!AppUtils.isNullOrEmpty((Collection<?>) data.getMessages())) {
                    clearInputtingIfReplied();
                }

                // The first time loginUser goes from null to set, RESULT_OK is returned to the
                // caller that started this screen with request code 9.
                boolean needRefreshChatList = (loginUser == null);
                loginUser = data.getLoginUser();
                // For secret chats the feed storage map is keyed by the secret id and now points
                // at this login user.
                if (singleChat instanceof SecretSingleChat) {
                    String secretId = ((SecretSingleChat) singleChat).getSecretId();
                    appFacade.getFeedStorage().getIsTrueName().put(secretId,loginUser);
                }
                anonymousUser = data.getAnonymousUser();
                avatarId = data.getAvatarId();
                if (needRefreshChatList && loginUser != null) {
                    setResult(RESULT_OK);
                }

                refreshBlockState();
                updateTitle();
                // A pending knock overrides the title that updateTitle just set.
                if (isKnockRequired()) {
                    updateTitleText(getString(R.string.label_chat_knock));
                }
                invalidateOptionsMenu();
                // Marks the whole chat as read once, passing null instead of a message id.
                if (singleChat.getChatId() != null && needMarkRead) {
                    needMarkRead = false;
                    appFacade.getChatStorage()
                            .updateMaxAsReadId(singleChat.getChatId(), null);
                }
            }
        }

    };

    /**
     * Packs the chat and two flags under the keys that initChatState reads back.
     */
    public static Intent createIntent(Context context, SingleChatBase chat, boolean showKeyboard, boolean startFromPushNotification) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("showKeyboard", showKeyboard);
        intent.putExtra("startFromPushNotification", startFromPushNotification);
        return intent;
    }

    /**
     * A null chat is ignored. Screens opened this way do not show the keyboard.
     */
    public static void start(Activity activity, SingleChatBase chat, boolean startFromPushNotification) {
        if (chat != null) {
            startIntent(activity, createIntent(activity, chat, false, startFromPushNotification));
        }
    }

    public static void startWithScopedUser(Activity activity, SingleChatBase chat, String scopedUserId, ScopedUser scopedUser) {
        Intent intent = createIntent(activity, chat, true, false);
        if (scopedUserId != null) {
            intent.putExtra("scopedUserId", scopedUserId);
        }
        if (scopedUser != null) {
            intent.putExtra("scoped_user", scopedUser);
        }
        startIntent(activity, intent);
    }

    /**
     * groupOwner is stored under "isGroupOwner" and later drives isOwnerMode.
     */
    public static void startAsGroupOwner(Activity activity, SingleChatBase chat, String scopedUserId, Boolean groupOwner) {
        Intent intent = createIntent(activity, chat, true, false);
        if (scopedUserId != null) {
            intent.putExtra("scopedUserId", scopedUserId);
        }
        intent.putExtra("isGroupOwner", groupOwner);
        startIntent(activity, intent);
    }

    public static void startWithUser(Activity from, SingleChatBase chat, ScopedUser scopedUser) {
        Intent intent = createIntent(from, chat, true, false);
        if (scopedUser != null) {
            intent.putExtra("scoped_user", scopedUser);
        }
        startIntent(from, intent);
    }

    /**
     * Request code 9 is the one whose result handleMessageResult sets to RESULT_OK.
     */
    private static void startIntent(Activity from, Intent intent) {
        from.startActivityForResult(intent, 9);
    }

    /**
     * The avatar view's tag must hold its ChatMessage. Clicks on the user's own avatar do nothing.
     */
    @Override
    public void clickOnAvatar(View avatar) {
        ChatMessage message = (ChatMessage) avatar.getTag();
        if (!message.isFromLoginUser()) {
            FriendInfoActivity.startBySingleChat(this, getChatBase().getChatId(), message.getUser());
        }
    }

    /**
     * True only for a nearby chat whose converser requires a knock that has not been accepted. A
     * null knockNeeded counts as false.
     */
    private boolean isKnockRequired() {
        if (singleChat instanceof NearbySingleChat) {
            NearbySingleChat chat = (NearbySingleChat) singleChat;
            NearbyUser nearbyUser = chat.getNearbyConverser();

            if (nearbyUser != null && org.apache.commons.lang.BooleanUtils.isTrue(nearbyUser.getKnockNeeded())
                    && !chat.isKnockAccepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps run in order: read extras, find the group, resolve the sender role, set the title,
     * show cached messages, count visits, create the handler, register observers, load. The
     * handler must exist before the observers are registered, because their callbacks use it.
     */
    @Override
    protected void initChatState(Bundle savedInstanceState) {
        // The tips view is inflated and hidden but never added to the list here.
        tipsView = LayoutInflater.from(this).inflate(R.layout.group_chat_tips_header, listView, false)
                .findViewById(R.id.tips);
        AppUtils.setVisibilityIfChanged(tipsView, View.GONE);

        friendApplyHelper = HandlerRegistry.getInstance().getFriendHandler();
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_top);
        Bundle bundle = getIntent().getExtras();
        // Assumes the intent always carries extras; every start method in this class puts at least
        // the chat.
        showKeyboard = bundle.getBoolean("showKeyboard");
        scopedUserId = bundle.getString("scopedUserId");
        sharedContactPno = bundle.getString("sharedContactPno");
        singleChat = (SingleChatBase) bundle.get("chat");
        groupOwner = bundle.getBoolean("isGroupOwner");
        if (getIntent().getExtras().containsKey("scoped_user")) {
            scopedUser = (ScopedUser) getIntent().getExtras().getSerializable("scoped_user");
        }

        if (singleChat instanceof GroupSingleChat) {
            String groupChatId = ((GroupSingleChat) singleChat).getGroupChatId();
            groupChat = (GroupChat) appFacade.getChatStorage().getChatById(groupChatId);
        }

        // A secret chat always gets a groupChat, a placeholder built from the secret id when
        // storage has none, so role caching still has a key.
        if (singleChat instanceof SecretSingleChat) {
            String groupChatId = ((SecretSingleChat) singleChat).getSecretId();
            if (AppFacade.instance().getChatStorage().getChatById(groupChatId) != null) {
                groupChat = (GroupChat) AppFacade.instance().getChatStorage().getChatById(groupChatId);
            } else {
                groupChat = new GroupChat(groupChatId);
            }
        }

        senderRoleStore = HandlerRegistry.getInstance().getChatGroupHandler();
        if (groupChat != null && !TextUtils.isEmpty(groupChat.getChatId())) {
            // Example: a cached NAMED_USER is dropped when the profile has no named user, then an
            // owner falls back to GROUP_OWNER and anyone else to ANONYMOUS_USER.
            SenderRole senderRole = senderRoleStore.getCachedSenderRole(groupChat.getChatId());
            if(senderRole == SenderRole.NAMED_USER && UserSettingsHelper.getInstance().getProfile().getNamedUser() == null){
                senderRole = null;
            }
            if (senderRole == null) {
                if (groupChat.isOwner()) {
                    senderRole = SenderRole.GROUP_OWNER;
                } else {
                    senderRole = SenderRole.ANONYMOUS_USER;
                }
            }
            this.senderRole = senderRole;
        } else {
            if (this.senderRole == null) {
                this.senderRole = BottomPanMorphController.getAvailableSenderRole();
            }
        }

        // A pending knock shows the knock label instead of the start text.
        updateTitleText(getString(isKnockRequired() ? R.string.label_chat_knock : R.string.chat_detail_start));

        // 判断是否包含chatId，此时singleChat包含chatId
        if (singleChat != null && singleChat.getChatId() != null) {
            //单聊
            chatClosed = singleChat.isCloseChat();
            // Prefers the stored copy of the chat, which may be newer than the one passed in the
            // intent.
            ChatBase chat = appFacade.getChatStorage().getChatById(singleChat.getChatId());
            if (chat != null) {
                singleChat = (SingleChatBase) chat;

                final Long remainTimeInMs = singleChat.getRemainTimeInMs();
                List<ChatMessage> messages = chatSyncManager.getChatMessages(singleChat.getChatId(), true);
                // Cached messages are skipped once the countdown has run out. Example: remaining
                // 60 000 ms and last calculation 70 000 ms ago gives 70 000 >= 60 000, so nothing
                // is shown. A null remaining time always shows them.
                if (!(remainTimeInMs != null &&
                        System.currentTimeMillis() - singleChat.getLastCalRemainTimeInMs() >= remainTimeInMs)) {
                    if (!AppUtils.isNullOrEmpty((Collection<?>) messages)) {
                        getMessageAdapter().setMessages(messages);
                        updateTitle();
                        // The list jumps to its last row so the newest message is visible.
                        listView.setSelection(getMessageAdapter().getCount() - 1);

                        // Walks from newest to oldest and records the first message with
                        // STATUS_NORMAL as the highest read id.
                        for (int pos = messages.size() - 1; pos >= 0; pos--) {
                            ChatMessage message = messages.get(pos);
                            if (message.getStatus() == ChatMessage.STATUS_NORMAL) {
                                appFacade.getChatStorage()
                                        .updateMaxAsReadId(singleChat.getChatId(), message.getMsgId());
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (!bundle.getBoolean("startFromPushNotification")) {
            getMessageAdapter();
            if (singleChat instanceof NearbySingleChat) {
                // Assumes a nearby chat opened this way always has a converser.
                nearbyConverserId = ((NearbySingleChat) singleChat).getNearbyConverser().getId();
            }
        }

        // 判断备注引导
        if (singleChat != null && singleChat.getChatId() != null
                && StringUtils.isEmpty(singleChat.getRemark())
                &&
                !preferencesHelper.getPrivate(boolean.class, "has_show_remark_chat_guidance", false)) { // 没有备注
            // Anonymous subclass so Jackson keeps the Map<String, Integer> type when reading the
            // preference.
            TypeReference<Map<String, Integer>> type = new TypeReference<Map<String, Integer>>() {
            };

            try {
                // Counts visits per chat id. The first visit stores 1 and each later visit adds 1.
                // Any read or save failure is logged and ignored.
                Map<String, Integer> times = preferencesHelper.getPrivate(type, "times_enter_single_chat_activity", null);
                if (times == null) {
                    times = new HashMap<String, Integer>();
                }
                if (!times.containsKey(singleChat.getChatId())) {
                    times.put(singleChat.getChatId(), 1);
                } else {
                    int time = times.get(singleChat.getChatId());
                    time++;
                    times.put(singleChat.getChatId(), time);
                }
                preferencesHelper.savePrivate(times, "times_enter_single_chat_activity");
            } catch (Exception e) {
                LOG.error(e.toString(), e);
            }
        }

        if (showKeyboard) {
            showKeyboardDelayed();
        }

        chatHandler = new ChatHandler();

        registerObservers();
        loadMessages();
    }

    /**
     * Must stay paired with unregisterObservers, or callbacks would reach a destroyed activity.
     */
    private void registerObservers() {
        chatSyncManager.addObserver(chatObserver);
        appFacade.getChatStorage().registerObserver(storageObserver);
        NetworkNotifier.getInstance().addObserver(networkObserver);
    }

    private void unregisterObservers() {
        chatSyncManager.deleteObserver(chatObserver);
        NetworkNotifier.getInstance().deleteObserver(networkObserver);
        appFacade.getChatStorage().unregisterObserver(storageObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a converser message arrived while another chat was current.
        if (needReload && singleChat.getChatId() != null) {
            chatSyncManager.loadChatDetail(singleChat.getChatId());
        }
    }

    @Override
    protected void onDestroy() {
        if (chatHandler != null) {
            // Drops pending typing and timer messages so none run after the activity is gone.
            chatHandler.removeCallbacksAndMessages(null);
        }
        unregisterObservers();
        super.onDestroy();
    }

    /**
     * Created on the main thread in initChatState, so all its work runs there. Show and hide drive
     * the converser's typing footer; reset and idle timeout drive this user's outgoing typing
     * notices.
     */
    private class ChatHandler extends Handler {
        public static final int WHAT_SHOW_INPUT = 1;
        public static final int WHAT_HIDE_INPUT = 2;
        public static final int WHAT_RESET_INPUT = 3;
        public static final int WHAT_IDLE_TIMEOUT = 4;

        /**
         * Minimum gap between two outgoing typing notices.
         */
        private static final long RESET_INTERVAL = 7000;// 7 seconds
        /**
         * How long the typing footer stays after the last typing signal from the converser.
         */
        private static final long SHOW_INPUT_INTERVAL = 15000; // 15 seconds

        /**
         * How often a typing notice is re-sent while text stays in the box.
         */
        private static final long IDEL_TIMEOUT = 7000; // 7 seconds

        /**
         * Time of the last sent typing notice. Zero lets the next one go out at once.
         */
        private long lastResetTime = 0;

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Each new typing signal cancels the pending hide and schedules a new one 15 s
                // later, so the footer stays while signals keep coming.
                case WHAT_SHOW_INPUT:
                    showInputtingFooter();
                    chatHandler.removeMessages(WHAT_HIDE_INPUT);
                    chatHandler.sendEmptyMessageDelayed(WHAT_HIDE_INPUT, SHOW_INPUT_INTERVAL);
                    break;
                case WHAT_HIDE_INPUT:
                    removeInputtingFooter();
                    break;
                case WHAT_RESET_INPUT:
                    long currentTime = System.currentTimeMillis();
                    // Sends at most one notice per 7 s. Example: last send at 0 ms and a request
                    // at 3 000 ms is rescheduled 4 000 ms later.
                    if (currentTime - lastResetTime > RESET_INTERVAL) {
                        lastResetTime = System.currentTimeMillis();
                        if (singleChat != null && singleChat.getChatId() != null) {
                            chatSyncManager.sendInputting(singleChat.getChatId());
                        }
                    } else {
                        chatHandler.removeMessages(WHAT_RESET_INPUT);
                        chatHandler.sendEmptyMessageDelayed(
                                WHAT_RESET_INPUT,
                                RESET_INTERVAL - (currentTime - lastResetTime)
                        );
                    }
                    break;
                case WHAT_IDLE_TIMEOUT: {
                    // Repeats every 7 s only while sending is allowed, the box has text,
                    // MainApplication.isActive() returns false and the screen is on. Otherwise the
                    // repeat stops.
                    if (canSendInputting && editText.getEditableText().toString().length() > 0
                            && !MainApplication.isActive() && AppUtils.isScreenOn()) {
                        if (singleChat != null && singleChat.getChatId() != null) {
                            chatHandler.sendEmptyMessage(WHAT_RESET_INPUT);
                        }
                        chatHandler.removeMessages(WHAT_IDLE_TIMEOUT);
                        chatHandler.sendEmptyMessageDelayed(WHAT_IDLE_TIMEOUT, IDEL_TIMEOUT);
                    } else {
                        chatHandler.removeMessages(WHAT_IDLE_TIMEOUT);
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Lets the next typing notice go out immediately and cancels any rescheduled one.
         */
        public void resetTimer() {
            lastResetTime = 0;
            removeMessages(WHAT_RESET_INPUT);
        }
    }

    @Override
    protected void onInputChanged(Editable s) {
        if (chatHandler != null) {
            chatHandler.sendEmptyMessage(ChatHandler.WHAT_IDLE_TIMEOUT);
        }
    }

    @Override
    protected ChatBase getChatBase() {
        return singleChat;
    }

    /**
     * Attaches the adapter only while the list has no header and the chat has one of these fields
     * to identify it. Otherwise the header code attaches it.
     */
    @Override
    protected void setMessageAdapter(ChatMessageAdapter adapter) {
        if (listView.getHeaderViewsCount() == 0
                && (singleChat.getConverserAvatar() != null
                    || (singleChat instanceof NearbySingleChat
                    && ((NearbySingleChat) singleChat).getNearbyConverser() != null)
                    || (singleChat instanceof SecretSingleChat
                    && ((SecretSingleChat) singleChat).getSecretId() != null)
                    || (singleChat instanceof GiftBoxChat
                    && ((GiftBoxChat) singleChat).getGiftBoxId() != null)
                    || (singleChat instanceof FriendChat
                    && singleChat.getChatId() != null))) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The remark wins over the converser name. If both are blank the title is left as it was,
     * while the subtitle is always the start text.
     */
    private void updateTitle() {
        if (StringUtils.isNotBlank(singleChat.getRemark())) {
            setTitle(singleChat.getRemark());
        } else if (StringUtils.isNotBlank(singleChat.getConverserName())) {
            setTitle(singleChat.getConverserName());
        }
        setActionBarSubtitle(getString(R.string.chat_detail_start));
    }

    /**
     * Stores the text so storageObserver can apply it again. With a remark the text becomes the
     * subtitle; without one it becomes the title and the subtitle is cleared.
     */
    private void updateTitleText(String titleText) {
        this.titleText = titleText;
        if (singleChat != null && StringUtils.isNotBlank(singleChat.getRemark())) {
            setTitle(singleChat.getRemark());
            setActionBarSubtitle(titleText);
        } else {
            setTitle(titleText);
            setActionBarSubtitle(null);
        }
    }

    @Override
    protected boolean isInputEnabled() {
        if (singleChat instanceof SecretSingleChat) {
            SecretSingleChat chat = (SecretSingleChat) singleChat;
            if (chat.getSecretId() == null || chat.getSecretContent() == null || chat.getSecretImageUrl() == null) {
                return false;
            }
        } else if (singleChat instanceof GroupSingleChat) {
            if(((GroupSingleChat) singleChat).getGroupChatId() == null){
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads on network events, subject to the 500 ms throttle in loadMessages.
     */
    private EventObserver networkObserver = new EventObserver() {
        @Override
        protected void onEvent() {
            loadMessages();
        }
    };

    private BaseStorage.DataChangeObserver storageObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData storageNotifyData) {
            // Reacts only when logged in and the changed record is this chat.
            if (userService.isAuthenticated() && StringUtils.equals(singleChat.getChatId(), storageNotifyData.getId())) {
                updateTitleText(titleText);
                refreshBlockState();
                updateTitle();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_opation:
                // Applying for friendship runs for both ENABLE and DISABLE, the same statuses for
                // which hasOptionAction shows the button.
                if (singleChat.getMobileApplyFriendStatus() == ButtonStatusEnum.ENABLE
                        || singleChat.getMobileApplyFriendStatus() == ButtonStatusEnum.DISABLE) {
                    applyFriend(singleChat.getChatId());
                    EventReporter.reportV2Event(EventReporter.V2Event._TianJiaHaoYou_SiLiao);
                }
                break;
            case R.id.action_info:
                // Closes open bottom pans before the info screen opens.
                bottomPanController.clearPans();
                ChatInfoLauncher.openChatInfo(this, singleChat.getChatId());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void applyFriend(String chatId) {
        friendApplyHelper.checkFriend(this, chatId, "cid");
    }

    /**
     * Before the async privilege check, aligns the sender role with the identity already used in
     * this chat. The callback then updates the morph pan and loads the avatar for the role.
     */
    private void updateSenderAvatar(final ScopedUser scopedUser) {
        // Only owner mode offers the unknown avatar as the owner face; otherwise the owner slot
        // gets null.
        final String ownerAvatar = isOwnerMode() ? AvatarUtils.getUnknownAvatarUrl() : null;
        final String anonymousAvatar = scopedUser.getAvatar();

        // True only when the chat has no id, there is no scoped user id, it is not a gift box
        // chat, and there is no login user id. Only then is the triangle shown and the role left
        // as chosen.
        boolean noAvatarAcknowledged = (singleChat.getChatId() == null
                && (this.scopedUser == null || this.scopedUser.getId() == null)
                && !(singleChat instanceof GiftBoxChat));
        noAvatarAcknowledged = noAvatarAcknowledged
                             && (loginUser == null || loginUser.getId() == null);

        AppUtils.setVisibilityIfChanged(triangleView, noAvatarAcknowledged ? View.VISIBLE : View.GONE);
        if (!noAvatarAcknowledged) {
            // An anonymous identity cannot speak as a named user, and a named identity always
            // speaks as one.
            if (scopedUser.isAnonymous()) {
                if (senderRole == SenderRole.NAMED_USER) {
                    senderRole = groupOwner ? SenderRole.GROUP_OWNER : SenderRole.ANONYMOUS_USER;
                }
            } else {
                if (senderRole == SenderRole.ANONYMOUS_USER || senderRole == SenderRole.GROUP_OWNER) {
                    senderRole = SenderRole.NAMED_USER;
                }
            }
        }

        UserSettingsHelper.getInstance().checkPrivilege(SingleChatActivity.this,
                new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile profile, UserPrivilege privilege) {
                        NamedUser namedUser = profile.getNamedUser();
                        final BottomPanMorphController morphPan = bottomPanController.getMorphPan();
                        morphPan.update(ownerAvatar,
                                R.string.morph_anonymous_user,
                                anonymousAvatar,
                                R.string.morph_anonymous_user,
                                namedUser,
                                senderRole);
                        morphPan.setCallback(SingleChatActivity.this);
                        if (senderRole == SenderRole.GROUP_OWNER) {
                            loadAvatar(ownerAvatar);
                            editText.setHint("当前为群主身份发言");
                        } else if (senderRole == SenderRole.ANONYMOUS_USER) {
                            loadAvatar(anonymousAvatar);
                            editText.setHint("当前为实名发言");
                        } else if (senderRole == SenderRole.NAMED_USER) {
                            editText.setHint("当前为花名身份发言");
                            loadAvatar(namedUser.getAvatar());
                        }
                        // Runs last, so for the roles it handles its hint replaces the one set
                        // above.
                        updateInputHint();
                    }
                },
                false
        );
    }

    /**
     * Picks the avatar source in order login user, anonymous user, scoped user. Input is enabled
     * only if no block by the secret or group, no block by either side, and an open chat.
     */
    private void refreshBlockState() {
        boolean blockedBySecret = false;
        if (singleChat instanceof SecretSingleChat) {
            blockedBySecret = ((SecretSingleChat) singleChat).isAllBlocked();
        } else if (singleChat instanceof GroupSingleChat) {
            blockedBySecret = ((GroupSingleChat) singleChat).isAllBlocked();
        }
        if (loginUser != null) { // 实名
            updateSenderAvatar(loginUser);
        } else if (anonymousUser != null) { // 匿名
            updateSenderAvatar(anonymousUser);
        } else if (scopedUser != null) {
            updateSenderAvatar(scopedUser);
        }

        boolean blocked = singleChat.isBlockedByConverser()
                || singleChat.isBlockedByLoginUser();
        boolean enabled = !blockedBySecret && !blocked && !chatClosed;
        // The send button also needs non-blank text.
        sendButton.setEnabled(enabled && StringUtils.isNotBlank(editText.getText().toString()));
        editText.setEnabled(enabled);

        // The converser's block is shown first, then the user's own or the secret block, then the
        // closed chat.
        if (singleChat.isBlockedByConverser()) {
            editText.setHint(getString(R.string.chat_blocked_by_converser));
        } else if (singleChat.isBlockedByLoginUser() || blockedBySecret) {
            editText.setHint(getString(R.string.chat_blocked_by_login_user));
        } else if (chatClosed) {
            editText.setHint(getString(R.string.chat_blocked));
        }

        if (!enabled) {
            bottomPanController.setInputEnabled(false);
            bottomPanController.clearPans();
        } else {
            bottomPanController.setInputEnabled(true);
        }
    }

    @Override
    protected void onMessageSent() {
        // A nearby chat whose knock is not yet accepted and that was not started by this user has
        // its session removed after sending. A null startedByLoginUser does not count as false.
        if (singleChat instanceof NearbySingleChat &&
                !((NearbySingleChat) singleChat).isKnockAccepted() &&
                org.apache.commons.lang.BooleanUtils.isFalse(((NearbySingleChat) singleChat).getStartedByLoginUser())) {
            appFacade.getChatSessionStorage().removeChatSessionById(singleChat.getChatId());
        }
        // Resetting the timer lets the next typing notice go out at once, then the screen reloads.
        chatHandler.resetTimer();
        loadMessages();
    }

    /**
     * senderRole is sent for every chat except gift box chats. The chat is identified by the first
     * present of chatId, scopedUserId, nid, pno, secretId, giftBoxId. Example: a nearby chat with
     * no id but a converser id sends "nid".
     */
    @Override
    protected Map<String, Object> getChatParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String chatId = singleChat.getChatId();
        if (!(singleChat instanceof GiftBoxChat)) {
            params.put("senderRole", senderRole.name());
        }
        if (avatarId != null) {
            params.put("avatarId", avatarId);
        }
        if (chatId != null) {
            params.put("chatId", chatId);
        } else if (scopedUserId != null) {
            params.put("scopedUserId", scopedUserId);
        } else if (nearbyConverserId != null) {
            params.put("nid", nearbyConverserId);
        } else if (sharedContactPno != null) {
            params.put("pno", sharedContactPno);
        } else if (singleChat instanceof SecretSingleChat) {
            SecretSingleChat chat = (SecretSingleChat) singleChat;
            params.put("secretId", chat.getSecretId());
        } else if (singleChat instanceof GiftBoxChat) {
            if (avatarId != null) {
                params.put("avatarId", avatarId);
            }
            GiftBoxChat chat = (GiftBoxChat) singleChat;
            params.put("giftBoxId", chat.getGiftBoxId());
        }

        return params;
    }

    @Override
    protected void returnToFeed() {
        // Leaving the chat returns to the chat tab of the main navigation.
        NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
    }

    @Override
    protected int getInfoIconRes() {
        return R.drawable.bth_nav_single_chat_info_disable;
    }

    @Override
    protected int getOptionIconRes() {
        // Zero means no option icon when the apply-friend status is neither ENABLE nor DISABLE.
        int icon = 0;
        if (singleChat != null) {
            if (singleChat.getMobileApplyFriendStatus() == ButtonStatusEnum.ENABLE) {
                icon = R.drawable.ico_tab_jiahaoyou;
            } else if (singleChat.getMobileApplyFriendStatus() == ButtonStatusEnum.DISABLE) {
                icon = R.drawable.ico_tab_jiahaoyou;
            }
        }
        return icon;
    }

    private void loadMessages() {
        long currentTime = System.currentTimeMillis();
        // Calls within 500 ms of the last accepted one are dropped, not delayed. Example: calls at
        // 1 000 and 1 300 ms keep only the first; one at 1 500 ms runs.
        if (currentTime - lastRefreshTime >= 500) {
            lastRefreshTime = currentTime;
            if (singleChat != null) {
                // A chat without an id is fetched by its parameters. Otherwise the detail is
                // loaded until loginUser is known, and after that only new messages.
                if (singleChat.getChatId() == null) {
                    chatSyncManager.loadSingleChatMessages(getChatParams());
                } else {
                    if (loginUser == null) {
                        chatSyncManager.loadChatDetail(singleChat.getChatId());
                    } else {
                        chatSyncManager.loadNewMessages(singleChat.getChatId(), false, null);
                    }
                }
            }
        }
    }

    protected boolean isOwnerMode() {
        return groupOwner;
    }

    private void removeInputtingFooter() {
        // The view is kept so showInputtingFooter can add it again.
        if (inputtingView != null) {
            listView.removeFooterView(inputtingView);
            inputtingShown = false;
        }
    }

    private void showInputtingFooter() {
        // A fake message with id "inputting", the converser's id and avatar, and empty text is
        // rendered once to build the footer.
        if (inputtingView == null) {
            ChatMessage inputting = new ChatMessage();
            inputting.setMsgId("inputting");
            inputting.setTime(System.currentTimeMillis());
            inputting.setChatId(singleChat.getChatId());
            inputting.setUser(new ScopedUser(singleChat.getConverserId(),
                                             singleChat.getConverserAvatar(), null, false));
            inputting.setFromLoginUser(false);
            ChatMsgText inputtingMsg = new ChatMsgText();
            inputtingMsg.setContent("");
            inputting.setChatMsgItem(inputtingMsg);

            InputtingRenderer inputtingRenderer = new InputtingRenderer(this, displayMetrics);
            inputtingView = inputtingRenderer.getView(inputting, null, listView);
        }
        if (!inputtingShown) {
            listView.addFooterView(inputtingView);
            inputtingShown = true;
            // Scrolls only if the user was already at the bottom, so reading older messages is not
            // disturbed.
            if (isLastItemVisible()) {
                scrollToBottom();
            }
        }
    }

    private void clearInputtingIfReplied() {
        ChatMessage message =
                appFacade.getChatMessageStorage().
                        getLastChatMessageByChatId(singleChat.getChatId());
        // The converser's last stored message being a user message means their typing has ended,
        // so the footer and any pending show are removed.
        if (message != null && message.isUserMessage() && !message.isFromLoginUser()) {
            removeInputtingFooter();
            chatHandler.removeMessages(ChatHandler.WHAT_SHOW_INPUT);
        }
    }

    private void setUnsupportedVisible(boolean supportChat) {
        if (!supportChat) {
            // The stub is inflated and animated only the first time; later calls just toggle
            // visibility.
            if (unsupportedView == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.chat_unsupported_stub);
                unsupportedView = stub.inflate();
                unsupportedView.startAnimation(slideInAnim);
            }
            AppUtils.setVisibilityIfChanged(unsupportedView, View.VISIBLE);
        } else {
            if (unsupportedView != null) {
                AppUtils.setVisibilityIfChanged(unsupportedView, View.GONE);
            }
        }
    }

    private void showApplyFriendDialog(String errMsg) {
        // The dialog shows the server message, and its apply button asks for friendship in this
        // chat.
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(errMsg);
        builder.setPositiveButton(R.string.action_apply_friend, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                applyFriend(singleChat.getChatId());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    protected boolean hasOptionAction() {
        boolean result = false;
        if (singleChat != null) {
            ButtonStatusEnum applyFriendStatus = singleChat.getMobileApplyFriendStatus();
            if (applyFriendStatus == ButtonStatusEnum.ENABLE || applyFriendStatus == ButtonStatusEnum.DISABLE) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds a local system message for display only; it is added to the adapter, not to storage.
     */
    private ChatMessage createSysMessage(String chatId,String content) {
        ChatMessage message = new ChatMessage();
        message.setChatId(chatId);
        message.setTime(System.currentTimeMillis());
        ChatMsgSys chatMsgSys = new ChatMsgSys();
        chatMsgSys.setContent(content);
        message.setChatMsgItem(chatMsgSys);

        return message;
    }

    private ChatMessage createKnockMessage(NearbySingleChat chat, NearbyUser converser, NearbyUser loginUser) {
        // When this user started the chat, the converser's knock question is shown and marked as
        // not from the login user; otherwise the login user's question is marked as theirs. The
        // local id is the current time in milliseconds.
        boolean startedByLoginUser = org.apache.commons.lang.BooleanUtils.isTrue(chat.getStartedByLoginUser());
        ChatMessage message = new ChatMessage();
        if (chat.getNearbyConverser() != null) {
            message.setUser(new ScopedUser(chat.getNearbyConverser().getId(),
                    chat.getConverserAvatar(), null, true));
        }
        message.setChatId(chat.getChatId());
        message.setTime(System.currentTimeMillis());
        message.setFromLoginUser(!startedByLoginUser);
        message.setLocalId(System.currentTimeMillis() + "");
        ChatMsgText chatMsgText = new ChatMsgText();
        chatMsgText.setContent(startedByLoginUser ? converser.getKnockQuestion() :
                loginUser.getKnockQuestion());
        message.setChatMsgItem(chatMsgText);

        return message;
    }

    public void clickOnMorphPan(View v) {
        // A visible triangle means the identity is not fixed yet, so the pan opens. Otherwise a
        // dialog names the identity already used here.
        if (triangleView.getVisibility() == View.VISIBLE) {
            bottomPanController.clickOnMorphPan(v);
        } else if (loginUser != null && loginUser.getId() != null) {
            // 如果实名过
            // 如果你已经匿名过一次，头像需要用户自己保持一致
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
                    displayMetrics,
                    new EventBus());
            String senderName = getString(R.string.label_publish_secret);
            // Starts from the publish label, switches to the anonymous-owner label for a group
            // owner with the unknown avatar, and is replaced by the real name for a non-anonymous
            // user.
            if (singleChat instanceof GroupSingleChat) {
                String chatId = ((GroupSingleChat) singleChat).getGroupChatId();
                GroupChat groupChat = (GroupChat) appFacade.getChatStorage().getChatById(chatId);
                if (groupChat != null && groupChat.isOwner()) {
                    if (AvatarUtils.isUnknownAvatar(loginUser.getAvatar())) {
                        senderName = getString(R.string.anonymous_group_owner);
                    }
                }
            }

            if (!loginUser.isAnonymous()) {
                senderName = loginUser.getName();
            }

            String message = getString(R.string.dialog_message_warning_can_not_change_avatar_in_single_chat, loginUser.isAnonymous() ? senderName : loginUser.getName());
            builder.setMessage(message).setNeutralButton(R.string.default_negative_button_text_only, null);
            builder.show();
        } else if (scopedUser != null && scopedUser.getId() != null) {
            // 如果你已经匿名过一次，头像需要用户自己保持一致
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
                    displayMetrics,
                    new EventBus());
            String message = getString(R.string.dialog_message_warning_can_not_change_avatar_in_single_chat, scopedUser.isAnonymous() ? "花名" : scopedUser.getName());
            builder.setMessage(message).setNeutralButton(R.string.default_negative_button_text_only, null);
            builder.show();
        }
    }

    @Override
    protected ScopedUser getCurrentUser() {
        // Falls back to the scoped user from the intent when the base class has none.
        ScopedUser user = super.getCurrentUser();
        return user == null ? scopedUser : user;
    }

    @Override
    public boolean onOwnerClicked(String url) {
        // Returning true accepts the switch in the pan.
        setSenderRole(SenderRole.GROUP_OWNER);
        loadAvatar(url);
        return true;
    }

    @Override
    public boolean onAnonymousClicked(String url) {
        setSenderRole(SenderRole.ANONYMOUS_USER);
        loadAvatar(url);
        return true;
    }

    @Override
    public boolean onNamedUserClicked(NamedUser namedUser) {
        // Without a named user the profile settings screen opens and false keeps the current role.
        if (namedUser == null) {
            Intent intent = new Intent(this, SetUserInfoActivity.class);
            startActivity(intent);
            //圈队用户未设置花名,显示花名没设置,不切换用户
            return false;
        } else {
            setSenderRole(SenderRole.NAMED_USER);
            loadAvatar(namedUser.getAvatar());
            return true;
        }
    }

    /**
     * The role is cached per group chat id when a group chat is known, and also saved as the
     * current role for later chats.
     */
    private void setSenderRole(SenderRole role) {
        // The morph pan is updated before the role is cached and saved, and the hint is refreshed
        // last.
        senderRole = role;
        bottomPanController.getMorphPan().setSenderRole(senderRole);
        if (groupChat != null) {
            senderRoleStore.cacheSenderRole(groupChat.getChatId(), role);
        }
        BottomPanMorphController.saveCurrentSenderRole(senderRole);
        updateInputHint();
    }


    private void updateInputHint(){
        // The profile is read on every call, so a named user set in the meantime is picked up.
        NamedUser namedUser = AppFacade.instance().getUserService().getUserSettings().getProfile().getNamedUser();
        if ((senderRole == SenderRole.NAMED_USER) && namedUser != null) {
            editText.setHint(namedUser.getName() + "发言");
        } else if (senderRole == SenderRole.ANONYMOUS_USER) {
            editText.setHint("发言");
        } else if (senderRole == SenderRole.GROUP_OWNER) {
            editText.setHint("群主发言");
        }
    }

    @Override
    void showOrgRequiredDialog() {
        // Built once. It is shown only when not already showing and while the activity is not
        // finishing.
        if (organizationDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
            builder.setMessage(getString(R.string.dialog_msg_organzation_null));
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_org_null_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //如果有圈圈，就跳入圈圈信息界面，否则跳入设置界面
                    if (userService.getMyOrganizationV2() != null) {
                        AppFacade.instance().getPreferencesHelper().savePrivate(false, "first_organization_need_validation_reddot");
                        OrgDetailActivity.start(SingleChatActivity.this);
                    } else {
                        SetOrgActivity.launch(SingleChatActivity.this, false);
                    }
                }
            });
            organizationDialog = builder.create();
        }
        if (!organizationDialog.isShowing() && !isFinishing()) {
            organizationDialog.show();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 当不滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚动到顶部
            if (listView.getFirstVisiblePosition() == 0 && hasMoreHistory
                    && getMessageAdapter().getCount() < Integer.MAX_VALUE) {
                // If the spinner is hidden it is shown and history is requested after 100 ms; if
                // it is already shown it is hidden instead. No spinner exists once all history is
                // loaded.
                if (loadingView != null && !loadingView.isShown()) {
                    ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatSyncManager.loadHistoryMessages(singleChat.getChatId());
                        }
                    }, 100);
                    AppUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);
                } else {
                    AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
                }
            }
        }
    }

    /**
     * Returns the pixel top of the first message row when the list is at its very top with the
     * header on screen, else the top of the first visible child. Example: header visible, first
     * message row top 80 gives 80.
     */
    private int getHistoryScrollOffset() {
        int offset;
        if (listView.getFirstVisiblePosition() == 0 && listView.getChildCount() > listView.getHeaderViewsCount() ) {
            offset = listView.getChildAt(listView.getHeaderViewsCount()).getTop();
        } else {
            offset = listView.getChildAt(0).getTop();
        }
        return offset;
    }
}
