/*
 * Gives one account lazy access to its database-backed storages. A DatabaseConnection is created
 * for the account name when it is first needed. Each storage is built over the writable database
 * the first time its getter runs, then reused. close shuts the connection's helper down and clears
 * the connection and the cached storages, so a later getter call opens a new connection and builds
 * new storage objects. Every getter except getAuthorCommentStorage reaches the database through
 * openWritableDatabase.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.helpers.DatabaseConnection;
import com.belvinia.mifengapp.mifeng.models.storages.CircleStorage;
import com.belvinia.mifengapp.mifeng.models.storages.CommonStorage;
import com.belvinia.mifengapp.mifeng.models.storages.DiscoverTopicStorage;
import com.belvinia.mifengapp.mifeng.models.storages.DraftStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SecretSurveyStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SurveyStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SysNotificationStorage;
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

public class StorageManager {

    /**
     * This is null until the first database-backed storage is requested, and null again after
     * close. close uses it to decide whether there is anything to shut down.
     */
    private DatabaseConnection databaseConnection;

    /**
     * These are the cached storages, each null until its getter first runs. close resets all of
     * them except authorCommentStorage.
     */
    private ChatMessageStorage chatMessageStorage;
    private ChatMessageReportStorage chatMessageReportStorage;
    private ChatBannedMemberStorage chatBannedMemberStorage;
    private SysNotificationStorage sysNotificationStorage;
    private ChatSessionStorage chatSessionStorage;
    private ChatStorage chatStorage;
    private DiscoverTopicStorage discoverTopicStorage;
    private CommentStorage commentStorage;
    private AuthorCommentStorage authorCommentStorage;
    private FeedModuleStorage feedModuleStorage;
    private NotificationStorage notificationStorage;
    private DraftStorage draftStorage;
    private SecretStorage secretStorage;
    private SurveyStorage surveyStorage;
    private SecretSurveyStorage secretSurveyStorage;
    private FeedStorage feedStorage;
    private CommonStorage commonStorage;
    private CircleStorage circleStorage;
    /**
     * This stays fixed for the life of the manager and is passed to every DatabaseConnection it
     * creates, including ones made after close.
     */
    private String accountName;

    public StorageManager(String accountName) {
        this.accountName = accountName;
    }

    /**
     * This does nothing when no connection exists, so calling it twice, or before any storage was
     * used, has no effect.
     */
    public void close() {
        if (databaseConnection != null) {
            // The helper is shut down before the references are dropped. After close, callers
            // should fetch storages again through the getters rather than keep objects obtained
            // earlier, which were built over the old database.
            databaseConnection.getDatabaseHelper().shutdown();
            databaseConnection = null;
            chatMessageStorage = null;
            chatMessageReportStorage = null;
            chatBannedMemberStorage = null;
            sysNotificationStorage = null;
            chatSessionStorage = null;
            chatStorage = null;
            discoverTopicStorage = null;
            commentStorage = null;
            feedModuleStorage = null;
            notificationStorage = null;
            draftStorage = null;
            secretStorage = null;
            surveyStorage = null;
            secretSurveyStorage = null;
            feedStorage = null;
            commonStorage = null;
            circleStorage = null;
        }
    }

    /**
     * Every database-backed getter goes through here. The first call creates the connection, so
     * the first storage requested decides when the account's database is opened.
     */
    private SQLiteDatabase openWritableDatabase() {
        return this.getDatabaseConnection().getDatabaseHelper()
                .getWritableDatabase();
    }

    /**
     * This builds the connection from the application instance and accountName only when none
     * exists, so one manager holds at most one connection at a time.
     */
    private DatabaseConnection getDatabaseConnection() {
        if (this.databaseConnection == null) {
            databaseConnection = new DatabaseConnection(MainApplication.getInstance(), accountName);
        }
        return this.databaseConnection;
    }

    public ChatMessageStorage getChatMessageStorage() {
        if (this.chatMessageStorage == null) {
            // Each getter builds its storage on first call and returns the same instance
            // afterwards until close is called. The other getters follow the same pattern.
            this.chatMessageStorage = new ChatMessageStorage(
                    openWritableDatabase()
            );
        }
        return chatMessageStorage;
    }

    /**
     * The writable database is requested only while the storage is first built, not on later calls
     * that return the cached instance.
     */
    public ChatMessageReportStorage getChatMessageReportStorage() {
        if (this.chatMessageReportStorage == null) {
            this.chatMessageReportStorage = new ChatMessageReportStorage(openWritableDatabase());
        }
        return chatMessageReportStorage;
    }

    public ChatBannedMemberStorage getChatBannedMemberStorage() {
        if (this.chatBannedMemberStorage == null) {
            this.chatBannedMemberStorage = new ChatBannedMemberStorage(openWritableDatabase());
        }
        return chatBannedMemberStorage;
    }

    public SysNotificationStorage getSysNotificationStorage() {
        if (this.sysNotificationStorage == null) {
            this.sysNotificationStorage = new SysNotificationStorage(openWritableDatabase());
        }
        return sysNotificationStorage;
    }

    /**
     * If chat sessions are requested first, they open the account database through
     * openWritableDatabase like any other database-backed storage.
     */
    public ChatSessionStorage getChatSessionStorage() {

        if (this.chatSessionStorage == null) {
            this.chatSessionStorage = new ChatSessionStorage(openWritableDatabase());
        }
        return chatSessionStorage;
    }

    public ChatStorage getChatStorage() {
        if (this.chatStorage == null) {
            this.chatStorage = new ChatStorage(openWritableDatabase());
        }
        return this.chatStorage;
    }

    public DiscoverTopicStorage getDiscoverTopicStorage() {

        if (this.discoverTopicStorage == null) {
            this.discoverTopicStorage = new DiscoverTopicStorage(openWritableDatabase());
        }
        return this.discoverTopicStorage;
    }

    public CommentStorage getCommentStorage() {
        if (this.commentStorage == null) {
            this.commentStorage = new CommentStorage(openWritableDatabase());
        }
        return this.commentStorage;
    }

    /**
     * This storage is built without a database handle, so this getter never opens a connection.
     * close also leaves this instance cached.
     */
    public AuthorCommentStorage getAuthorCommentStorage() {
        if (this.authorCommentStorage == null) {
            this.authorCommentStorage = new AuthorCommentStorage();
        }
        return this.authorCommentStorage;
    }

    public FeedModuleStorage getFeedModuleStorage() {
        if (this.feedModuleStorage == null) {
            this.feedModuleStorage = new FeedModuleStorage(openWritableDatabase());
        }
        return this.feedModuleStorage;
    }

    /**
     * The notification storage is created once per open connection; after close, the next call
     * builds it again over the new database.
     */
    public NotificationStorage getNotificationStorage() {
        if (this.notificationStorage == null) {
            this.notificationStorage = new NotificationStorage(openWritableDatabase());

        }
        return this.notificationStorage;
    }

    public DraftStorage getDraftStorage() {
        if (this.draftStorage == null) {
            this.draftStorage = new DraftStorage(openWritableDatabase());
        }
        return this.draftStorage;
    }

    public SecretStorage getSecretStorage() {
        if (this.secretStorage == null) {
            this.secretStorage = new SecretStorage(openWritableDatabase());
        }
        return this.secretStorage;
    }

    /**
     * Survey and secret-survey storages are cached separately, so asking for one does not build
     * the other.
     */
    public SurveyStorage getSurveyStorage() {
        if (this.surveyStorage == null) {
            this.surveyStorage = new SurveyStorage(openWritableDatabase());
        }
        return this.surveyStorage;
    }

    public SecretSurveyStorage getSecretSurveyStorage() {
        if (this.secretSurveyStorage == null) {
            this.secretSurveyStorage = new SecretSurveyStorage(openWritableDatabase());
        }
        return this.secretSurveyStorage;
    }

    public FeedStorage getFeedStorage() {
        if (this.feedStorage == null) {
            this.feedStorage = new FeedStorage(openWritableDatabase());
        }
        return this.feedStorage;
    }

    /**
     * This returns the same CommonStorage object on every call until close, so all callers of this
     * manager share one instance.
     */
    public CommonStorage getCommonStorage() {
        if (this.commonStorage == null) {
            this.commonStorage = new CommonStorage(openWritableDatabase());
        }
        return this.commonStorage;
    }

    /**
     * Adding a storage type needs a field, a getter in this form, and a reset in close so it is
     * rebuilt after reopening.
     */
    public CircleStorage getCircleStorage() {
        if (this.circleStorage == null) {
            this.circleStorage = new CircleStorage(openWritableDatabase());
        }
        return this.circleStorage;
    }

}
