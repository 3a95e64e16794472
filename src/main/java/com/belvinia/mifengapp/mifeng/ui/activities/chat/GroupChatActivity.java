/*
 * Runs the screen for one group chat on top of BaseChatActivity. onCreate looks up the GroupChat
 * for the "chatId" extra before the base class starts, and initChatState then picks a sender role,
 * adds list headers, registers three observers and calls loadChatData. Results from
 * chatSyncManager, chat storage and network events come back through chatObserver, storageObserver
 * and networkObserver, which update the message adapter, the banners and the title, and may
 * replace groupChat with a fresh copy from storage. The sender role (owner, anonymous or named
 * user) is kept in the morph pan, in ChatGroupHandler's per-chat cache and in getChatParams. The
 * observers are removed again in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.NetworkNotifier;
import com.belvinia.mifengapp.mifeng.network.EventObserver;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatMoreUnreadMessageBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupChatTitleView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.TipQueueController;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.GuidePopupWindow;
import com.belvinia.mifengapp.servermodels.status.GroupChatBanType;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The Group Chat UI
 */
public class GroupChatActivity extends BaseChatActivity implements BottomPanMorphController.MorphCallback {

    /**
     * Spinner header shown while older messages load. Whether it is showing also decides, in
     * onScrollStateChanged, if a new history request may start.
     */
    private View loadingView;
    private View tipsView;

    /**
     * Reassigned from chat storage when the detail loads and on storage change notices, so
     * callbacks always read the latest copy through this field.
     */
    private GroupChat groupChat;
    private ChatMoreUnreadMessageBar moreUnreadBar;
    /**
     * Identity used for outgoing messages and sent by name in getChatParams. initChatState sets it
     * to a non-null value before anything can send.
     */
    private SenderRole senderRole;
    /**
     * Built on first use in showOrgRequiredDialog and reused afterwards.
     */
    private AlertDialog organizationDialog;
    private ChatGroupHandler senderRoleStore;

    /**
     * Starts true. The history callback's isLast flag and an empty cached message list after a
     * detail load can both turn it false, which stops loading at the top of the list.
     */
    private boolean hasMoreHistory = true;
    private GroupChatTitleView titleView;

    /**
     * Queue of tips over chatLayerText. likeBanner and summonsBanner are reused items whose text
     * is changed before each display.
     */
    private TipQueueController bannerAdapter;
    private TipQueueController.TipItem likeBanner;
    private TipQueueController.TipItem summonsBanner;
    /**
     * Set only in initChatState, so every later count change in the title is shown against the
     * count at opening.
     */
    private int memberCountSnapshot;

    /**
     * Stores the id under "chatId", the key onCreate reads back.
     */
    public static Intent createIntent(Context context, String chatId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        return intent;
    }

    /**
     * Uses request code 24, the same value clickOnAvatar passes and onOtherResult checks.
     */
    public static void start(Activity activity, String chatId) {
        activity.startActivityForResult(createIntent(activity, chatId), 24);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // groupChat is assigned before super.onCreate, so it is non-null for any of this class's
        // overrides that run during base creation.
        String chatId = getIntent().getStringExtra("chatId");

        // restore chat id for extras

        if (AppFacade.instance().getChatStorage().getChatById(chatId) != null) {

            groupChat = (GroupChat) AppFacade.instance().getChatStorage().getChatById(chatId);

        } else {
            // When storage has no such chat, a GroupChat holding only the id is used.
            // refreshChatData then skips the cached messages and relies on loadChatData.
            groupChat = new GroupChat(chatId);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initChatState(Bundle savedInstanceState) {
        findViews();

        // Kept for storageObserver's showCountChange comparison.
        memberCountSnapshot = groupChat.getMemberCount();
        setupTitleView();

        // Role resolution: a cached NAMED_USER is discarded when the profile has no named user,
        // and a missing role falls back to GROUP_OWNER for owners and ANONYMOUS_USER otherwise.
        // For example, a member who last spoke by name but now has no named user starts as
        // ANONYMOUS_USER.
        senderRoleStore = HandlerRegistry.getInstance().getChatGroupHandler();

        SenderRole cachedRole = senderRoleStore.getCachedSenderRole(groupChat.getChatId());

        if (cachedRole == SenderRole.NAMED_USER
                && UserSettingsHelper.getInstance().getProfile().getNamedUser() == null) {
            cachedRole = null;
        }

        if (cachedRole == null) {
            if (groupChat.isOwner()) {
                cachedRole = SenderRole.GROUP_OWNER;
            } else {
                cachedRole = SenderRole.ANONYMOUS_USER;
            }
        }

        senderRole = cachedRole;

        // Routes onOwnerClicked, onAnonymousClicked and onNamedUserClicked from the morph pan to
        // this activity.
        bottomPanController.getMorphPan().setCallback(this);

        //Init loading page
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loading header is added before the tips header. getScrollOffset and the history
        // reposition both offset by getHeaderViewsCount, so changing the headers shifts those
        // positions.
        View loadingHeader = inflater.inflate(R.layout.chat_list_loading_header, listView, false);
        loadingView = loadingHeader.findViewById(R.id.loading);
        AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
        listView.addHeaderView(loadingHeader);

        inflater = LayoutInflater.from(this);
        View tipsHeader = inflater.inflate(R.layout.group_chat_tips_header, listView, false);
        tipsView = tipsHeader.findViewById(R.id.tips);
        AppUtils.setVisibilityIfChanged(tipsView, View.GONE);
        listView.addHeaderView(tipsHeader);

        // UI init
        registerObservers();
        refreshChatData();

        bannerAdapter = new TipQueueController(this, chatLayerText);
        likeBanner = new TipQueueController.TipItem(R.drawable.ic_chat_like);
        summonsBanner = new TipQueueController.TipItem();

        // Applies avatar, input hint, morph pan contents and ban state once the privilege check
        // returns.
        loadUserProfile();

        // The guide runs after 500 ms and not if the activity is already finishing.
        // showGuideTooltip then updates the same storage flag checked here.
        if (appFacade.getCommonStorage().isGuideGroupChatAvatar()) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showGuideTooltip(3);
                    }
                }
            }, 500);
        }
    }

    private void findViews() {
        moreUnreadBar = (ChatMoreUnreadMessageBar) findViewById(R.id.unread_messages_bar);
    }

    protected boolean isTitleLocked() {
        return false;
    }

    /**
     * With a stored chat, shows the cached messages, scrolls to the bottom and marks as read the
     * newest STATUS_NORMAL message, found by scanning backwards. For example, statuses [normal m1,
     * normal m2, other m3] mark m2. A server load always follows.
     */
    private void refreshChatData() {
        if (appFacade.getChatStorage().getChatById(groupChat.getChatId()) != null) {

            groupChat = (GroupChat) appFacade.getChatStorage().getChatById(groupChat.getChatId());
            refreshTitle();

            List<ChatMessage> statusMessageList = chatSyncManager.getChatMessages(groupChat.getChatId(), true);
            getMessageAdapter().setMessages(statusMessageList);
            scrollToBottom();

            for (int i = statusMessageList.size() - 1; i >= 0; i--) {
                if (statusMessageList.get(i).getStatus() == ChatMessage.STATUS_NORMAL) {
                    appFacade.getChatStorage().updateMaxAsReadId(groupChat.getChatId(), statusMessageList.get(i).getMsgId());
                    break;
                }
            }
        }

        loadChatData();

        // The unread count is taken now, but the bar update waits 100 ms on the main thread so the
        // visible positions updateLikeBanner reads reflect the messages just set.
        final long likeCount = chatSyncManager.getUnreadCountOf(groupChat.getChatId());
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                updateLikeBanner(likeCount);
            }
        }, 100);
    }

    /**
     * The title view calls refreshTitle when it reports completion. Its home view leaves through
     * finishOnBack.
     */
    private void setupTitleView() {
        titleView = new GroupChatTitleView(this, groupChat.getName(), groupChat.getMemberCount(),
            new GroupChatTitleView.CompleteListener() {
                @Override
                public void onComplete() {
                    refreshTitle();
                }
            });

        titleView.getHomeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnBack();
            }
        });

        getActionBar().setCustomView(titleView);
    }

    private void refreshTitle() {
        titleView.setTitleAndCount(groupChat.getName(), groupChat.getMemberCount());
    }

    /**
     * Both setTitle overloads do nothing, so a title set through the standard API cannot replace
     * the custom title view.
     */
    @Deprecated
    @Override
    public void setTitle(int resId) {
    }

    @Deprecated
    @Override
    public void setTitle(CharSequence title) {
    }

    /**
     * The message is read from the view's tag. Taps on the user's own avatar do nothing. Others
     * open the member's profile with request code 24, handled in onOtherResult.
     */
    @Override
    public void clickOnAvatar(View view) {
        ChatMessage message = (ChatMessage) view.getTag();
        if (!message.isFromLoginUser()) {

            FriendInfoActivity.startForGroupChat(this, 24,
                    getChatBase().getChatId(), message, isOwner());
        }
    }

    /**
     * A "CHAT_MESSAGE" extra returned to request 24 is treated as the removed member. The member
     * count drops by one on the in-memory groupChat only, and a local KICKED status message
     * stamped with the current time is appended to the adapter.
     */
    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        super.onOtherResult(requestCode, data);
        if (requestCode == 24) {

            ChatMessage msg = (ChatMessage) data.getSerializableExtra("CHAT_MESSAGE");
            if (msg != null) {
                ScopedUser kickedMember = msg.getUser();
                groupChat.setMemberCount(groupChat.getMemberCount() - 1);
                ChatMsgGroupMember membersItem = new ChatMsgGroupMember();
                membersItem.setMemberAvatar(kickedMember.getAvatar());
                membersItem.setMemberId(kickedMember.getId());
                membersItem.setStatus(GroupMemberStatus.parseGroupMemberStatus("KICKED"));
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setChatId(groupChat.getChatId());
                chatMessage.setTime(System.currentTimeMillis());
                chatMessage.setChatMsgItem(membersItem);
                getMessageAdapter().addMessage(chatMessage);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Redraws every row on return, so message data changed while paused is shown.
        super.onResume();
        getMessageAdapter().notifyDataSetChanged();
    }

    private void registerObservers() {
        chatSyncManager.addObserver(chatObserver);
        NetworkNotifier.getInstance().addObserver(networkObserver);
        appFacade.getChatStorage().registerObserver(storageObserver);
    }

    /**
     * Mirrors registerObservers call for call. onDestroy runs it before the base teardown so no
     * callback reaches a destroyed screen.
     */
    private void unregisterObservers() {
        chatSyncManager.deleteObserver(chatObserver);
        NetworkNotifier.getInstance().deleteObserver(networkObserver);
        appFacade.getChatStorage().unregisterObserver(storageObserver);
    }

    @Override
    protected void onDestroy() {
        unregisterObservers();
        super.onDestroy();
    }

    @Override
    protected boolean isPhotoEnabled() {
        return true;
    }

    @Override
    protected ChatBase getChatBase() {
        return groupChat;
    }

    /**
     * Built once and shown only if not already visible. The positive button, labelled cancel, just
     * dismisses. The negative button opens OrgDetailActivity (clearing the organization red-dot
     * preference) when the user has an organization, otherwise SetOrgActivity.
     */
    @Override
    void showOrgRequiredDialog() {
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


                    if (userService.getMyOrganizationV2() != null) {
                        AppFacade.instance().getPreferencesHelper().savePrivate(false, "first_organization_need_validation_reddot");
                        OrgDetailActivity.start(GroupChatActivity.this);
                    } else
                        SetOrgActivity.launch(GroupChatActivity.this, false);


                }
            });

            organizationDialog = builder.create();
        }

        if (!organizationDialog.isShowing()) {
            organizationDialog.show();
        }
    }

    /**
     * Closes the bottom pans first. Owners get the owner info screen for a result, members the
     * plain info screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_info: // 详情
                bottomPanController.clearPans();

                if (groupChat.isOwner()) {
                    GroupChatInfoOwnerActivity.startForResult(this, groupChat.getChatId());
                } else {
                    GroupChatInfoMemberActivity.start(this, groupChat.getChatId());
                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * For example {"chatId": id, "senderRole": "ANONYMOUS_USER"}. senderRole.name() requires
     * senderRole to be non-null.
     */
    @Override
    protected Map<String, Object> getChatParams() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("chatId", groupChat.getChatId());
        params.put("senderRole", senderRole.name());

        return params;
    }

    /**
     * Reloads after each send so the sent message and any replies come back through
     * onLoadChatNewMessage.
     */
    @Override
    protected void onMessageSent() {
        loadChatData();
    }

    /**
     * Returning true accepts the switch. Owner and anonymous choices always succeed.
     */
    @Override
    public boolean onOwnerClicked(String avatarUrl) {
        setSenderRole(SenderRole.GROUP_OWNER);
        loadAvatar(avatarUrl);
        return true;
    }

    @Override
    public boolean onAnonymousClicked(String avatarUrl) {
        setSenderRole(SenderRole.ANONYMOUS_USER);
        loadAvatar(avatarUrl);
        return true;
    }

    /**
     * With no named user, the user is sent to SetUserInfoActivity and false is returned, leaving
     * the current role unchanged.
     */
    @Override
    public boolean onNamedUserClicked(NamedUser user) {
        boolean result = true;
        if (user == null) {


            startActivity(new Intent(this, SetUserInfoActivity.class));
            result = false;
        } else {
            setSenderRole(SenderRole.NAMED_USER);
            loadAvatar(user.getAvatar());
            result = true;
        }

        return result;
    }

    /**
     * Keeps the field, the morph pan and the per-chat cache in step. initChatState reads that
     * cache back the next time this chat opens.
     */
    private void setSenderRole(SenderRole newRole) {
        senderRole = newRole;
        bottomPanController.getMorphPan().setSenderRole(senderRole);
        senderRoleStore.cacheSenderRole(groupChat.getChatId(), senderRole);

        updateInputHint();
    }


    /**
     * NAMED_USER with no named user, or any other role, leaves the hint as it was. The named-user
     * hint is built from the user's name.
     */
    private void updateInputHint() {
        NamedUser loadNamedUser = AppFacade.instance().getUserService().getUserSettings().getProfile().getNamedUser();

        if (senderRole == SenderRole.NAMED_USER && loadNamedUser != null) {
            editText.setHint(loadNamedUser.getName() + "发言");
        } else if (senderRole == SenderRole.ANONYMOUS_USER) {
            editText.setHint("当前为花名发言");
        } else if (senderRole == SenderRole.GROUP_OWNER) {
            editText.setHint("当前为群主发言");
        }

    }

    private void hideTips() {
            tipsView.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever fixedHeader holds with one warning bar. A tap anywhere on the header hides
     * it until the next call.
     */
    private void showWarningBar(String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View warningBar = inflater.inflate(R.layout.chat_item_from_header_alert, fixedHeader, false);
        fixedHeader.removeAllViews();
        fixedHeader.addView(warningBar);

        AppUtils.setVisibilityIfChanged(fixedHeader, View.VISIBLE);

        TextView textView = (TextView) warningBar.findViewById(R.id.text);
        textView.setText(message);

        fixedHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setVisibilityIfChanged(fixedHeader, View.GONE);
            }
        });
    }

    @Override
    protected void returnToFeed() {
        // goto main
        NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
    }

    /**
     * The callback picks the anonymous avatar from anonymousUser, falling back to the chat's
     * login-user avatar. It then loads the avatar for the current role and refills the morph pan
     * with all three identities. When a ban type is set, input is disabled, chatPanel is hidden
     * and the hint shows the relative lift time, worded for a member ban versus a whole-group ban.
     * Otherwise both are re-enabled.
     */
    private void loadUserProfile() {


        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {

                String anonymousAvatar;
                if (anonymousUser == null) {
                    anonymousAvatar = groupChat.getLoginUserAvatar();
                } else {

                    anonymousAvatar = anonymousUser.getAvatar();

                }

                if (senderRole == SenderRole.GROUP_OWNER) {
                    loadAvatar(groupChat.getGroupOwnerAvatar());

                } else if (senderRole == SenderRole.ANONYMOUS_USER) {
                    loadAvatar(anonymousAvatar);

                } else if (senderRole == SenderRole.NAMED_USER) {
                    loadAvatar(userProfile.getNamedUser().getAvatar());

                }

                updateInputHint();

                bottomPanController.getMorphPan().update(groupChat.getGroupOwnerAvatar(),
                        R.string.anonymous_group_owner,
                        anonymousAvatar, R.string.anonymous_group_member,
                        userProfile.getNamedUser(),
                        senderRole);


                if (groupChat.getGroupChatBanType() != null) {
                    editText.setEnabled(false);
                    AppUtils.setVisibilityIfChanged(chatPanel, View.GONE);
                    String remaining = AppUtils.formatRelativeTime(groupChat.getGroupBanCancelTime());
                    if (groupChat.getGroupChatBanType() == GroupChatBanType.CHAT_MEMBER_BAN) {
                        editText.setHint("你已被禁言（" + remaining + "解禁)");
                    } else {
                        editText.setHint("本群聊被禁言（" + remaining + "解禁)");
                    }

                } else {
                    AppUtils.setVisibilityIfChanged(chatPanel, View.VISIBLE);
                    editText.setEnabled(true);
                }

            }
        }, false);
    }

    /**
     * Ignored until loginUser is set, which happens when the group chat detail loads.
     */
    public void clickOnMorphPan(View view) {

        if (loginUser == null) {
            return;
        }
        bottomPanController.clickOnMorphPan(view);
    }

    @Override
    protected int getInfoIconRes() {

        if (groupChat.isOwner() && groupChat.isHasNewChatMemberBan()) {
        }
        return R.drawable.qun_icon;
    }

    protected int getExtraFlags() {
        return 0;
    }

    protected boolean isOwner() {
        return groupChat.isOwner();
    }

    /**
     * Jumps to the oldest unread message. For example, with 5 unread and 40 list rows, adapter
     * message 5 is selected and the list moves to position 35. When the count reaches the row
     * count, the list goes to the top. The bar is hidden either way.
     */
    public void clickOnMoreUnreadMessageBar(View view){
        long count = moreUnreadBar.getUnreadCount();
        int listViewCount = listView.getCount();
        if (count < listViewCount) {
            getMessageAdapter().selectMessageAt((int) count);
            listView.setSelection((int)(listViewCount - count));
        } else {
            listView.setSelection(0);
        }

        moreUnreadBar.setVisibility(View.GONE);
    }


    /**
     * The confirm button sends the typed topic with the current time in milliseconds as a string.
     * The server's answer arrives in chatObserver's onSendSummons.
     */
    public void clickOnCallMember(View view){

            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            View v = LayoutInflater.from(this).inflate(R.layout.call_member_dialog, null);
            builder.setView(v);
            final EditText topicEdit = (EditText) v.findViewById(R.id.topic);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chatSyncManager.sendSummons(groupChat.getChatId(), topicEdit.getText().toString(),
                        String.valueOf(System.currentTimeMillis()));
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();

    }


    /**
     * The count is converted to a string for the R.string.call_member_chat_tips format argument.
     */
    private void showSummonsTips(final int count) {
            summonsBanner.setText(getString(R.string.call_member_chat_tips, count + ""));
            bannerAdapter.display(summonsBanner);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Only when scrolling stops at the top with more history pending. The request is delayed 100
     * ms and skipped if loadingView is already shown. Because loadingView is made visible right
     * after, repeated stops at the top make no new request until the history callback hides it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView.getFirstVisiblePosition() == 0 && hasMoreHistory) {
                //Load more history message, if has more and reach list top
                if (getMessageAdapter().getCount() < Integer.MAX_VALUE) {
                    if (!loadingView.isShown()) {
                        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatSyncManager.loadHistoryMessages(groupChat.getChatId());
                            }
                        }, 100);
                    }

                    AppUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);

                }
            }
        }

    }

    /**
     * Pixel top of the first message row, skipping headers when the list sits at position 0 and a
     * message row is laid out. Otherwise it is the top of the first child. The history callback
     * captures it to restore the view after older messages are prepended.
     */
    private int getScrollOffset() {
        int scrollBy;
        if (listView.getFirstVisiblePosition() == 0
                && listView.getChildCount()>listView.getHeaderViewsCount()) {
            scrollBy = listView.getChildAt(listView.getHeaderViewsCount()).getTop();
        } else {
            scrollBy = listView.getChildAt(0).getTop();
        }
        return scrollBy;
    }

    /**
     * Positions are shifted by the header count. For example, with 2 headers, first visible 12 and
     * last visible 20, firstPos is 10 and the span is 10, so a count of 15 shows the bar and 8
     * does not. This method never hides the bar.
     */
    private void updateLikeBanner(long likeCount) {
        int lastPos = listView.getLastVisiblePosition();
        int firstPos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

        //如果不在第一页，并且未看点赞超过一屏，则显示未读
        if (firstPos > 0 && likeCount > lastPos - firstPos) {
            moreUnreadBar.showUnreadCount(likeCount);
        }
    }

    /**
     * Until onLoadGroupChatDetail sets loginUser, every load fetches the full detail. After that,
     * only new messages are requested.
     */
    private void loadChatData() {
        if (loginUser == null) {
            chatSyncManager.loadChatDetail(groupChat.getChatId());
        } else {
            chatSyncManager.loadNewMessages(groupChat.getChatId(), false, null);
        }
    }

    /* handlers */

    private ChatObserver chatObserver = new ChatObserver() {

        @Override
        protected void onReceivedMsg(String chatId) {
            if (chatId.equals(getChatBase().getChatId())) {
                loadChatData();
            }
        }

        @Override
        protected void onReceivedMessageLiked(String chatId, String msgId, long likeCount) {
            if (chatId.equals(getChatBase().getChatId())) {
                getMessageAdapter().notifyDataSetChanged();
            }
        }

        /**
         * 可能需要更新点赞+n tip
         * */
        @Override
        protected void onReceivedMessageLikeCount(String chatId, long likeCount) {
            if (chatId.equals(getChatBase().getChatId())) {
                updateLikeCount(likeCount);
            }
        }

        // Counts of zero or less show nothing. For example, 3 displays " +3" with the like icon.
        private void updateLikeCount(long newCount) {
            if (newCount > 0) {
                likeBanner.setText(" +" + newCount);
                bannerAdapter.display(likeBanner);
            }
        }

        // Status 0 means success, and a returned summons message scrolls the list down. Codes -1
        // and 999 produce no toast. Every other failure toasts the server's error text.
        @Override
        protected void onSendSummons(BaseResponse response) {
            if (response.getStatusCode() == 0) {
                if (response.getData() != null && response.getData() instanceof  ChatMessage) {
                    ChatMessage msg = (ChatMessage) response.getData();
                    if (msg.isSummons()) {
                        scrollToBottom();
                    }
                }
            } else if (response.getStatusCode() != -1 && response.getStatusCode() != 999) {
                contextHelper.showToast(response.getErrMsg(), Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onReceivedSummons(String chatId, int count) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                showSummonsTips(count);
            }
        }


        @Override
        protected void onLoadLikesSuc(String chatId) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                getMessageAdapter().notifyDataSetChanged();
            }
        }

        // Setting loginUser and anonymousUser here switches later loadChatData calls to
        // new-message loading. The chat is re-read from storage, given the new transfiguration
        // quota and written back before being marked viewed. An empty cached message list turns
        // off history loading. An optional warning bar and message dialog follow.
        @Override
        protected void onLoadGroupChatDetail(GroupChatDetailData detailData) {
            if (detailData == null || !StringUtils.equals(detailData.getChatId(), groupChat.getChatId())) {
                return;
            }

            loginUser = detailData.getLoginUser();
            anonymousUser = detailData.getAnonymousUser();
            groupChat = (GroupChat)appFacade.getChatStorage().getChatById(groupChat.getChatId());
            groupChat.setTransfigurationQuota(detailData.getTransfigurationQuota());  // refresh
            appFacade.getChatStorage().updateChat(groupChat);

            chatSyncManager.onChatViewed(detailData.getChatId());

            long count = chatSyncManager.getUnreadCountOf(groupChat.getChatId());
            updateLikeBanner(count);
            scrollToBottom();

            // update like count
            updateLikeCount(detailData.getNewLikeCount());

            hasMoreHistory = !AppUtils.isNullOrEmpty(chatSyncManager.getChatMessages(groupChat.getChatId(), true));
            hideTips();

            if (detailData.isShowBar()) {
                showWarningBar(detailData.getWarningMessage());
            }

            String msg = detailData.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                showMessageDialog(msg);
            }
        }

        // A deleted group removes its session and finishes with RESULT_OK plus an "errMsg" extra
        // for the caller. Other errors only toast a non-blank description.
        @Override
        protected void onLoadChatDetailFailed(String chatId, int errCode, String errDesc) {
            if (StringUtils.equals(chatId, groupChat.getChatId())) {
                if (errCode == MobileErrorCode.GROUP_CHAT_DELETED.getCode()) { //群聊被解散
                    appFacade.getChatSessionStorage().removeChatSessionById(groupChat.getChatId());


                    Intent data = new Intent();
                    data.putExtra("errMsg", errDesc);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    if (StringUtils.isNotBlank(errDesc)) {
                        contextHelper.showToast(errDesc, Toast.LENGTH_LONG);
                    }
                }

            }
        }

        // The offset is captured before the adapter refresh changes the rows. After 100 ms the
        // loading header is hidden, the list is placed at index plus the header count minus one
        // (index 20 with 2 headers gives 21), and it is scrolled by the saved offset.
        @Override
        protected void onLoadGroupChatHistoryMessages(boolean status, String chatId,
                                                      final int index, boolean isLast) {

            if (status && StringUtils.equals(chatId, groupChat.getChatId())) {
                final int scrollBy = getScrollOffset();
                getMessageAdapter().notifyDataSetChanged();

                ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
                        listView.setSelection(index + listView.getHeaderViewsCount() - 1);
                        listView.smoothScrollBy(scrollBy, 100);
                    }
                }, 100);

                hasMoreHistory = !isLast;
                hideTips();
            }

        }

        // When new messages arrive while the bottom is off screen, the unread bar gets its current
        // count plus the new ones, for example 4 + 3 = 7. The adapter is reloaded from message
        // storage in every matching call.
        @Override
        protected void onLoadChatNewMessage(String chatId, final int newMsgCount) {

            if (StringUtils.equals(chatId, groupChat.getChatId())) {

                if (newMsgCount>0) {
                    if (!GroupChatActivity.this.isLastItemVisible()) {
                        updateLikeBanner(moreUnreadBar.getUnreadCount()+newMsgCount);
                    }
                    refreshMessages(appFacade.getChatMessageStorage().getChatMessagesByChatId(groupChat.getChatId()));
                }

                getMessageAdapter().setMessages(appFacade.getChatMessageStorage().getChatMessagesByChatId(groupChat.getChatId()));
            }
        }

    };

    /**
     * Reloads on each network event, so changes missed while offline are fetched again.
     */
    private EventObserver networkObserver = new EventObserver() {
        @Override
        protected void onEvent() {
            loadChatData();
        }
    };

    /**
     * Acts only for an authenticated user and this chat's id. A quit or dismissed status closes
     * the screen. A transferred chat switches to the anonymous role and clears the flag on the
     * in-memory copy. The title, profile-derived ban state, menu and member count change are then
     * refreshed.
     */
    private BaseStorage.DataChangeObserver storageObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            if (userService.isAuthenticated() && StringUtils.equals(groupChat.getChatId(), data.getId())) {
                groupChat = (GroupChat)appFacade.getChatStorage().getChatById(groupChat.getChatId());

                if (GroupMemberStatus.QUITED == groupChat.getStatus() || GroupMemberStatus.DISMISSED == groupChat.getStatus()) {
                    finish();
                } else {

                    if (groupChat.isTransferGroupChat()) {
                        setSenderRole(SenderRole.ANONYMOUS_USER);
                        groupChat.setTransferGroupChat(false);
                    }

                    refreshTitle();
                    loadUserProfile();
                    invalidateOptionsMenu();
                    titleView.showCountChange(memberCountSnapshot, groupChat.getMemberCount());
                }
            }
        }
    };

    /**
     * The popup is anchored to avatarView with a 120, 120 offset. Afterwards
     * setGuideGroupChatAvatar updates the flag that initChatState's isGuideGroupChatAvatar check
     * reads.
     */
    private void showGuideTooltip(int type) {
        new GuidePopupWindow(this)
                .setGuideType(type)
                .showAtLocation(avatarView, Gravity.CENTER, 120, 120);

        appFacade.getCommonStorage().setGuideGroupChatAvatar();
    }
}
