/*
 * Checks the account database and the objects that read and write it, under Robolectric. Before
 * each test, a DatabaseConnection named test opens a writable database through its helper, and the
 * helper is closed after the test. Each test hands that one SQLiteDatabase to the DAO or storage
 * it checks. For the read-back it often builds a new instance, so what is read does not depend on
 * state kept in the object that wrote it. Two tests work apart from this database: one opens its
 * own version-22 database to check the upgrade, and one works on FileHelper's file cache.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.notification.CircleChangeNotificationDao;
import com.belvinia.mifengapp.mifeng.models.dao.notification.NotificationDao;
import com.belvinia.mifengapp.mifeng.models.dao.secret.CommentDao;
import com.belvinia.mifengapp.mifeng.models.dao.secret.FeedDao;
import com.belvinia.mifengapp.mifeng.models.dao.secret.FeedModuleDao;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.NotificationType;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.helpers.DatabaseConnection;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.storages.DraftStorage;
import com.belvinia.mifengapp.mifeng.models.storages.SysNotificationStorage;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatMessageStorage;
import com.belvinia.mifengapp.mifeng.utils.CacheUpgrader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account database is created from assets/schema/tables.sql on first open, and the DAOs and
 * storages read back what they wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerStorageTest {

    /**
     * The helper is opened afresh for each test in openDatabase and closed in closeDatabase; db is
     * the writable database obtained from it.
     */
    private DatabaseConnection.DatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        helper = new DatabaseConnection(RuntimeEnvironment.getApplication(), "test").getDatabaseHelper();
        db = helper.getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        // Closing the helper after each test lets the next test's openDatabase open the database
        // again.
        helper.close();
    }

    @Test
    public void schemaCreatesEveryTable() {
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every schema object; filtering on type table leaves only the table
        // names.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // Each expected name is asserted on its own, with the name as the failure message, so a
        // missing table is reported by name; extra tables do not fail the test.
        for (String table : Arrays.asList("secret", "circle", "org_category", "survey", "secret_survey", "topic",
                "draft", "chat", "chat_message", "chat_session", "notification", "secret_notification",
                "survey_notification", "circle_change_notification", "guidance", "promotion", "feed",
                "feed_module", "comment", "sys_notification")) {
            assertTrue(table, tables.contains(table));
        }
    }

    /** A version-22 database gets the secret_survey table, with its columns, when it is opened. */
    @Test
    public void upgradeFromVersion22CreatesSecretSurvey() {
        // An empty database file is created and marked version 22, so opening it through the
        // helper takes the upgrade path that starts from 22.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mimi.db_v22"), null);
        old.setVersion(22);
        // The file is closed first so the helper can open it itself.
        old.close();
        // The test relies on the connection named v22 opening the file mimi.db_v22 made above; a
        // different file would be created fresh and the upgrade would not run.
        DatabaseConnection.DatabaseHelper upgraded = new DatabaseConnection(RuntimeEnvironment.getApplication(), "v22").getDatabaseHelper();
        // Selecting survey_id and voteSum fails if the table or either column is missing, so the
        // query itself checks the columns.
        Cursor cursor = upgraded.getWritableDatabase().rawQuery("SELECT survey_id, voteSum FROM secret_survey", null);
        // The upgrade creates secret_survey with no rows.
        assertEquals(0, cursor.getCount());
        cursor.close();
        upgraded.close();
    }

    @Test
    public void feedModuleIsNeverNullAndReadsBack() {
        FeedModuleDao dao = new FeedModuleDao(db);
        // Nothing is stored for ALL yet, but getFeedModule still returns a module that carries the
        // requested type.
        FeedModule empty = dao.getFeedModule(FeedType.ALL, null);
        assertNotNull(empty);
        assertEquals(FeedType.ALL, empty.getFeedType());

        FeedModule module = new FeedModule(FeedType.ORGANIZATION, "c1");
        module.setCount(3);
        module.setPageMark(2);
        module.setTimestamp(100L);
        module.setMinTime(10L);
        module.setMaxTime(20L);
        dao.updateFeedModule(module);
        module.setCount(4);
        // The same module is written twice, with count 3 and then 4. The read-back expects 4, so
        // the second write must win.
        dao.updateFeedModule(module);

        // A new dao reads the module back, so every value must come from the table.
        FeedModule read = new FeedModuleDao(db).getFeedModule(FeedType.ORGANIZATION, "c1");
        assertEquals(4, read.getCount());
        assertEquals(2, read.getPageMark());
        assertEquals(100L, read.getTimestamp());
        assertEquals(10L, read.getMinTime());
        assertEquals(20L, read.getMaxTime());
    }

    @Test
    public void feedsGetIdsAndAreReadBackPerPage() {
        FeedDao dao = new FeedDao(db);
        // This feed carries the authorization state 2. It is read back below both as the extra
        // string "2" and through getContactAuthorizationState.
        Feed feed = new Feed(FeedType.ALL, null, Feed.FeedItemType.CONTACT_UNAUTHORIZED, 2, "src");
        feed.setOrderTime(5L);
        Feed secretFeed = new Feed(FeedType.ALL, null, Feed.FeedItemType.SECRET, new Secret("s1"), "src");
        secretFeed.setOrderTime(9L);
        dao.updateFeeds(Arrays.asList(feed, secretFeed));
        // updateFeeds gives each feed its row id; -1 counts as no id assigned.
        assertTrue(feed.getId() != -1);
        assertTrue(secretFeed.getId() != -1);

        // An empty page id is passed here and null is passed below for the same ALL page; both
        // reads find the feeds written with a null page id.
        List<Feed> feeds = dao.getFeeds(FeedType.ALL, "");
        assertEquals(2, feeds.size());
        // The feed with order time 9 comes back before the one with 5, so the secret feed is
        // first, and its extra is the secret id s1.
        assertEquals(secretFeed, feeds.get(0));
        assertEquals("s1", feeds.get(0).getExtra());
        assertEquals(Feed.FeedItemType.CONTACT_UNAUTHORIZED, feeds.get(1).getFeedItemType());
        assertEquals("2", feeds.get(1).getExtra());
        assertEquals(2, feeds.get(1).getContactAuthorizationState());
        // A feed type with nothing written returns an empty list.
        assertTrue(dao.getFeeds(FeedType.MOVING, null).isEmpty());

        // Deleting by secret id removes only the secret feed and leaves the contact feed;
        // deleteByPageId then clears what is left on the page.
        dao.deleteBySecretId("s1");
        assertEquals(1, dao.getFeeds(FeedType.ALL, null).size());
        dao.deleteByPageId(FeedType.ALL, null);
        assertTrue(dao.getFeeds(FeedType.ALL, null).isEmpty());
    }

    @Test
    public void commentsKeepBothListsInOrder() {
        CommentDao dao = new CommentDao(db);
        // For a secret with no stored comments, both list types are present in the map as empty
        // lists, so the reads below need no null check.
        Map<CommentListType, List<Comment>> empty = dao.getBySecretId("s1");
        assertTrue(empty.get(CommentListType.COMMENT).isEmpty());
        assertTrue(empty.get(CommentListType.HOT_COMMENT).isEmpty());

        Map<CommentListType, List<Comment>> lists = new HashMap<>();
        lists.put(CommentListType.COMMENT, Arrays.asList(comment("c1", "one"), comment("c2", "two")));
        // c2 is in both lists. The read-back counts 2 and 1, so the comment is kept once in each
        // list.
        lists.put(CommentListType.HOT_COMMENT, Collections.singletonList(comment("c2", "two")));
        dao.createOrUpdate("s1", lists);

        Map<CommentListType, List<Comment>> read = dao.getBySecretId("s1");
        assertEquals(2, read.get(CommentListType.COMMENT).size());
        assertEquals("c1", read.get(CommentListType.COMMENT).get(0).getId());
        assertEquals("two", read.get(CommentListType.COMMENT).get(1).getContent());
        assertEquals(1, read.get(CommentListType.HOT_COMMENT).size());

        // A comment that holds only the id c2 removes it from both lists: COMMENT keeps c1 alone
        // and HOT_COMMENT becomes empty.
        dao.delete(comment("c2", null));
        read = dao.getBySecretId("s1");
        assertEquals(1, read.get(CommentListType.COMMENT).size());
        assertTrue(read.get(CommentListType.HOT_COMMENT).isEmpty());
    }

    @Test
    public void circleChangeNotificationIsReplacedPerCircle() {
        CircleChangeNotificationDao dao = new CircleChangeNotificationDao(db);
        // Before any insert, getNotification returns null for c1.
        assertNull(dao.getNotification("c1"));
        CircleChangeNotification notification = new CircleChangeNotification();
        notification.setCircleId("c1");
        notification.setMessages(Collections.singletonList("first"));
        dao.insert(notification);
        notification.setMessages(Arrays.asList("a", "b"));
        // A second insert for the same circle replaces the first: the read returns only a and b,
        // without first.
        dao.insert(notification);

        CircleChangeNotification read = dao.getNotification("c1");
        assertEquals("c1", read.getCircleId());
        assertEquals(Arrays.asList("a", "b"), read.getMessages());
    }

    @Test
    public void replacedNotificationListDropsTheOldCircleChange() {
        CircleChangeNotification notification = new CircleChangeNotification();
        notification.setCircleId("c1");
        notification.setMessages(Collections.singletonList("renamed"));
        NotificationDao dao = new NotificationDao(db);
        dao.putNotifications(Arrays.<Notification>asList(notification));
        // The second put holds only a survey notification; afterwards no circle-change
        // notification is left for c1.
        dao.putNotifications(Arrays.asList(surveyNotification("v1")));

        assertNull(new CircleChangeNotificationDao(db).getNotification("c1"));
    }

    @Test
    public void notificationWhoseSecretIsGoneIsLeftOutAndTheRestRead() {
        NotificationDao dao = new NotificationDao(db);
        // No row holds a secret with id gone, so getNotifications leaves that notification out and
        // returns only the survey one.
        dao.putNotifications(Arrays.asList(secretNotification("gone"), surveyNotification("v1")));

        List<Notification> read = dao.getNotifications();
        assertEquals(1, read.size());
        assertEquals("v1", ((SurveyNotification) read.get(0)).getSurvey().getId());
    }

    @Test
    public void deletingByRefIdKeepsTheOtherTypesNotification() {
        NotificationDao dao = new NotificationDao(db);
        dao.putNotifications(Arrays.asList(secretNotification("x1"), surveyNotification("x1")));

        // Both notifications share the ref id x1. Deleting by type SECRET and x1 reports one row
        // removed and keeps the survey notification.
        assertEquals(1, dao.deleteNotificationByRefId(NotificationType.SECRET, "x1"));
        List<Notification> read = dao.getNotifications();
        assertEquals(1, read.size());
        assertEquals("x1", ((SurveyNotification) read.get(0)).getSurvey().getId());
    }

    @Test
    public void sysNotificationsAreNewestFirstAndMarkedRead() {
        SysNotificationStorage storage = new SysNotificationStorage(db);
        assertTrue(storage.getSysNotifications().isEmpty());
        // n1 has time 1 and no URL; n2 has time 2 and a URL.
        storage.updateSysNotifications(new ArrayList<>(Arrays.asList(
                new SysNotification("n1", "t1", "c1", false, 1L),
                new SysNotification("n2", "t2", "c2", false, 2L, "http://x"))));
        // Marks every stored notification read before they are read back through a new
        // SysNotificationDao.
        storage.readAllSysNotification();

        List<SysNotification> read = new SysNotificationDao(db).getAllSysNotifications();
        assertEquals(2, read.size());
        // Newest first: n2, with time 2, comes before n1, and keeps its URL.
        assertEquals("n2", read.get(0).getId());
        assertEquals("http://x", read.get(0).getUrl());
        assertTrue(read.get(0).isRead());
        assertTrue(read.get(1).isRead());

        // Updating n1 with time 3 and unread state keeps the count at 2, since the same id is
        // replaced; n1 moves to the front and reads unread again.
        new SysNotificationDao(db).updateSysNotification(new SysNotification("n1", "t1b", "c1", false, 3L));
        read = new SysNotificationDao(db).getAllSysNotifications();
        assertEquals(2, read.size());
        assertEquals("n1", read.get(0).getId());
        assertFalse(read.get(0).isRead());
    }

    @Test
    public void draftsReadBack() {
        // The draft is saved and read through separate DraftStorage instances, so it comes from
        // the table.
        new DraftStorage(db).saveChatDraft("chat1", "hello");
        assertEquals("hello", new DraftStorage(db).getChatDraft("chat1"));
    }

    /** New messages, with or without reload, for a chat not cached yet (as after a restart) set its max id. */
    @Test
    public void newMessagesForAnUncachedChatSetItsMaxId() {
        // The first storage writes m1 and m2 with times 1 and 2. Each new storage below starts
        // with no state for chat1, as after a restart.
        new ChatMessageStorage(db).addChatMessages("chat1", Arrays.asList(message("m1", 1L), message("m2", 2L)), false);
        ChatMessageStorage storage = new ChatMessageStorage(db);
        storage.addChatMessages("chat1", Collections.singletonList(message("m3", 3L)), false);
        // Adding m3 to the chat, uncached in this storage, makes m3, the newest, its max id.
        assertEquals("m3", storage.getMaxIdByChatId("chat1"));
        storage = new ChatMessageStorage(db);
        // The same holds with the reload flag true: m4 becomes the max id.
        storage.addChatMessages("chat1", Collections.singletonList(message("m4", 4L)), true);
        assertEquals("m4", storage.getMaxIdByChatId("chat1"));
    }

    /**
     * Builds a message with the given id and time and an empty text item, the fields these storage
     * tests need.
     */
    private static ChatMessage message(String id, long time) {
        ChatMessage message = new ChatMessage();
        message.setMsgId(id);
        message.setTime(time);
        message.setChatMsgItem(new ChatMsgText());
        return message;
    }

    /**
     * Builds a secret notification whose Secret carries only the given id.
     */
    private static Notification secretNotification(String secretId) {
        SecretNotification notification = new SecretNotification();
        notification.setSecret(new Secret(secretId));
        return notification;
    }

    /**
     * Builds a survey notification whose Survey carries only the given id.
     */
    private static Notification surveyNotification(String surveyId) {
        Survey survey = new Survey();
        survey.setId(surveyId);
        SurveyNotification notification = new SurveyNotification();
        notification.setSurvey(survey);
        return notification;
    }

    /** A version-1 cache (files right in the user's folder) is where version 2 reads once upgraded. */
    @Test
    public void versionOneCacheIsReadAfterTheUpgrade() throws Exception {
        // Works on the shared FileHelper from AppFacade, not on the test database.
        FileHelper files = AppFacade.instance().getFileHelper();
        files.setPrivateCachePath("13800000001");
        files.setVersion(1);
        // Both files are written while the version is 1, so they sit where a version-1 cache keeps
        // them; one of them is inside the img subfolder.
        files.write("draft", "草稿", true, false);
        files.write("img/a", "图", true, false);
        // After the upgrade the version reads 2, and both files, the nested one included, read
        // back under the same names.
        CacheUpgrader.upgrade();
        assertEquals(2, files.getVersion());
        assertEquals("草稿", files.readAsString("draft", true));
        assertEquals("图", files.readAsString("img/a", true));
    }

    /**
     * Builds a comment with only an id and content, which is all the comment dao checks here use.
     */
    private static Comment comment(String id, String content) {
        Comment comment = new Comment();
        comment.setId(id);
        comment.setContent(content);
        return comment;
    }
}
