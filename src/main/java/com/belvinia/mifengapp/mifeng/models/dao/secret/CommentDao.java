/*
 * Caches the comments of each secret, grouped by CommentListType, in one SQLite table.
 * createOrUpdate deletes a secret's rows and writes each list back with a running position;
 * getBySecretId reads them in position order and sorts each row into the list its type names, so
 * order within a list survives the round trip. Each comment is stored whole as JSON in extra, with
 * its id also kept in its own column so delete can match on it.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments kept for each secret (table comment): one row per comment and list, in list order,
 * the comment itself as JSON.
 */
public class CommentDao extends AbsDao {

    private static final String TABLE = "comment";

    private static final String COL_COMMENT_ID = "comment_id";
    private static final String COL_SECRET_ID = "secret_id";
    private static final String COL_LIST_TYPE = "list_type";
    private static final String COL_POSITION = "position";
    private static final String COL_EXTRA = "extra";

    public CommentDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Both the COMMENT and the HOT_COMMENT list are present, empty when nothing is stored.
     */
    public Map<CommentListType, List<Comment>> getBySecretId(String secretId) {
        // Every list type gets an empty list before reading, so callers can get any type without a
        // null check.
        Map<CommentListType, List<Comment>> comments = new HashMap<CommentListType, List<Comment>>();
        for (CommentListType listType : CommentListType.values()) {
            comments.put(listType, new ArrayList<Comment>());
        }
        // Positions restart at 0 for each list, so ordering by position interleaves the lists,
        // e.g. C0, H0, C1; splitting by type below still gives COMMENT the order C0, C1.
        String sql = getSql("SELECT * FROM ", TABLE, " WHERE ", COL_SECRET_ID, " = ? ORDER BY ", COL_POSITION);
        Cursor cursor = db.rawQuery(sql, new String[]{secretId});
        while (cursor.moveToNext()) {
            // valueOf throws IllegalArgumentException when the stored name matches no constant of
            // CommentListType.
            CommentListType listType = CommentListType.valueOf(cursor.getString(cursor.getColumnIndex(COL_LIST_TYPE)));
            Comment comment = fromJson(cursor.getString(cursor.getColumnIndex(COL_EXTRA)), Comment.class);
            // A null result from fromJson is skipped rather than added to the list.
            if (comment != null) {
                comments.get(listType).add(comment);
            }
        }
        AppUtils.closeCursor(cursor);
        return comments;
    }

    /**
     * Replaces what is stored for the secret with the given lists, in one transaction.
     */
    public void createOrUpdate(String secretId, Map<CommentListType, List<Comment>> comments) {
        db.beginTransaction();
        try {
            // Deleting first makes this a full replacement: comments missing from the given lists
            // disappear, and list types absent from the map lose their rows too.
            db.delete(TABLE, COL_SECRET_ID + " = ?", new String[]{secretId});
            for (Map.Entry<CommentListType, List<Comment>> entry : comments.entrySet()) {
                // A null list is skipped, which leaves that type with no rows after the delete
                // above.
                if (entry.getValue() == null) {
                    continue;
                }
                int position = 0;
                for (Comment comment : entry.getValue()) {
                    ContentValues values = new ContentValues();
                    values.put(COL_COMMENT_ID, comment.getId());
                    values.put(COL_SECRET_ID, secretId);
                    values.put(COL_LIST_TYPE, entry.getKey().name());
                    // Counts up from 0 within each list, e.g. three comments get 0, 1 and 2.
                    values.put(COL_POSITION, position++);
                    values.put(COL_EXTRA, toJson(comment));
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the comment from every list it is stored in.
     */
    public void delete(Comment comment) {
        // Matching only on comment id removes that id's rows in every list and under every secret.
        db.delete(TABLE, COL_COMMENT_ID + " = ?", new String[]{comment.getId()});
    }

    public void clearAll() {
        db.delete(TABLE, null, null);
    }
}
