/*
 * Process-wide singleton that hands out helpers, services and storages, each built on first
 * request and cached in a field. Account-bound storages come through a StorageManager created for
 * the current user id; setAccount changes that id and closes the old manager, so the next storage
 * request builds a manager for the new account. If no id has been set, it is taken from the app
 * user's phone number. GlobalStorage, TagStorage and the helpers live on the facade itself and are
 * kept across account switches.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.HttpHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NetworkHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationCountHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.service.ActivityService;
import com.belvinia.mifengapp.mifeng.models.service.AppStateService;
import com.belvinia.mifengapp.mifeng.models.service.ApplicationInfoService;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.models.storages.CircleStorage;
import com.belvinia.mifengapp.mifeng.models.storages.CommonStorage;
import com.belvinia.mifengapp.mifeng.models.storages.DiscoverTopicStorage;
import com.belvinia.mifengapp.mifeng.models.storages.DraftStorage;
import com.belvinia.mifengapp.mifeng.models.storages.GlobalStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SecretSurveyStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SurveyStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SysNotificationStorage;
import com.belvinia.mifengapp.mifeng.models.storages.TagStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatBannedMemberStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatMessageReportStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatMessageStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatSessionStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatStorage;
import com.belvinia.mifengapp.mifeng.models.storages.notification.NotificationStorage;
import com.belvinia.mifengapp.mifeng.models.storages.secret.AuthorCommentStorage;
import com.belvinia.mifengapp.mifeng.models.storages.secret.CommentStorage;
import com.belvinia.mifengapp.mifeng.models.storages.secret.FeedModuleStorage;
import com.belvinia.mifengapp.mifeng.models.storages.secret.FeedStorage;
import com.belvinia.mifengapp.mifeng.models.storages.secret.SecretStorage;
import com.belvinia.mifengapp.mifeng.push.PushReportManager;
import com.belvinia.mifengapp.mifeng.services.UnreadCountPoller;
import com.belvinia.mifengapp.mifeng.services2.StorageManager;
import com.qualeto.common.json.JacksonMapper;

import org.apache.commons.lang.StringUtils;

public class AppFacade {
    /**
     * Created when the class loads; instance() always returns this object.
     */
    private static AppFacade instance = new AppFacade();
    private ApplicationInfoService applicationInfoService;
    private UnreadCountPoller unreadNotificationService;
    private PushReportManager pushReportService;
    private AppStateService appStateService;
    private NotificationHelper notificationHelper;
    private ActivityService activityService;
    private UserService userService;
    private LocationHelper locationHelper;
    private JacksonMapper jacksonMapper;
    private FileHelper fileHelper;
    private HostHelper hostHelper;
    private PreferencesHelper preferencesHelper;
    private NetworkHelper networkHelper;
    private NotificationCountHelper notificationCountHelper;
    private HttpHelper httpHelper;

    /**
     * Null until setAccount receives a non-empty id or getUserId finds a phone number.
     */
    private String userId;
    /**
     * Null until the first account-bound storage request, and set back to null by an account
     * switch.
     */
    private StorageManager accountManager;
    private GlobalStorage globalStorage;
    private TagStorage tagStorage;

    private AppFacade() {
        // hide constructor
    }

    public static AppFacade instance() {
        return instance;
    }

    /**
     * A null or empty id is ignored, and the current id is a no-op that keeps the open manager.
     * Example: after setAccount("A") and a storage call, setAccount("B") closes A's manager; the
     * next getChatStorage builds a StorageManager for "B". No manager is built here.
     */
    public void setAccount(String userId) {
        if (!StringUtils.isEmpty(userId) && !StringUtils.equals(this.userId, userId)) {
            this.userId = userId;
            if (accountManager != null) {
                accountManager.close();
                accountManager = null;
            }
        }
    }

    /**
     * Falls back to the app user's phone number; if the user info or its number is null, userId
     * stays null and the lookup is retried on the next call.
     */
    private String getUserId() {
        if (userId == null) {
            UserService.AppUserInfo userInfo = getUserService().getAppUserInfo();
            if (userInfo != null && userInfo.getPhoneNumber() != null) {
                userId = userInfo.getPhoneNumber();
            }
        }
        return userId;
    }

    /**
     * Built with whatever getUserId returns, which can be null when no account is known yet.
     */
    public StorageManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new StorageManager(getUserId());
        }
        return accountManager;
    }

    /**
     * These getters create each object on first call and return the same cached object afterwards;
     * setAccount does not reset them.
     */
    public PushReportManager getPushReportService() {
        if (pushReportService == null) {
            pushReportService = new PushReportManager();
        }
        return pushReportService;
    }

    public AppStateService getAppStateService() {
        if (appStateService == null) {
            appStateService = new AppStateService();
        }
        return appStateService;
    }

    public NotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }
        return notificationHelper;
    }

    public UnreadCountPoller getUnreadNotificationService() {
        if (unreadNotificationService == null) {
            unreadNotificationService = new com.belvinia.mifengapp.mifeng.services.UnreadCountPoller();
        }
        return unreadNotificationService;
    }

    public ActivityService getActivityService() {
        if (activityService == null) {
            activityService = new ActivityService();
        }
        return activityService;
    }

    public UserService getUserService() {
        if (userService == null) {
            userService = new UserService();
        }
        return userService;
    }

    public JacksonMapper getJacksonMapper() {
        if (jacksonMapper == null) {
            // Built once with the flags shown; every caller shares this mapper.
            jacksonMapper = new JacksonMapper(false, true);
        }
        return jacksonMapper;
    }

    public FileHelper getFileHelper() {
        if (fileHelper == null) {
            fileHelper = new FileHelper();
        }
        return fileHelper;
    }

    public ApplicationInfoService getApplicationInfoService() {
        if (applicationInfoService == null) {
            applicationInfoService = new ApplicationInfoService();
        }
        return applicationInfoService;
    }

    public HostHelper getHostHelper() {
        if (hostHelper == null) {
            hostHelper = new HostHelper();
        }
        return hostHelper;
    }

    public LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }
        return locationHelper;
    }

    public NetworkHelper getNetworkHelper() {
        if (networkHelper == null) {
            networkHelper = new NetworkHelper();
        }
        return networkHelper;
    }

    public NotificationCountHelper getNotificationCountHelper() {
        if (notificationCountHelper == null) {
            notificationCountHelper = new NotificationCountHelper();
        }
        return notificationCountHelper;
    }

    public PreferencesHelper getPreferencesHelper() {
        if (preferencesHelper == null) {
            preferencesHelper = new PreferencesHelper();
        }
        return preferencesHelper;
    }

    /**
     * The request headers are computed once, from the application metadata and the screen width in
     * pixels at first call, so later display changes are not reflected in this HttpHelper.
     */
    public HttpHelper getHttpHelper() {
        if (httpHelper == null) {
            DisplayMetrics mDisplayMetrics =
                    MainApplication.getInstance().getResources().getDisplayMetrics();
            // Needs MainApplication.getInstance() to be available and calls
            // getApplicationInfoService, which creates that service if needed.
            httpHelper =
                    new HttpHelper(MainApplication.buildHeaders(
                                    AppFacade.instance().getApplicationInfoService().getMetaData(),
                                    mDisplayMetrics.widthPixels
                            )
                    );
        }
        return httpHelper;
    }

    /**
     * Every account-bound getter resolves through getAccountManager on each call, so after
     * setAccount it returns the new account's storage; a reference kept from before the switch
     * belongs to the previous manager.
     */
    public ChatMessageStorage getChatMessageStorage() {
        return getAccountManager().getChatMessageStorage();
    }

    public ChatMessageReportStorage getChatMessageReportStorage() {
        return getAccountManager().getChatMessageReportStorage();
    }

    public ChatBannedMemberStorage getChatBannedMemberStorage() {
        return getAccountManager().getChatBannedMemberStorage();
    }

    public SysNotificationStorage getSysNotificationStorage() {
        return getAccountManager().getSysNotificationStorage();
    }

    public ChatSessionStorage getChatSessionStorage() {
        return getAccountManager().getChatSessionStorage();
    }

    public ChatStorage getChatStorage() {
        return getAccountManager().getChatStorage();
    }

    public DiscoverTopicStorage getDiscoverTopicStorage() {
        return getAccountManager().getDiscoverTopicStorage();
    }

    public CommentStorage getCommentStorage() {
        return getAccountManager().getCommentStorage();
    }

    public AuthorCommentStorage getAuthorCommentStorage() {
        return getAccountManager().getAuthorCommentStorage();
    }

    public FeedModuleStorage getFeedModuleStorage() {
        return getAccountManager().getFeedModuleStorage();
    }

    public NotificationStorage getNotificationStorage() {
        return getAccountManager().getNotificationStorage();
    }

    public DraftStorage getDraftStorage() {
        return getAccountManager().getDraftStorage();
    }

    public SecretStorage getSecretStorage() {
        return getAccountManager().getSecretStorage();
    }

    public SurveyStorage getSurveyStorage() {
        return getAccountManager().getSurveyStorage();
    }

    public SecretSurveyStorage getSecretSurveyStorage() {
        return getAccountManager().getSecretSurveyStorage();
    }

    public CircleStorage getCircleStorage() {
        return getAccountManager().getCircleStorage();
    }

    public FeedStorage getFeedStorage() {
        return getAccountManager().getFeedStorage();
    }

    public CommonStorage getCommonStorage() {
        return getAccountManager().getCommonStorage();
    }

    /**
     * Not tied to an account, so it is neither closed nor replaced by setAccount.
     */
    public GlobalStorage getGlobalStorage() {
        if (globalStorage == null) {
            globalStorage = new GlobalStorage();
        }
        return globalStorage;
    }

    /**
     * Like GlobalStorage, cached on the facade and kept across account switches.
     */
    public TagStorage getTagStorage() {
        if (tagStorage == null) {
            tagStorage = new TagStorage();
        }
        return tagStorage;
    }

}
