/*
 * Gives the app one shared registry that lazily builds and then keeps one handler of each type.
 * getInstance creates the registry on its first call, and each getter checks its field, constructs
 * the handler on first use and returns that same object on every later call. Handlers such as
 * GroupChatHandler register with the network client in their constructors, so getting them here
 * keeps that registration to once per registry. clearInstance drops the registry, and later
 * lookups start over with empty fields.
 */
package com.belvinia.mifengapp.mifeng.services2;

/**
 * Holds at most one instance of each handler type, each created on first request through its
 * getter.
 */
public class HandlerRegistry {
    /**
     * Stays null until getInstance first runs, and again after clearInstance.
     */
    private static HandlerRegistry instance = null;
    private AccountPresenter accountPresenter;
    private FeedRequestHandler feedRequestHandler;
    private DiscoverFeedHandler discoverFeedHandler;
    private ChatSyncManager chatSyncManager;
    private NotificationHandler notificationHandler;
    private ChatGroupHandler chatGroupHandler;
    private GroupChatHandler groupChatHandler;
    private CircleApiClient circleApiClient;
    private ChatMemberBanHandler chatMemberBanHandler;
    private ReportEventRecorder reportEventRecorder;
    private OrganizationValidator organizationValidator;
    private LabelSecretsService labelSecretsService;
    private SurveyService surveyService;
    private CommentActionManager commentActionManager;
    private EmoticonLikeHandler emoticonLikeHandler;
    private BibiPresenter bibiPresenter;
    private FriendHandler friendHandler;
    private FollowHandler followHandler;

    /**
     * Same lazy pattern as every getter here: a null field means not yet built, and this class
     * never resets a field, so one registry hands out one BibiPresenter.
     */
    public BibiPresenter getBibiPresenter() {
        if (bibiPresenter == null) {
            bibiPresenter = new BibiPresenter();
        }
        return bibiPresenter;
    }

    public FollowHandler getFollowHandler() {
        if (followHandler == null) {
            followHandler = new FollowHandler();
        }
        return followHandler;
    }

    public FriendHandler getFriendHandler() {
        if (friendHandler == null) {
            friendHandler = new FriendHandler();
        }
        return friendHandler;
    }

    /**
     * Check-then-create: the first call builds the registry, and every later call returns that
     * same one until clearInstance clears the field.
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

    public AccountPresenter getAccountPresenter() {
        if (accountPresenter == null) {
            accountPresenter = new AccountPresenter();
        }
        return accountPresenter;
    }

    public FeedRequestHandler getFeedRequestHandler() {
        if (feedRequestHandler == null) {
            feedRequestHandler = new FeedRequestHandler();
        }
        return feedRequestHandler;
    }

    public DiscoverFeedHandler getDiscoverFeedHandler() {
        if (discoverFeedHandler == null) {
            discoverFeedHandler = new DiscoverFeedHandler();
        }
        return discoverFeedHandler;
    }

    public ChatSyncManager getChatSyncManager() {
        if (chatSyncManager == null) {
            chatSyncManager = new ChatSyncManager();
        }
        return chatSyncManager;
    }

    public NotificationHandler getNotificationHandler() {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler();
        }
        return notificationHandler;
    }

    public ChatGroupHandler getChatGroupHandler() {
        if (chatGroupHandler == null) {
            chatGroupHandler = new ChatGroupHandler();
        }
        return chatGroupHandler;
    }

    /**
     * Constructing a GroupChatHandler registers it for its commands, so the first call here also
     * sets up response routing for group-chat lists.
     */
    public GroupChatHandler getGroupChatHandler() {
        if (groupChatHandler == null) {
            groupChatHandler = new GroupChatHandler();
        }
        return groupChatHandler;
    }

    public CircleApiClient getCircleApiClient() {
        if (circleApiClient == null) {
            circleApiClient = new CircleApiClient();
        }
        return circleApiClient;
    }

    public ChatMemberBanHandler getChatMemberBanHandler() {
        if (chatMemberBanHandler == null) {
            chatMemberBanHandler = new ChatMemberBanHandler();
        }
        return chatMemberBanHandler;
    }

    public ReportEventRecorder getReportEventRecorder() {
        if (reportEventRecorder == null) {
            reportEventRecorder = new ReportEventRecorder();
        }
        return reportEventRecorder;
    }

    public OrganizationValidator getOrganizationValidator() {
        if (organizationValidator == null) {
            organizationValidator = new OrganizationValidator();
        }
        return organizationValidator;
    }

    public LabelSecretsService getLabelSecretsService() {
        if (labelSecretsService == null) {
            labelSecretsService = new LabelSecretsService();
        }
        return labelSecretsService;
    }

    public SurveyService getSurveyService() {
        if (surveyService == null) {
            surveyService = new SurveyService();
        }
        return surveyService;
    }

    public CommentActionManager getCommentActionManager() {
        if (commentActionManager == null) {
            commentActionManager = new CommentActionManager();
        }
        return commentActionManager;
    }

    public EmoticonLikeHandler getEmoticonLikeHandler() {
        if (emoticonLikeHandler == null) {
            emoticonLikeHandler = new EmoticonLikeHandler();
        }
        return emoticonLikeHandler;
    }

    /**
     * Only the static reference is cleared; handlers already handed out are untouched and stay
     * with whoever holds them. The next getInstance builds a fresh registry whose getters create
     * new handlers, and a new GroupChatHandler registers its commands again in its constructor.
     */
    public void clearInstance() {
        instance = null;
    }
}
