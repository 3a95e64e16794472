package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.NotificationHandler;
import com.belvinia.mifengapp.mifeng.tasks.InvitationTask;
import com.belvinia.mifengapp.mifeng.tasks.MqttSyncTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.ProfileLoadTask;
import com.belvinia.mifengapp.mifeng.tasks.UpdateChecker;
import com.belvinia.mifengapp.mifeng.tasks.UploadDeviceTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.notification.NotificationResult;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.observers.NotificationObserver;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.network.domain.GuidanceNewbieResp;
import com.belvinia.mifengapp.mifeng.network.domain.LoginResp;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.services.UnreadCountPoller;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.feed.HomeFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.ChatsFragment;
import com.belvinia.mifengapp.mifeng.ui.discover.MineFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.fragments.NearbyFeedFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.KnockChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgGuideActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.GuessOrgInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleSelectorPopup;
import android.support.v4.app.FragmentTabHost;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CacheUpgrader;
import com.belvinia.mifengapp.mifeng.utils.DeepLinkHandler;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class NavigationActivity extends BaseMimiActivity {

    private final static Logger logger = LoggerFactory.getLogger(NavigationActivity.class);
    private TabViewHolder          feedTab;
    private TabViewHolder          chatTab;
    private TabViewHolder          mineTab;
    private FragmentTabHost        tabHost;
    private ChatSyncManager        unreadCounter;
    private UnreadCountPoller      syncService;
    private NotificationHandler    notificationCenter;
    private LocationHelper         locationHelper;
    private UserService            userService;
    private boolean                useActionBarTabs;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private UploadDeviceTask           resumeHelper;
    private boolean initialized;
    private List<Guidance> guidances;
    static LoginResp.Notification pendingNotification = null;

    private NotificationObserver notificationObserver = new NotificationObserver() {
        @Override
        protected void onLoadStart(NotificationResult notificationResult) {

        }

        @Override
        protected void onLoadSuccess(NotificationResult notificationResult) {
            updateChatBadge();
        }

        @Override
        protected void onLoadError(NotificationResult notificationResult) {

        }
    };

    long lastChatRefreshTime;

    public static Intent createIntent(Context context, int loadDataType) {

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("loadDataType", loadDataType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        context.startActivity(intent);
    }

    public static void startWithLoadType(Context context, int loadType) {
        Intent intent = createIntent(context, loadType);
        context.startActivity(intent);
    }

    public static void startWithTab(Context context, String tab) {
        Intent intent = createTabIntent(context, tab);
        context.startActivity(intent);
    }

    public static void startWithImage(Context context, String path) {

        Intent intent = createIntent(context, 1);
        intent.putExtra("imagePath", path);
        context.startActivity(intent);
    }

    public static void startWithGuide(Context context, boolean guide_organization, boolean isNewUser) {

        Intent intent = createIntent(context, 1);
        intent.putExtra("is_new_user", isNewUser);
        intent.putExtra("guide_setting_organization", guide_organization);
        context.startActivity(intent);
    }

    public static void startWithNotification(Context context, boolean guide_organization, boolean isNewUser, LoginResp.Notification notification) {
        Intent intent = createIntent(context, 1);
        intent.putExtra("is_new_user", isNewUser);
        intent.putExtra("notify_from_login", notification);
        intent.putExtra("guide_setting_organization", guide_organization);
        context.startActivity(intent);
    }

    private static Intent createTabIntent(Context context, String tab) {
        Intent intent = createIntent(context, 0);
        intent.putExtra("navigationTabTag", tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        syncService = AppFacade.instance().getUnreadNotificationService();
        userService = AppFacade.instance().getUserService();

        boolean isAuthenticated = userService.isAuthenticated();

        Bundle extras = getIntent().getExtras();

        boolean authenticationInvalid = (extras != null && extras.getBoolean("authenticationInvalid"));

        // 正常登录并正常进入主界面
        if (isAuthenticated && !authenticationInvalid) {
            if (pendingNotification == null) {
                pendingNotification = (LoginResp.Notification) getIntent().getSerializableExtra("notify_from_login");
            }

            if (shouldRedirectToGuide()) {
                this.finish();
            } else {

                configureActionBar();
                setContentView(R.layout.activity_navigation);

                if (useActionBarTabs) {
                    getActionBar().setBackgroundDrawable(null);
                    getActionBar().hide();
                }

                unreadCounter = HandlerRegistry.getInstance().getChatSyncManager();
                AppConfigManager.getInstance(this).refresh();

                setupTabs();
                registerPreferenceListener();
                if (isAuthenticated) {
                    loadInitialData(extras);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                handleIntent(getIntent());

                locationHelper = AppFacade.instance().getLocationHelper();

                initialized = true;

                // 刷新Profile
                ProfileLoadTask task = new ProfileLoadTask(this);
                task.loadProfile(null, false);
                //弹出通知
                if (pendingNotification != null) {
                    TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
                    dialog.setMessage(pendingNotification.getMessage());
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingNotification = null;
                        }
                    });
                    dialog.setPositiveButton(pendingNotification.getOption(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeepLinkHandler.handleDeepLink(NavigationActivity.this, pendingNotification.getPage());
                            pendingNotification = null;
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingNotification = null;
                        }
                    });
                    dialog.show();
                }

            }


        }

        else {
            redirectToLogin();
        }

    }

    private boolean shouldRedirectToGuide() {
        if (!appFacade.getCommonStorage().isCompleteUserGuide()) {
            // 新手用户先进入关注圈子的引导页面
            if (userService.getUserSettings().getProfile().isNovice() && !appFacade.getCommonStorage().hasSkipFollowCircleActivity()) {
                FindCircleActivity.start(this);
                return true;
            }
            //进入到第一次进入app，上传通讯录引导页面
            int uploadMode = appFacade.getCommonStorage().getGuideContactUploadMode();
            if (uploadMode != 3) {
                if (appFacade.getCommonStorage().isContactUnAuthorized()) {
                    if (appFacade.getCommonStorage().hasSkippedEnableFriendCircleActivity()) {
                    } else {
                        // 按引导模式进入对应的添加朋友引导页面
                        if (uploadMode == 0) {
                            EnableFriendCircleActivity.start(this);
                        } else if (uploadMode == 1) {
                            EnableFriendCircleActivity1.start(this);
                        } else if (uploadMode == 2) {
                            EnableFriendCircleActivity2.start(this);
                        }
                        return true;
                    }
                }
            }

            //进入organization界面
            UserProfile profile = userService.getUserSettings().getProfile();
            if (profile.getAppOrganizationV2() == null && !profile.isAppealingOrganization() && !appFacade.getCommonStorage().hasSkippedSetOrgAfterRegisterActivity()) {
                SetOrgGuideActivity.launch(this);
                return true;
            }
        }

        boolean needsUpgrade = CacheUpgrader.needsUpgrade();
        if (needsUpgrade) {
            DataUpgradeActivity.start(this);
            return true;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("guide_setting_organization")) {
            GuessOrgInfoActivity.start(this);
            return true;
        }
        return false;
    }

    private void configureActionBar() {
        Method setTabsShowAtBottom = null;
        try {
            Class actionBarClass = Class.forName("android.app.ActionBar");
            setTabsShowAtBottom = actionBarClass.getMethod("setTabsShowAtBottom", boolean.class);
            this.useActionBarTabs = true;
        }
        catch (Exception e) {
            logger.warn("Ignore this warnning  ", e);
        }

        if (this.useActionBarTabs) {
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            try {
                setTabsShowAtBottom.invoke(actionBar, true);
                Class actionBarClass = Class.forName("android.app.ActionBar");
                Method setBackButtonDrawable = actionBarClass.getMethod("setBackButtonDrawable", Drawable.class);
                setBackButtonDrawable.invoke(actionBar, getResources().getDrawable(R.drawable.ico_nav_sousuo));
            }
            catch (Exception e) {
                logger.warn("Ignore this warnning  ", e);
            }
        }
        else {
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    protected void returnToFeed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        boolean authenticationInvalid = intent.getBooleanExtra("authenticationInvalid", false);

        if (authenticationInvalid) {
            redirectToLogin();
        } else if (intent.getIntExtra("loadDataType", 0) == 1) {
            HomeFeedFragment fragment = getFeedFragment();
            if (fragment != null) {
                fragment.refreshCurrentTab(1);
            }
            loadInitialData(intent.getExtras());
        } else if (intent.getIntExtra("loadDataType", 0) == 2) {
            HomeFeedFragment fragment = getFeedFragment();
            if (fragment != null) {
                fragment.refreshCurrentTab(2);
            }
        } else if (intent.getBooleanExtra("checkUpdate", false)) {
            checkUpdate(false);
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (chatTab != null && chatTab.getTab() != null) {
            if (StringUtils.equals(intent.getStringExtra("navigationTabTag"), chatTab.getTab().name())) {
                tabHost.setCurrentTab(TabViewHolder.MainTab.CHAT.ordinal());
                ChatsFragment fragment = getChatFragment();
                if (fragment != null) {
                    fragment.handleIntent(intent);
                }
            }

            if (StringUtils.isNotEmpty(intent.getStringExtra("imagePath"))) {
                startPublish(intent.getStringExtra("imagePath"));
            }

        } else if (chatTab == null) {
            logger.error("chatTab == null and tabHost = " + tabHost);
        } else {
            logger.error("chatTab.getTabType() == null and chatTab.getView() = " + chatTab.getRootView());
        }
    }

    private CircleSelectorPopup backHandler;

    private void loadInitialData(Bundle loadExtras) {
        ChatsFragment fragment = getChatFragment();
        if (fragment != null) {
            fragment.refreshContactsBadge();
        }

        new MqttSyncTask(this).execute();
        new InvitationTask(this, true).loadPhoneNumber(null);

        syncContacts();

        if (loadExtras != null && loadExtras.getBoolean("checkUpdate")) {
            checkUpdate(false);
        } else {
            long lastCheckUpdateTime = appFacade.getGlobalStorage().getLastCheckUpdateTime();
            if (AppUtils.isOlderThanDay(lastCheckUpdateTime)) {
                checkUpdate(true);
            }
        }

        syncService.startPolling();

        if (loadExtras != null && loadExtras.getBoolean("is_new_user")) {
            fetchNewbieGuidance();
        }

        notificationCenter = HandlerRegistry.getInstance().getNotificationHandler();
        notificationCenter.addObserver(notificationObserver);
        HandlerRegistry.getInstance().getNotificationHandler().reloadNotifications(true);

        HandlerRegistry.getInstance().getEmoticonLikeHandler().fetchLikedEmoticons();


    }

    private void syncContacts() {

        if (appFacade.getCommonStorage().isShownContactPrePermissionDialogInGuide()) {
            //如果已经弹过，则引导页面不再处理
            appFacade.getCommonStorage().setShownContactPrePermissionDialogInGuide(false);
        } else {
            ContactUploader.UploadType uploadType = null;
            //提示框，是否重传通讯录
            if (appFacade.getCommonStorage().isNotifyUploadContacts()) {
                uploadType = ContactUploader.UploadType.NOTIFY;
                appFacade.getCommonStorage().setNotifyUpdateContacts(false);

            } else if (appFacade.getCommonStorage().isRelogin()) {
                uploadType = ContactUploader.UploadType.ALL;
                appFacade.getCommonStorage().setRelogin(false);
            } else if (AppUtils.isOlderThanWeek(PreferencesHelper.getLong("last_update_contact_all_time", 0L))) {
                //上传手机通讯录-after1week
                uploadType = ContactUploader.UploadType.ALL;
            } else if (AppUtils.isOlderThanDay(PreferencesHelper.getLong("last_update_contact_part_time", 0L))) {
                //一天的时间对比，上传通讯录-after1day
                uploadType = ContactUploader.UploadType.PART;
            }
            ContactUploader.getInstance().requestUpload(uploadType);
        }
    }

    private void checkUpdate(boolean silent) {
        new UpdateChecker(this, silent).execute();
    }

    private void registerPreferenceListener() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("unread_notification_count".equals(key)) {
                    updateChatBadge();
                } else if ("unread_chat_message_count_from_service".equals(key)) {
                    int currctUnreadCount = preferencesHelper.getPrivate(int.class, key, -1);
                    if (unreadCounter.getUnreadCount() != currctUnreadCount) {
                        unreadCounter.loadChatList();
                    }
                } else if ("unread_chat_message_count".equals(key)
                        || "unread_new_friend_group_chat_count".equals(key)
                        || "unread_new_organization_group_chat_count".equals(key)
                        || "unread_new_crowd_croup_chat_count".equals(key)) {
                    //如果刷新过于频繁，直接忽略，防止频繁操作UI
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastChatRefreshTime > 1000) {
                        lastChatRefreshTime = currentTime;
                        updateChatBadge();
                    }
                } else if ("latest_version_name".equals(key)
                        || "organization_splits".equals(key)
                        || "organizationValidationNeeded".equals(key)
                        || "first_organization_need_validation_reddot".equals(key)
                        || "unread_new_dailyreport_count".equals(key)) {
                    updateMineBadge();
                } else if ("unread_group_application_chat_message_count_from_service".equals(key)) {
                    //新的朋友的，群聊item处理一下
                    long unreadCount = preferencesHelper.getPrivate(long.class, key, 0L);
                    appFacade.getChatSessionStorage().updateChatSessionUnreadCount("local_session_id_group_application", unreadCount);
                    unreadCounter.postChatListRefresh();
                } else if ("update_profile".equals(key)) {
                    boolean update = preferencesHelper.getPrivate(boolean.class, "update_profile", false);
                    if (update) {
                        UserSettingsHelper.getInstance().showPrivilegeDialog(NavigationActivity.this);
                    }
                }
            }
        };
        preferencesHelper.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public HomeFeedFragment getFeedFragment() {
        return (HomeFeedFragment) getSupportFragmentManager().findFragmentByTag(feedTab.getTab().name());
    }

    public ChatsFragment getChatFragment() {
        return (ChatsFragment) getSupportFragmentManager().findFragmentByTag(chatTab.getTab().name());
    }


    private void setupTabs() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setShowDividers(0);

        feedTab = createTab(TabViewHolder.MainTab.FEED);
        chatTab = createTab(TabViewHolder.MainTab.CHAT);
        mineTab = createTab(TabViewHolder.MainTab.MINE);


        if (useActionBarTabs) {
            tabHost.setVisibility(View.GONE);
        } else {
            feedTab.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeFeedFragment fragment = getFeedFragment();
                    if (tabHost.getCurrentTab() == feedTab.getTab().ordinal()) {
                        if (fragment != null) {
                            fragment.refreshCurrentTab(1);
                        }
                    } else {
                        tabHost.setCurrentTab(feedTab.getTab().ordinal());
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_MAIN);
                    }
                }
            });

            chatTab.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatsFragment fragment = getChatFragment();
                    if (tabHost.getCurrentTab() == chatTab.getTab().ordinal()) {
                        if (fragment != null) {
                            fragment.refreshGroupTab();
                        }
                    } else {
                        tabHost.setCurrentTab(chatTab.getTab().ordinal());
                        if (fragment != null) {
                            fragment.refreshContactsTab();
                        }
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_CHAT);
                    }
                }
            });

            mineTab.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabHost.getCurrentTab() != mineTab.getTab().ordinal()) {
                        tabHost.setCurrentTab(mineTab.getTab().ordinal());
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_MINE);
                    }
                }
            });
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (TabViewHolder.MainTab.FEED.name().equals(tabId)) {
                    if (!AppUtils.isNullOrEmpty(guidances)) {
                        showBeginnerGuidance(guidances);
                    }
                }
            }
        });

        updateChatBadge();
        updateMineBadge();
    }

    private TabViewHolder createTab(TabViewHolder.MainTab tab) {
        TabViewHolder viewHolder = new TabViewHolder(tab);

        View viewToBind;

        if (useActionBarTabs) {
            ActionBar.Tab actionBarTab = getActionBar().newTab().setCustomView(R.layout.main_action_bar_navigation_tab).setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    Log.e("onTabReselected", "onTabSelected");
                    tabHost.setCurrentTab(tab.getPosition());

                    if (tab.getPosition() == TabViewHolder.MainTab.CHAT.ordinal()) {
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_CHAT);
                    } else if (tab.getPosition() == TabViewHolder.MainTab.MINE.ordinal()) {
                        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.NAVIGATION_MINE);
                    }
                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    Log.e("onTabReselected", "onTabUnselected");
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                    Log.e("onTabReselected", "onTabReselected");
                    if (tab.getPosition() == TabViewHolder.MainTab.FEED.ordinal()) {
                        HomeFeedFragment fragment = getFeedFragment();
                        if (fragment != null) {
                            fragment.refreshCurrentTab(1);
                        }
                    } else if (tab.getPosition() == TabViewHolder.MainTab.CHAT.ordinal()) {
                        ChatsFragment fragment = getChatFragment();
                        if (fragment != null) {
                            fragment.refreshContactsList();
                        }
                    }
                }
            });

            viewToBind = actionBarTab.getCustomView();
            getActionBar().addTab(actionBarTab);
            tabHost.addTab(tabHost.newTabSpec(viewHolder.getTab().name()).setIndicator(tab.name()), viewHolder.getTab().getFragmentClass(), null);
        } else {
            viewToBind = LayoutInflater.from(this).inflate(R.layout.main_navigation_tab, null);
            tabHost.addTab(tabHost.newTabSpec(viewHolder.getTab().name()).setIndicator(viewToBind), viewHolder.getTab().getFragmentClass(), null);
        }

        viewHolder.bind(viewToBind, useActionBarTabs);

        return viewHolder;
    }

    @Override
    protected void onResume() {

        super.onResume();
        boolean isClosedPasswordLock = preferencesHelper.getPublic(boolean.class, "close_password_lock", false);
        if (isClosedPasswordLock) {
            preferencesHelper.removePublic("close_password_lock");
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            dialog.setMessage(R.string.dialog_message_closed_password_lock);
            dialog.setNeutralButton(R.string.default_negative_button_text_only, null);
            dialog.show();
        }

        if (resumeHelper == null) {
            resumeHelper = new UploadDeviceTask(this);
        }
        resumeHelper.uploadIfNeeded();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (initialized) {

            tabHost = null;

            syncService.stopPolling();

            locationHelper.stopLocation();
            notificationCenter.deleteObserver(notificationObserver);

            unregisterPreferenceListener();
        }
    }


    private void updateMineBadge() {
        final String latestVersionName = preferencesHelper.getPublic(String.class, "latest_version_name", null);
        boolean showReddotForNewDailyReport = false;
        int dailyReportCount = preferencesHelper.getPrivate(int.class, "unread_new_dailyreport_count", 0);
        if (dailyReportCount > 0) {
            showReddotForNewDailyReport = true;
        }

        boolean isShowDot = (latestVersionName != null || showReddotForNewDailyReport);
        mineTab.setUnreadCount(0, isShowDot, true);
    }

    private void updateChatBadge() {
        final int unreadChatCount = preferencesHelper.getPublic(int.class, "unread_application_count", 0);
        // + 加上应用提示的未读
        final int unreadNotificationCount = appFacade.getNotificationStorage().getUnReadCount();
        // + 加上朋友圈通知的未读数
        int unReadFriendCircleNotificationCount = 0;
        unReadFriendCircleNotificationCount = HandlerRegistry.getInstance().getChatSyncManager().getUnreadCount();

        int totalUnreadCount = unreadChatCount + unreadNotificationCount + unReadFriendCircleNotificationCount;
        boolean isShowRedDot = (totalUnreadCount > 0);
        this.chatTab.setUnreadCount(totalUnreadCount, isShowRedDot, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (tabHost.getCurrentTab() == TabViewHolder.MainTab.FEED.ordinal()) {
                HomeFeedFragment fragment = getFeedFragment();

                switch (requestCode) {
                    case 31:
                        if (userService.getMyOrganizationV2() != null && data != null && data.hasExtra("callbackIntent")) {
                            Intent originIntent = data.getParcelableExtra("callbackIntent");
                            startActivityForResult(originIntent, 0);
                        }
                        break;
                    case 0:
                        if (fragment != null) {
                            fragment.refreshCurrentTab(3);
                        }
                }
            } else if (tabHost.getCurrentTab() == TabViewHolder.MainTab.CHAT.ordinal()) {
                switch (requestCode) {
                    case 30:
                        ChatsFragment fragment = getChatFragment();
                        if (fragment != null) {
                            fragment.refreshContactsBadge();
                        }
                }
            }

            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Fragment lastFragment = fragments.get(fragments.size() - 1);
            if (lastFragment != null && (lastFragment instanceof MineFragment || lastFragment instanceof NearbyFeedFragment)) {
                lastFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {

        final View setOrgGuidance = findViewById(R.id.set_org_guidance);

        if ((setOrgGuidance != null) && (setOrgGuidance.isShown())) {
            // 显示设置组织引导时，不响应back事件
        } else {

            final View guidanceView = findViewById(R.id.beginner_post_secret_guidance);
            if ((guidanceView != null) && (guidanceView.isShown())) {
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "首页点击取消的次数");

                AppUtils.animateVisibility(guidanceView, AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out), View.GONE);
                guidances.clear();
            } else {
                if (backHandler != null && backHandler.isShowing()) {
                    backHandler.hide();
                } else {
                    try {
                        super.onBackPressed();
                    } catch (IllegalStateException ignore) {
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    private void fetchNewbieGuidance() {
        new HttpAsyncTask(this, true) {
            @Override
            public Object call() throws JsonParseException {
                return fetchGuidance();
            }

            public JsonNode fetchGuidance() throws JsonParseException {
                JsonNode responseNode = getResponseData(httpHelper.get("guidance/newbie", Collections.emptyMap()));
                final GuidanceNewbieResp resp = AppFacade.instance().getJacksonMapper().fromJson(responseNode.toString(), GuidanceNewbieResp.class);

                final List<Guidance> parsed = Guidance.parseGuidances(resp.getGuidances());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabHost == null) {
                            return;
                        }
                        NavigationActivity.this.guidances = parsed;
                        if (resp.isDisplay() && !AppUtils.isNullOrEmpty(NavigationActivity.this.guidances) && tabHost.getCurrentTab() == TabViewHolder.MainTab.FEED.ordinal()) {
                            showBeginnerGuidance(NavigationActivity.this.guidances);
                        }
                    }
                });
                return null;
            }
        }.execute();
    }

    private void showBeginnerGuidance(final List<Guidance> guidances) {

        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "首页新手引导浮层出现的次数");
        View guidanceView = findViewById(R.id.beginner_post_secret_guidance);

        if (guidanceView == null) {
            guidanceView = ((ViewStub) findViewById(R.id.beginner_guidance_stub)).inflate();
        }

        final View indicator = guidanceView.findViewById(R.id.indicator);
        final View newSecretView = findViewById(R.id.new_secret);
        final ImageView iconView = (ImageView) guidanceView.findViewById(R.id.icon);
        final TextView contentView = (TextView) guidanceView.findViewById(R.id.content);

        final View guidanceRoot = guidanceView;

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "首页点击浮层+发布按钮的次数");
                EventReporter.reportV2Event(EventReporter.V2Event._ShouYeDianJiFaBu);
                AppUtils.animateVisibility(guidanceRoot, AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out), View.GONE);

                PublishSecretActivity.startWithGuidances(NavigationActivity.this, null, null, guidances, FeedType.FRIEND);

                NavigationActivity.this.guidances.clear();
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconView.performClick();
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int leftMargin = (newSecretView.getWidth() - iconView.getWidth()) / 2 + newSecretView.getLeft();
                int topMargin = (newSecretView.getHeight() - iconView.getHeight()) / 2 + newSecretView.getTop();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                indicator.requestLayout();
                AppUtils.animateVisibility(guidanceRoot, AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in), View.VISIBLE);
            }
        }, 500);
    }

    public void startPublish(String filePath) {
        PublishSecretActivity.startFromNav(this, filePath);
    }

    public void clickOnChat(View v) {
        ChatSession session = (ChatSession) v.getTag(R.id.chat_preview_tag);

        switch (session.getType()) {

            case 0:
                ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                if (chat instanceof SingleChatBase) {
                    SingleChatBase singleChat = (SingleChatBase) chat;
                    SingleChatActivity.start(this, singleChat, session.getUnreadCount() != 0);
                } else if (chat instanceof GroupChat) {
                    GroupChatActivity.start(this, chat.getChatId());
                }
                break;
            case 2:
                KnockChatListActivity.start(this);
                break;
            case 3:
                SysNotificationActivity.start(this);
                break;
            case 4:
                GroupApplicationChatListActivity.start(this);
                break;
        }
    }

    private void logout() {
        if (userService.isAuthenticated()) {
            PushService.launch(PushService.ACTION_MQTT_STOP);
        }
        userService.logoutAndClean();
    }

    private void redirectToLogin() {
        logout();
        syncService.stopPolling();
        AuthenticatorActivity.start(this, 1);
        finish();
    }

    private void unregisterPreferenceListener() {
        if (preferenceListener != null) {
            preferencesHelper.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }
}
