/*
 * Shows group chats as one pager tab per chat type and handles joining, creating and first-time
 * guidance for them. Launch extras decide the mode: a single-type screen with one tab, or a
 * multi-tab screen built from the user's organization and joined circles, with a fallback tab when
 * neither exists. Joining runs through onGroupChatSelected, which checks circle, gender and
 * password limits, and then joinGroupChat, whose outcome arrives asynchronously through
 * groupChatObserver. That observer is only registered between onResume and onPause. A preference
 * listener and an event bus subscription live from onCreate to onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.GroupQuotaTask;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecentCircles;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleRecent;
import com.belvinia.mifengapp.mifeng.models.observers.GroupChatObserver;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.GroupChatCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.UserProfileActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.GroupChatCallback;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.GroupChatPagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.guideview.components.GuideImageItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleListItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.CustomTabPageIndicator;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.PasswordDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.ProgressingDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.guoqi.highlightview.Guide;
import com.guoqi.highlightview.GuideBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements GroupChatCallback, whose onGroupChatSelected is the entry point for joining a chat
 * picked in a tab.
 */
public class GroupChatSquareActivity extends BaseMimiActivity implements GroupChatCallback {
    /**
     * Assigned in setupTabs from the launch extra, and read later by onCreateOptionsMenu,
     * onMenuItemClick and clickOnMine, so setupTabs must run in onCreate before the menu is built.
     */
    public GroupChatType chatType;

    /**
     * Taken from the HandlerRegistry singleton in onCreate; it performs joins, receives observer
     * registration and clears the join route when the progress dialog closes.
     */
    private ChatGroupHandler groupChatRepository;
    /**
     * Filled only by bindTitleView; when it stays null, showTitleGuide shows nothing and the guide
     * chain ends at the menu step.
     */
    private TextView titleView;
    private MFSmartTabLayout tabLayout;

    /**
     * Created lazily by getProgressDialog and reused for every join attempt, so its dismiss
     * listener is attached only once.
     */
    private ProgressingDialog progressDialog;
    /**
     * Its visibility is first set from the own_group_chat_visible extra, then may be overridden by
     * the mode checks in setupTabs.
     */
    private LinearLayout findMoreLayout;

    //向导
    private Guide guideView;

    // 圈子分类标签
    private ViewPager viewPager;
    /**
     * Hidden when exactly one tab exists, because a tab strip with a single entry carries no
     * choice.
     */
    private LinearLayout indicatorLayout;

    /**
     * "SingleGroupChatType" selects single-tab mode and direct group creation. Any other value,
     * including null from startWithOwnVisible or "ManyGroupChatType" from clickOnMine, selects the
     * multi-tab path.
     */
    private String uiType;

    private GroupChatPagerAdapter pagerAdapter;

    /**
     * Kept in a field so the same listener instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Uses request code 25. The own_group_chat_visible extra is not set, so in multi-tab mode
     * setupTabs hides the find-more layout.
     */
    public static void start(Activity activity, GroupChatType chatType, String uiType) {
        Intent intent = new Intent(activity, GroupChatSquareActivity.class);
        intent.putExtra("group_chat_type", chatType);
        intent.putExtra("groupchat_ui_type", uiType);
        activity.startActivityForResult(intent, 25);
    }

    /**
     * Only the title view is kept; it becomes the target of the last guide step in showTitleGuide.
     */
    public void bindTitleView(TextView titleView,LinearLayout customServiceView){
        this.titleView = titleView;
    }

    /**
     * Always uses the FRIEND type and sets no UI type, so the screen opens in multi-tab mode.
     * Because the own_group_chat_visible extra is present, setupTabs does not force the find-more
     * layout hidden.
     */
    public static void startWithOwnVisible(Activity activity, boolean visible) {
        Intent intent = new Intent(activity, GroupChatSquareActivity.class);
        intent.putExtra("group_chat_type", GroupChatType.FRIEND);
        intent.putExtra("own_group_chat_visible", visible);
        activity.startActivityForResult(intent, 25);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_square);
        // The listener only reacts to the "user_settings" key and then rewrites the second tab's
        // title through refreshTabTitle.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("user_settings".equals(key)) {
                    refreshTabTitle();
                }
            }
        };

        groupChatRepository = HandlerRegistry.getInstance().getChatGroupHandler();
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceListener);
        EventBusHelper.register(this);

        // Read before setupTabs because both the tab list and the find-more visibility depend on
        // it.
        uiType = getIntent().getStringExtra("groupchat_ui_type");
        // A missing own_group_chat_visible extra defaults to true here, but in multi-tab mode
        // setupTabs then hides the layout anyway because it checks whether the extra exists.
        setupTabs((GroupChatType) getIntent().getSerializableExtra("group_chat_type"),
                getIntent().getBooleanExtra("own_group_chat_visible", true),uiType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means join results that arrive while the
        // screen is paused are not handled by this screen.
        groupChatRepository.addObserver(groupChatObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        groupChatRepository.deleteObserver(groupChatObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Types are compared by id, so any type sharing SAME_CITY's id gets no create action.
        if (!chatType.getId().equals(GroupChatType.SAME_CITY.getId())) {
            addActionBarAction("menuCreateGroupChat", 0, createGroupChatLabel());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        if ("menuCreateGroupChat".equals(item.getKey())) {
            EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.CREATE_GROUP_CHAT_IN_SQUARE);
            // A user who may not create group chats only sees a toast. Otherwise single-type mode
            // creates a chat for the current type directly, and multi-tab mode first opens the
            // circle picker with a forced refresh.
            if (!userService.canCreateGroupChat()) {
                contextHelper.showToast(R.string.error_create_group_chat, Toast.LENGTH_SHORT);
            } else {
                if ("SingleGroupChatType".equals(uiType)) {
                    ChatGroupHandler.startCreateGroupChat(this, chatType);
                } else {
                    openGroupChatCircle(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; skipping either call would leave this
        // destroyed activity reachable from the preferences helper or the event bus.
        preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        EventBusHelper.unregister(this);
    }

    private SpannableString createGroupChatLabel() {
        // The cast relies on AppUtils.colorText returning a SpannableString for this label.
        return (SpannableString) AppUtils.colorText(getString(R.string.action_create_group_chat), getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Example: a profile whose organization has a circle name and that has joined two circles
     * yields three tabs (organization first, then the circles in profile order). That gives an
     * offscreen limit of 3, a visible indicator and the square title. With no profile and no
     * circles, only the ORGANIZATION fallback tab remains, and the title becomes its display name.
     */
    private void setupTabs(GroupChatType chatType, boolean findMoreVisible, String uiType) {
        this.chatType = chatType;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (MFSmartTabLayout) findViewById(R.id.indicator);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        findMoreLayout = (LinearLayout) findViewById(R.id.find_more_layout);
        AppUtils.setVisibilityIfChanged(findMoreLayout, (findMoreVisible ? View.VISIBLE : View.GONE));
        List<GroupChatType> groupTypes = new ArrayList<>();
        UserProfile profile = UserSettingsHelper.getInstance().getProfile();
        // Single-type mode shows exactly the launch type and always shows the find-more layout,
        // whatever the extra said.
        if ("SingleGroupChatType".equals(uiType)) {
            groupTypes.add(chatType);
            findMoreLayout.setVisibility(View.VISIBLE);
        } else {
            // Only startWithOwnVisible sets this extra, so screens opened through start in
            // multi-tab mode lose the find-more layout.
            if (!getIntent().hasExtra("own_group_chat_visible")) {
                findMoreLayout.setVisibility(View.GONE);
            }
            // The organization tab is added only when the organization has a circle name. It takes
            // the organization's id and name and is marked as an ORGANIZATION circle so its page
            // can tell it apart from joined circles.
            if (profile != null && profile.getAppOrganizationV2() != null && profile.getAppOrganizationV2().getCircleName() != null) {
                OrganizationV2 organization = profile.getAppOrganizationV2();
                GroupChatType org = new GroupChatType(organization.getId(), organization.getName(), 0, 0);
                org.setCircleType(Circle.CircleType.ORGANIZATION);
                org.setCircle(organization);
                groupTypes.add(org);
            }
            if (profile != null && !AppUtils.isNullOrEmpty(profile.getJoinedCircles())) {
                for (Circle circle : profile.getJoinedCircles()) {
                    GroupChatType circleType = new GroupChatType(circle.getId(), circle.getName(), 0, 0);
                    circleType.setCircle(circle);
                    groupTypes.add(circleType);
                }
            }
            // 第一次进入提示
            if (appFacade.getCommonStorage().isFirstEnterGroupChat()) {
                showFirstEnterGuide();
            }
        }

        ArrayList<BaseTab> tabItems = new ArrayList<>();
        // Guarantees at least one tab, so the adapter and the single-tab branch below always have
        // an element at index 0.
        if (groupTypes.size() <= 0) {
            groupTypes.add(GroupChatType.ORGANIZATION);
        }

        // A limit equal to the tab count keeps every page's fragment alive while swiping, so tabs
        // do not reload.
        viewPager.setOffscreenPageLimit(groupTypes.size());
        pagerAdapter = new GroupChatPagerAdapter(userService, getSupportFragmentManager(), viewPager.getId(), groupTypes);
        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < groupTypes.size(); i++) {
            String tabName = groupTypes.get(i).getDisplayName();
            // A tab whose id equals "ORGANIZATION" is labelled with the profile's organization
            // circle name when one exists; every other tab uses its display name.
            String title = (("ORGANIZATION".equals(groupTypes.get(i).getId())
                    && (profile != null && profile.getAppOrganizationV2() !=null
                    && profile.getAppOrganizationV2().getCircleName() != null))
                    ? profile.getAppOrganizationV2().getCircleName()
                    : tabName);
            tabItems.add(new MainTabItem(this, title, false, MainTabItem.MODE_BOLD));
        }

        tabLayout.setTabs(tabItems);
        tabLayout.setViewPager(viewPager);
        // With one tab the screen title names that type; with several it shows the generic square
        // label and the tab strip.
        if (groupTypes.size() == 1) {
            indicatorLayout.setVisibility(View.GONE);
            setTitle(groupTypes.get(0).getDisplayName());
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            //设置TopBar 群聊广场
            setTitle(getResources().getString(R.string.label_group_chat_square));
        }
    }

    private void refreshTabTitle() {
        // Works on the child at index 1 of the tab layout and does nothing when there is no such
        // child. It uses the organization name when the user has one, else the ORGANIZATION
        // display name.
        CustomTabPageIndicator.CustomTabView tabView = (CustomTabPageIndicator.CustomTabView) tabLayout.getChildAt(1);
        if (null != tabView) {
            TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
            if (null != userService.getMyOrganizationV2())
                tabTitle.setText(userService.getMyOrganizationV2().getName());
            else
                tabTitle.setText(GroupChatType.ORGANIZATION.getDisplayName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 24 is forwarded to the fragment of the current page, found by the tag
        // pattern android:switcher:<pager id>:<position>, so that page handles its own result.
        if (requestCode == 24) {
            getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem())
                    .onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 16 && null != data && null != data.getSerializableExtra("chatCircle")) {
            final FeedCircleSelection selection = (FeedCircleSelection) data.getSerializableExtra("chatCircle");
            boolean forceUpdate = data.getBooleanExtra("forceUpdate", false);
            new GroupQuotaTask(this).requestQuota(forceUpdate, new GroupQuotaTask.QuotaListener() {
                @Override
                public void onQuotaLoaded(int quota) {
                    CreateGroupChatActivity.startCreateGroupChat(GroupChatSquareActivity.this, quota, selection);
                }
            });
        }
    }

    public void clickOnGroup(View view) {
        // The clicked view must carry a GroupChat under R.id.group_chat_tag; the guest info screen
        // is opened with its chat id.
        GroupChat chat = (GroupChat) view.getTag(R.id.group_chat_tag);
        GroupChatInfoGuestActivity.start(this, chat.getChatId());
    }

    public void clickOnMine(View view) {
        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.GROUP_CHAT_MINE);
        // Opens another instance of this screen in multi-tab mode for the same chat type.
        start(this, chatType, "ManyGroupChatType");
    }

    public void openGroupChatCircle(boolean forceUpdate) {
        GroupChatCircleActivity.start(this, "GROUPCHAT", forceUpdate);
    }

    @Override
    public void onGroupChatSelected(final GroupChat groupChat) {
        // The tap is reported before the null check, so a null chat is still counted but leads to
        // nothing else.
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "点击[加入群聊]按钮");
        if (null != groupChat) {
            // Checks run in a fixed order and each failure returns early: circle limit, then
            // gender, then password. Only a chat passing all of them reaches joinGroupChat.
            UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
                @Override
                public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                    // checking gender and organization
                    if (groupChat.isCircleLimited() && groupChat.getCircle() != null) {
                        Circle circle = groupChat.getCircle();
                        boolean hasCircle;
                        // An organization limit needs the user's organization id to match; a Crowd
                        // always passes; a CircleCategory needs membership; any other circle type
                        // fails.
                        if (circle instanceof OrganizationV2) {
                            OrganizationV2 org = userProfile.getAppOrganizationV2();
                            hasCircle = org != null && StringUtils.equals(org.getId(), circle.getId());
                        } else if (circle instanceof Crowd) {
                            hasCircle = true;
                        } else if (circle instanceof CircleCategory) {
                            hasCircle = userService.isUserJoinedCircleCategory(circle.getId());
                        } else {
                            hasCircle = false;
                        }
                        if (!hasCircle) {
                            showLimitDialog(getString(R.string.group_chat_dialog_org_limit_message, circle.getName()));
                            return;
                        }
                    }
                    // A user with no gender set is asked to fill in the profile. A mismatch names
                    // the required gender; for example, a female-only chat shown to a male user
                    // produces the limit message with the female label.
                    if (groupChat.getLimitedGender() != null) {
                        if (userProfile.getGender() == null) {
                            showFillProfileDialog();
                            return;
                        } else if (userProfile.getGender() != groupChat.getLimitedGender()) {
                            showLimitDialog(getString(R.string.group_chat_dialog_gender_limit_message,
                                    getString(groupChat.getLimitedGender() == Gender.MALE
                                            ? R.string.user_gender_male : R.string.user_gender_female)));
                            return;
                        }
                    }
                    if (groupChat.isNeedPassword()) {
                        // 需要输入密码
                        showPasswordDialog(groupChat);
                    } else {
                        joinGroupChat(groupChat, "");
                    }
                }
            }, true);
        }
    }

    /**
     * Offers only a dismiss button, since a failed limit check offers no way forward from here.
     */
    private void showLimitDialog(String message) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.default_negative_button_text_only, null);
        builder.show();
    }

    private void showFillProfileDialog() {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "提示需要补充圈子信息");
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(getString(R.string.group_chat_dialog_fill_profile_message));
        builder.setNegativeButton(R.string.cancel, null);
        // The positive button sends the user to profile editing, reporting the tap first; nothing
        // retries the join afterwards.
        builder.setPositiveButton(R.string.user_profile_dialog_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "点击[去补充]按钮");
                UserProfileActivity.start(GroupChatSquareActivity.this);
            }
        });
        builder.show();
    }

    private void showPasswordDialog(final GroupChat groupChat) {
        PasswordDialog passwordDialog = new PasswordDialog(this, displayMetrics, eventBus);
        passwordDialog.setTitle(R.string.dialog_title_password_join);
        passwordDialog.setNegativeButton(R.string.dialog_button_cancel_password, null);
        // The entered password is passed unchanged to joinGroupChat, which sends it with the chat
        // id.
        passwordDialog.setPasswordListener(R.string.dialog_button_confirm_password_join, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                joinGroupChat(groupChat, password);
            }
        });
        passwordDialog.show();
    }

    /**
     * Each call replaces the message, so callers that only dismiss pass null. The dismiss listener
     * clears the join route on every dismissal, including the ones made by the observer callbacks.
     */
    private ProgressingDialog getProgressDialog(String message) {
        if (null == progressDialog) {
            progressDialog = new ProgressingDialog(this);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    groupChatRepository.removeJoinRoute();
                }
            });
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }

    private void joinGroupChat(GroupChat groupChat, String password) {
        String message = null;
        // Example: 50 members with capacity 50 gives 50 >= 50, so the dialog shows the full-group
        // message; below capacity the message stays null.
        if (null != groupChat && (groupChat.getMemberCount() >= groupChat.getCapacity())) {
            message = getString(R.string.dialog_message_join_full_group);
        }
        getProgressDialog(message).show();
        // Returns at once; success or failure reaches groupChatObserver, which dismisses the
        // dialog shown above.
        groupChatRepository.joinGroupChat(groupChat.getChatId(), password);
    }

    private void showAlreadyJoinedDialog(String message) {
        TextSizedAlertDialogBuilder alertDialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        alertDialog.setMessage(message);
        alertDialog.setMessageGravity(Gravity.CENTER);
        // Leads to the user's own chat list, where an existing membership can be managed.
        alertDialog.setPositiveButton(R.string.my_chat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatListActivity.start(GroupChatSquareActivity.this);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
    }

    private void showNeedValidationDialog() {
        TextSizedAlertDialogBuilder alertDialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        alertDialog.setMessage(R.string.dialog_message_join_group_need_validation);
        alertDialog.setMessageGravity(Gravity.CENTER);
        alertDialog.setNegativeButton(R.string.cancel, null);
        // Confirming starts a new application without a prefilled chat and closes this screen.
        alertDialog.setPositiveButton(R.string.dialog_button_join_group_need_validation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupApplicationChatActivity.startNewApply(GroupChatSquareActivity.this, false);
                GroupChatSquareActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    private void showNoValidationDialog(final GroupChat groupChat) {
        TextSizedAlertDialogBuilder alertDialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        alertDialog.setMessage(R.string.dialog_message_join_group_not_need_validation);
        alertDialog.setMessageGravity(Gravity.CENTER);
        // The only button opens the chat directly and closes this screen.
        alertDialog.setNeutralButton(R.string.dialog_button_join_group_not_need_validation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupChatActivity.start(GroupChatSquareActivity.this, groupChat.getChatId());
                GroupChatSquareActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    private GroupChatObserver groupChatObserver = new GroupChatObserver() {
        @Override
        protected void onJoinGroupSuccess(GroupChatResult groupChatResult) {
            // Dismissing first triggers removeJoinRoute. The session is stored before the chat
            // opens so the chat screen can find it, and this screen stays open underneath.
            getProgressDialog(null).dismiss();
            appFacade.getChatSessionStorage().updateChatSession(ChatSession.genChatSessionByChat(groupChatResult.getGroupChat()));
            GroupChatActivity.start(GroupChatSquareActivity.this, groupChatResult.getGroupChat().getChatId());
        }

        @Override
        protected void onJoinGroupError(GroupChatResult joinGroupResult) {
            getProgressDialog(null).dismiss();
            GroupChat groupChat = joinGroupResult.getGroupChat();
            int errorCode = joinGroupResult.getStatusCode();
            String errorMsg = joinGroupResult.getErrMsg();
            // The authenticator check takes priority; when it launches validation, none of the
            // error-code branches run.
            if (!NeedAuthenticatorActivity.launchIfValidationNeeded(GroupChatSquareActivity.this, errorCode)) {
                if (errorCode == MobileErrorCode.GROUP_CHAT_LOGIN_USER_JOINED.getCode()) {
                    // Already being a member counts as success: the chat opens and this screen
                    // closes.
                    GroupChatActivity.start(GroupChatSquareActivity.this, groupChat.getChatId());
                    GroupChatSquareActivity.this.finish();
                } else if (errorCode == MobileErrorCode.GROUP_CHAT_JOIN_EXCEEDED.getCode()) {
                    showAlreadyJoinedDialog(errorMsg);
                } else if (errorCode == MobileErrorCode.GROUP_NOT_NEED_VALIDATE.getCode()) {
                    // 不需要验证
                    showNoValidationDialog(joinGroupResult.getGroupChat());
                } else if (errorCode == MobileErrorCode.GROUP_NEED_VALIDATE.getCode()) {
                    // Without a validation question a generic application is offered. With one, an
                    // application is prefilled with the question, chat id and name and marked as
                    // processing.
                    if (groupChat.getValidationQuestion() == null) {
                        showNeedValidationDialog();
                    } else {
                        // 需要验证 进申请
                        GroupApplicationChat groupApplicationChat = new GroupApplicationChat();
                        groupApplicationChat.setGroupValidationQuestion(groupChat.getValidationQuestion());
                        groupApplicationChat.setGroupChatId(groupChat.getChatId());
                        groupApplicationChat.setGroupName(groupChat.getName());
                        groupApplicationChat.setApplicationStatus(AppConfigModule.GroupChatApplicationStatus.PROCESSING);
                        GroupApplicationChatActivity.startApplyForChat(GroupChatSquareActivity.this, groupApplicationChat, false);
                    }
                } else if (errorCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()) {
                    CircleDialogHelper.showOrgValidationDialog(GroupChatSquareActivity.this, errorMsg);
                } else if (StringUtils.isNotBlank(errorMsg)) {
                    ToastHelper.showToast(GroupChatSquareActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    if (errorCode == MobileErrorCode.GROUP_CHAT_DELETED.getCode()) {
                        GroupChatSquareActivity.this.finish();
                    }
                } else if (errorCode != -1005) {
                    contextHelper.showToast(R.string.toast_join_group_chat_failed, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private void showFirstEnterGuide() {
        // Waits for the first layout pass so the tab strip and action bar have positions before
        // they are highlighted. The listener removes itself first so the guide starts only once,
        // using the pre-API-16 method name on older devices.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                showGuide();
            }
        });
        appFacade.getCommonStorage().setEnterGroupChat();
    }


    /**
     * First of three chained guide steps: the tab strip, then the action bar menu, then the title
     * view. Each step's onDismiss() callback starts the next one.
     */
    public void showGuide() {
        // The tab strip is the first highlighted target, drawn with alpha 150; dismissing this
        // step starts showMenuGuide.
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTargetView(tabLayout)
                .b(R.id.ll_group_chat)
                .setAlpha(150)
                .c(20)
                .a(false).b(false);

        guideBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                showMenuGuide();
            }
        });
        guideBuilder.addComponent(new GuideImageItem().setType(6).setAnchor(tabLayout));
        // Each step overwrites guideView, so the field always holds the guide currently shown.
        guideView = guideBuilder.createGuide();
        guideView.setShouldCheckLocInWindow(true);
        guideView.show(this);
    }

    public void showMenuGuide() {
        GuideBuilder guideBuilder = new GuideBuilder();
        // Highlights the action bar's actions container, which holds the create-group-chat item
        // added in onCreateOptionsMenu when the type allows it.
        guideBuilder.setTargetView(getActionBarHelper().getActionBarView().getActions())
                .b(R.id.ll_group_chat)
                .setAlpha(150)
                .c(20)
                .a(false).b(false);
        guideBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }
            @Override
            public void onDismiss() {
                showTitleGuide();
            }
        });

        guideBuilder.addComponent(new GuideImageItem().setType(7).setAnchor(getActionBarHelper().getActionBarView().getActions()));
        guideView = guideBuilder.createGuide();
        guideView.setShouldCheckLocInWindow(true);
        guideView.show(this);
    }

    public void showTitleGuide() {
        // The final step; its dismiss callback does nothing, so the chain stops here. Without a
        // bound title view this step is skipped.
        if(titleView != null){
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.setTargetView(titleView)
                    .b(R.id.ll_group_chat)
                    .setAlpha(150)
                    .c(20)
                    .a(false).b(false);
            guideBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }
                @Override
                public void onDismiss() {
                }
            });

            guideBuilder.addComponent(new GuideImageItem().setType(8).setAnchor(titleView));
            guideView = guideBuilder.createGuide();
            guideView.setShouldCheckLocInWindow(true);
            guideView.show(this);
        }
    }

    /**
     * Receives RespEventCircleRecent through the event bus registration made in onCreate. A
     * missing or empty list returns at once; otherwise each MobileCircle is converted through
     * Circle.parseCircle into a circle and a normal-status list item.
     */
    public void onEvent(RespEventCircleRecent respEventCircleRecent) {
        RecentCircles recentCircles = respEventCircleRecent.getRecentCircles();
        if (recentCircles == null || recentCircles.getRecentCircles() == null || recentCircles.getRecentCircles().size() == 0)
            return;
        ArrayList<MobileCircle> cs = recentCircles.getRecentCircles();
        List<CircleListItem> selections = new ArrayList<CircleListItem>();
        ArrayList<Circle> circles = new ArrayList<Circle>();
        for (MobileCircle mc : cs) {
            Circle circle = Circle.parseCircle(mc);
            selections.add(new CircleListItem(circle, CircleListItem.CircleItemStatus.NORMAL));
            circles.add(circle);
        }
    }
}
