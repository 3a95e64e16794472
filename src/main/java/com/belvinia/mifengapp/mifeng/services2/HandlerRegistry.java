package com.belvinia.mifengapp.mifeng.services2;

/**
 * Holds at most one instance of each handler type, each created on first request through its
 * getter. Field and getter names do not always match the type they hold; go by the declared type.
 */
public class HandlerRegistry {
    private static HandlerRegistry instance = null;
    private AccountPresenter dispatcher;
    private FeedRequestHandler friendHandler;
    private DiscoverFeedHandler contactHandler;
    private ChatSyncManager momentHandler;
    private NotificationHandler notificationHandler;
    private ChatGroupHandler secretHandler;
    private GroupChatHandler groupChatHandler;
    private CircleApiClient locationHandler;
    private ChatMemberBanHandler userHandler;
    private ReportEventRecorder configHandler;
    private OrganizationValidator reportHandler;
    private LabelSecretsService settingHandler;
    private SurveyService messageHandler;
    private CommentActionManager shareHandler;
    private EmoticonLikeHandler pushHandler;
    private BibiPresenter deviceHandler;
    private FriendHandler profileHandler;
    private FollowHandler searchHandler;

    public BibiPresenter getDeviceHandler() {
        if (deviceHandler == null) {
            deviceHandler = new BibiPresenter();
        }
        return deviceHandler;
    }

    public FollowHandler getSearchHandler() {
        if (searchHandler == null) {
            searchHandler = new FollowHandler();
        }
        return searchHandler;
    }

    public FriendHandler getProfileHandler() {
        if (profileHandler == null) {
            profileHandler = new FriendHandler();
        }
        return profileHandler;
    }

    /**
     * Created on the first call, and again on the first call after clearInstance.
     */
    public static HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a registry.
     */
    private HandlerRegistry() {}

    public AccountPresenter getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new AccountPresenter();
        }
        return dispatcher;
    }

    public FeedRequestHandler getFriendHandler() {
        if (friendHandler == null) {
            friendHandler = new FeedRequestHandler();
        }
        return friendHandler;
    }

    public DiscoverFeedHandler getContactHandler() {
        if (contactHandler == null) {
            contactHandler = new DiscoverFeedHandler();
        }
        return contactHandler;
    }

    public ChatSyncManager getMomentHandler() {
        if (momentHandler == null) {
            momentHandler = new ChatSyncManager();
        }
        return momentHandler;
    }

    /**
     * The same ChatSyncManager as getMomentHandler.
     */
    public ChatSyncManager getChatSyncManager() {
        return getMomentHandler();
    }

    public NotificationHandler getNotificationHandler() {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler();
        }
        return notificationHandler;
    }

    public ChatGroupHandler getSecretHandler() {
        if (secretHandler == null) {
            secretHandler = new ChatGroupHandler();
        }
        return secretHandler;
    }

    /**
     * The GroupChatHandler constructor registers it with networkClient for its commands. Those
     * registrations happen on the first call here, not when the registry is created.
     */
    public GroupChatHandler getGroupChatHandler() {
        if (groupChatHandler == null) {
            groupChatHandler = new GroupChatHandler();
        }
        return groupChatHandler;
    }

    public CircleApiClient getLocationHandler() {
        if (locationHandler == null) {
            locationHandler = new CircleApiClient();
        }
        return locationHandler;
    }

    public ChatMemberBanHandler getUserHandler() {
        if (userHandler == null) {
            userHandler = new ChatMemberBanHandler();
        }
        return userHandler;
    }

    public ReportEventRecorder getConfigHandler() {
        if (configHandler == null) {
            configHandler = new ReportEventRecorder();
        }
        return configHandler;
    }

    public OrganizationValidator getReportHandler() {
        if (reportHandler == null) {
            reportHandler = new OrganizationValidator();
        }
        return reportHandler;
    }

    public LabelSecretsService getSettingHandler() {
        if (settingHandler == null) {
            settingHandler = new LabelSecretsService();
        }
        return settingHandler;
    }

    public SurveyService getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new SurveyService();
        }
        return messageHandler;
    }

    public CommentActionManager getShareHandler() {
        if (shareHandler == null) {
            shareHandler = new CommentActionManager();
        }
        return shareHandler;
    }

    public EmoticonLikeHandler getPushHandler() {
        if (pushHandler == null) {
            pushHandler = new EmoticonLikeHandler();
        }
        return pushHandler;
    }

    /**
     * Drops only the static reference. The next getInstance builds a new registry whose getters
     * construct new handlers. Handlers handed out earlier stay alive, along with any registrations
     * their constructors made.
     */
    public void clearInstance() {
        instance = null;
    }
}
