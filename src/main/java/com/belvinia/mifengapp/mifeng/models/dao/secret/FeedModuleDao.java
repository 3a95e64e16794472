/*
 * Stores and restores the paging state of each feed page as a FeedModule. getFeedModule keys its
 * lookup with SecretUtils.getPageId of the feed type and type id, while updateFeedModule writes
 * the row under feedModule.getPageId, replacing any old row; the two keys must agree for a written
 * module to be found again. The other columns carry the count, page mark, timestamps, subject type
 * and extra between the two methods.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.SecretUtils;
import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * The paging state of each feed page (table feed_module), one row per page id.
 */
public class FeedModuleDao extends AbsDao {

    private static final String TABLE = "feed_module";

    private static final String COL_PAGE_ID = "page_id";
    private static final String COL_FEED_TYPE = "feed_type";
    private static final String COL_FEED_TYPE_ID = "feed_type_id";
    private static final String COL_SUBJECT_TYPE = "subject_type";
    private static final String COL_COUNT = "count";
    private static final String COL_PAGE_MARK = "page_mark";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_MIN_TIME = "min_time";
    private static final String COL_MAX_TIME = "max_time";
    private static final String COL_EXTRA = "extra";

    public FeedModuleDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Never null: a page with no row gets a new, empty module.
     */
    public FeedModule getFeedModule(FeedType feedType, String feedTypeId) {
        // The module is built before the query, so a miss returns it with whatever values
        // FeedModule's constructor sets.
        FeedModule feedModule = new FeedModule(feedType, feedTypeId);
        String sql = getSql("SELECT * FROM ", TABLE, " WHERE ", COL_PAGE_ID, " = ?");
        // Only the first row is read; the key holds one row per page id.
        Cursor cursor = db.rawQuery(sql, new String[]{SecretUtils.getPageId(feedType, feedTypeId)});
        if (cursor.moveToFirst()) {
            // Feed type and type id are not read back from the row; the module keeps the values
            // passed in.
            feedModule.setSubjectType(cursor.getString(cursor.getColumnIndex(COL_SUBJECT_TYPE)));
            feedModule.setCount(cursor.getInt(cursor.getColumnIndex(COL_COUNT)));
            feedModule.setPageMark(cursor.getInt(cursor.getColumnIndex(COL_PAGE_MARK)));
            feedModule.setTimestamp(cursor.getLong(cursor.getColumnIndex(COL_TIMESTAMP)));
            feedModule.setMinTime(cursor.getLong(cursor.getColumnIndex(COL_MIN_TIME)));
            feedModule.setMaxTime(cursor.getLong(cursor.getColumnIndex(COL_MAX_TIME)));
            feedModule.setExtra(cursor.getString(cursor.getColumnIndex(COL_EXTRA)));
        }
        AppUtils.closeCursor(cursor);
        return feedModule;
    }

    /**
     * Replaces the row of the module's page.
     */
    public void updateFeedModule(FeedModule feedModule) {
        ContentValues values = new ContentValues();
        values.put(COL_PAGE_ID, feedModule.getPageId());
        // The feed type goes in by constant name, though getFeedModule never reads this column
        // back.
        values.put(COL_FEED_TYPE, feedModule.getFeedType().name());
        values.put(COL_FEED_TYPE_ID, feedModule.getFeedTypeId());
        values.put(COL_SUBJECT_TYPE, feedModule.getSubjectType());
        values.put(COL_COUNT, feedModule.getCount());
        values.put(COL_PAGE_MARK, feedModule.getPageMark());
        values.put(COL_TIMESTAMP, feedModule.getTimestamp());
        values.put(COL_MIN_TIME, feedModule.getMinTime());
        values.put(COL_MAX_TIME, feedModule.getMaxTime());
        values.put(COL_EXTRA, feedModule.getExtra());
        // CONFLICT_REPLACE swaps the whole row, so every column is written from the module each
        // time, not just the ones that changed.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
