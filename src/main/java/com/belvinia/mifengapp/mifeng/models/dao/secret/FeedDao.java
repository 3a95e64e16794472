/*
 * Caches the feed items of each feed page in SQLite, a page being the pair of feed type and feed
 * type id. getValues and parse are the two directions of the row mapping: enums go in as their
 * constant names and come back through valueOf, the scoped user goes in as JSON. getFeeds and
 * deleteByPageId pass the feed type id through normalize before matching. updateFeeds writes a
 * batch in one transaction and copies the row ids back into the Feed objects, and delete later
 * finds a feed's row by that id.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedDisplayReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The feeds of each page (table feed). A row holds the feed's stored form: its item type and
 * extra, from which Feed.getFeedItem rebuilds the item. Enum columns hold the constant names.
 */
public class FeedDao extends AbsDao {

    private static final String TABLE = "feed";

    private static final String COL_ID = "id";
    private static final String COL_FEED_TYPE = "feed_type";
    private static final String COL_FEED_TYPE_ID = "feed_type_id";
    private static final String COL_ITEM_TYPE = "item_type";
    private static final String COL_EXTRA = "extra";
    private static final String COL_ORDER_TIME = "order_time";
    private static final String COL_SOURCE = "source";
    private static final String COL_DISPLAY_REASON = "display_reason";
    private static final String COL_SCOPED_USER = "scoped_user";

    public FeedDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * The feeds of one page, newest order time first; an empty list when there are none.
     */
    public List<Feed> getFeeds(FeedType feedType, String feedTypeId) {
        List<Feed> feeds = new ArrayList<Feed>();
        // The id condition uses the normalized id, so a null feed type id looks up rows whose
        // column holds an empty string.
        String sql = getSql("SELECT * FROM ", TABLE, " WHERE ", COL_FEED_TYPE, " = ? AND ", COL_FEED_TYPE_ID,
                " = ? ORDER BY ", COL_ORDER_TIME, " DESC");
        // feedType.name() has to equal what getValues stored, since the column holds constant
        // names.
        Cursor cursor = db.rawQuery(sql, new String[]{feedType.name(), normalize(feedTypeId)});
        while (cursor.moveToNext()) {
            feeds.add(parse(cursor));
        }
        AppUtils.closeCursor(cursor);
        return feeds;
    }

    public void clearAll() {
        db.delete(TABLE, null, null);
    }

    public void deleteByPageId(FeedType feedType, String feedTypeId) {
        db.delete(TABLE, COL_FEED_TYPE + " = ? AND " + COL_FEED_TYPE_ID + " = ?",
                new String[]{feedType.name(), normalize(feedTypeId)});
    }

    /**
     * Inserts feeds that have no id yet and gives them the new row id; replaces the row of a feed
     * that has one. All in one transaction.
     */
    public void updateFeeds(List<Feed> feeds) {
        db.beginTransaction();
        try {
            for (Feed feed : feeds) {
                ContentValues values = getValues(feed);
                // A feed whose id is -1 goes in without an id so SQLite assigns a new one; a known
                // id makes CONFLICT_REPLACE overwrite that row instead of adding another.
                if (feed.getId() != -1) {
                    values.put(COL_ID, feed.getId());
                }
                // insertWithOnConflict returns -1 on failure, and the feed then keeps its old id;
                // otherwise a new feed inserted as row 42, say, gets id 42, so later updates and
                // delete hit the same row.
                long id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (id != -1) {
                    feed.setId(id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Feed feed) {
        // Deletes by row id, so the feed must carry the id given by updateFeeds or read by parse.
        db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(feed.getId())});
    }

    /**
     * Deletes the secret's feeds on every page.
     */
    public void deleteBySecretId(String secretId) {
        // Matches rows whose extra equals the secret id, but only for the secret and secret survey
        // item types, so other items whose extra holds the same text are kept.
        db.delete(TABLE, COL_EXTRA + " = ? AND " + COL_ITEM_TYPE + " IN (?, ?)",
                new String[]{secretId, Feed.FeedItemType.SECRET.name(), Feed.FeedItemType.SECRET_SURVEY.name()});
    }

    private ContentValues getValues(Feed feed) {
        ContentValues values = new ContentValues();
        values.put(COL_FEED_TYPE, feed.getFeedType().name());
        values.put(COL_FEED_TYPE_ID, feed.getFeedTypeId());
        values.put(COL_ITEM_TYPE, feed.getFeedItemType().name());
        values.put(COL_EXTRA, feed.getExtra());
        values.put(COL_ORDER_TIME, feed.getOrderTime());
        values.put(COL_SOURCE, feed.getSource());
        // A missing display reason or scoped user is stored as SQL NULL, which parse checks for
        // before converting back.
        values.put(COL_DISPLAY_REASON, feed.getFeedDisplayReason() == null ? null : feed.getFeedDisplayReason().name());
        values.put(COL_SCOPED_USER, feed.getScopedUser() == null ? null : toJson(feed.getScopedUser()));
        return values;
    }

    /**
     * Only display reason and scoped user are null-checked; the enum columns go straight to
     * valueOf, which throws if a stored name matches no constant.
     */
    private static Feed parse(Cursor cursor) {
        Feed feed = new Feed();
        feed.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        feed.setFeedType(FeedType.valueOf(cursor.getString(cursor.getColumnIndex(COL_FEED_TYPE))));
        feed.setFeedTypeId(cursor.getString(cursor.getColumnIndex(COL_FEED_TYPE_ID)));
        feed.setFeedItemType(Feed.FeedItemType.valueOf(cursor.getString(cursor.getColumnIndex(COL_ITEM_TYPE))));
        feed.setExtra(cursor.getString(cursor.getColumnIndex(COL_EXTRA)));
        feed.setOrderTime(cursor.getLong(cursor.getColumnIndex(COL_ORDER_TIME)));
        feed.setSource(cursor.getString(cursor.getColumnIndex(COL_SOURCE)));
        String displayReason = cursor.getString(cursor.getColumnIndex(COL_DISPLAY_REASON));
        if (displayReason != null) {
            feed.setFeedDisplayReason(FeedDisplayReason.valueOf(displayReason));
        }
        String scopedUser = cursor.getString(cursor.getColumnIndex(COL_SCOPED_USER));
        if (scopedUser != null) {
            feed.setScopedUser(fromJson(scopedUser, ScopedUser.class));
        }
        return feed;
    }

    private static String normalize(String feedTypeId) {
        // An empty string stands for a page without a type id in the page queries.
        return feedTypeId == null ? "" : feedTypeId;
    }
}
