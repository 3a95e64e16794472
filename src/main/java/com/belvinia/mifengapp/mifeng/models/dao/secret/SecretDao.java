/*
 * Stores Secret objects in the SQLite "secret" table and rebuilds them from query rows. Writes go
 * through getValues, which flattens a Secret into ContentValues. Booleans become integers, enums
 * become ordinals, and nested images and author objects become JSON strings through the inherited
 * toJson. parse reverses this with fromJson and ordinal lookups. Reads join the circle table, so
 * one cursor row also carries the secret's circle, which parse hands to CircleDao.parse. Batch
 * writes run in one transaction on the db inherited from AbsDao.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedDisplayReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SecretDao extends AbsDao {


    public static final String TABLE = "secret";

    private static final String COL_SECRET_ID = "secret_id";

    private static final String COL_CONTENT = "content";

    private static final String COL_IMAGE_URL = "image_url";

    private static final String COL_LIKED_COUNT = "liked_count";

    private static final String COL_DISLIKED_COUNT = "disliked_count";

    private static final String COL_COMMENT_COUNT = "comment_count";

    private static final String COL_LIKED_BY_USER = "liked_by_cur_user";

    private static final String COL_DISLIKED_BY_USER = "disliked_by_cur_user";

    private static final String COL_SUBSCRIBED = "subscribed";

    private static final String COL_BLOCKED = "blocked";

    private static final String COL_ALLOW_CONVERSATION = "allow_conversation";

    private static final String COL_FLOOR = "floor";

    /**
     * Holds a Sort ordinal, so reordering that enum's constants changes the meaning of rows
     * already saved.
     */
    private static final String COL_SORT = "sort";

    private static final String COL_HAS_PREV = "has_prev";

    private static final String COL_HAS_NEXT = "has_next";

    private static final String COL_IS_AUTHOR = "is_author";

    private static final String COL_AUTHOR_ORG = "author_org";

    private static final String COL_AUTHOR_SCOPED_USER = "author_scoped_user";

    private static final String COL_IS_FROM_FRIEND = "is_from_friend";

    private static final String COL_DISTANCE = "distance";

    private static final String COL_CIRCLE_ID = "circle_id";

    /**
     * Holds a FeedDisplayReason ordinal, so reordering that enum's constants changes the meaning
     * of stored rows.
     */
    private static final String COL_FEED_DISPLAY_REASON = "display_reason";

    private static final String COL_IMAGE = "image";

    private static final String COL_IMAGES = "images";

    private static final String COL_MOBILETHUMBNAILS = "mobileThumbnails";

    private static final String COL_THUMBNAIL = "thumbnail";

    private static final String COL_CAN_COMMENT_REASON = "can_comment_reason";

    private static final String COL_STRANGERENABLED = "strangerEnabled";

    private static final String COL_FOLLOW = "follow";


    /**
     * The TypeReference keeps the List<Image> element type at runtime, so Jackson can turn the
     * images and mobileThumbnails JSON arrays into Image objects rather than generic maps.
     */
    private static final TypeReference<List<Image>> TYPE_REF_IMAGE =
            new TypeReference<List<Image>>() {
            };


    public SecretDao(SQLiteDatabase db) {
        super(db);
    }


    /**
     * Returns the stored secret with this id, together with its joined circle, or null when no row
     * matches. The cursor is closed before returning in both cases.
     */
    public Secret querySecretById(String secretId) {

        Secret secret = null;

        Cursor cursor = queryBySecretId(db, secretId);

        // parse reads the current row, so the cursor must be on the first row. On an empty result
        // this call returns false, and the count check below skips parsing.
        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            secret = parse(cursor);
        }


        AppUtils.closeCursor(cursor);


        return secret;

    }


    /**
     * Inserts only secrets whose id is not yet stored and leaves existing rows untouched, all
     * inside one transaction. For example, ids [a, b] with a already present inserts only b.
     */
    public void create(List<Secret> secrets) {
        db.beginTransaction();

        try {

            for (Secret secret : secrets) {

                Cursor cursor = queryBySecretId(db, secret.getId());

                if (cursor.getCount() == 0) {
                    create(db, secret);
                }

                AppUtils.closeCursor(cursor);
            }

            // Without this mark, endTransaction rolls back every insert made in the loop.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts every secret in one transaction; unlike create(List), existing rows are overwritten
     * with the new values.
     */
    public void createOrUpdate(List<Secret> secrets) {

        db.beginTransaction();

        try {

            for (Secret secret : secrets) {

                createOrUpdate(db, secret);

            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single upsert with no transaction of its own, so it becomes part of any transaction already
     * open on db.
     */
    public void createOrUpdate(Secret secret) {
        createOrUpdate(db, secret);
    }


    /**
     * Deletes rows with this id; zero matches is not an error.
     */
    public void deleteById(String id) {

        db.delete(TABLE, "secret_id = ?", new String[]{id});
    }

    /**
     * Inserts directly, without the existence check that create(List) performs.
     */
    public void add(Secret secret) {
        db.insert(TABLE, null, getValues(secret));

    }

    private void create(SQLiteDatabase db, Secret secret) {
        db.insert(TABLE, null, getValues(secret));
    }


    /**
     * Tries an update first and inserts only when no row had this id. For example, a new id makes
     * update return 0, so the code falls through to create.
     */
    private void createOrUpdate(SQLiteDatabase db, Secret secret) {

        int row = db.update(TABLE, getValues(secret), "secret_id = ?", new String[]{secret.getId()});
        if (row == 0) {
            create(db, secret);
        }


    }

    /**
     * The join puts the secret's circle columns in the same row for CircleDao.parse. LEFT JOIN
     * keeps secrets with no matching circle, and for those the circle columns come back null. The
     * id is a bound argument, and the caller must close the returned cursor.
     */
    private Cursor queryBySecretId(SQLiteDatabase db, String secretId) {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT")
                .append(" *")
                .append(" FROM")
                .append(" secret s")
                .append(" LEFT JOIN")
                .append(" circle c")
                .append(" ON s.circle_id = c.circle_id")
                .append(" WHERE s.secret_id = ?");

        return db.rawQuery(sb.toString(),
                new String[]{secretId});

    }

    /**
     * Sets only the blocked flag; other columns keep their values, and an unknown id updates
     * nothing.
     */
    public void blocked(String secretId) {

        ContentValues values = new ContentValues();
        values.put(COL_BLOCKED, true);
        db.update(TABLE, values, "secret_id = ?", new String[]{secretId});
    }

    private static ContentValues getValues(Secret secret) {

        ContentValues values = new ContentValues();
        values.put(COL_SECRET_ID, secret.getId());
        values.put(COL_CONTENT, secret.getContent());
        values.put(COL_IMAGE_URL, secret.getImageUrl());
        values.put(COL_LIKED_COUNT, secret.getLikedCount());
        values.put(COL_DISLIKED_COUNT, secret.getDislikedCount());
        values.put(COL_COMMENT_COUNT, secret.getCommentCount());
        values.put(COL_LIKED_BY_USER, secret.isLikedByCurUser());
        values.put(COL_DISLIKED_BY_USER, secret.isDislikedByCurUser());
        values.put(COL_SUBSCRIBED, secret.isSubscribed());
        values.put(COL_ALLOW_CONVERSATION, secret.isAllowConversation());
        values.put(COL_FLOOR, secret.getFloor());
        // Requires a non-null sort, since only its ordinal is stored.
        values.put(COL_SORT, secret.getSort().ordinal());
        values.put(COL_HAS_PREV, secret.hasPrev());
        values.put(COL_HAS_NEXT, secret.hasNext());
        values.put(COL_IS_AUTHOR, secret.isAuthor());
        values.put(COL_BLOCKED, secret.isBlocked());
        values.put(COL_STRANGERENABLED, secret.isStrangerEnabled());
        values.put(COL_CAN_COMMENT_REASON, secret.getCanCommentReason());
        values.put(COL_IMAGE, toJson(secret.getImage()));
        values.put(COL_THUMBNAIL, toJson(secret.getThumbnail()));
        values.put(COL_AUTHOR_ORG, toJson(secret.getAuthorOrg()));
        values.put(COL_AUTHOR_SCOPED_USER, toJson(secret.getAuthorScopedUser()));
        values.put(COL_IS_FROM_FRIEND, secret.isFromFriend());
        values.put(COL_DISTANCE, secret.getDistance());
        values.put(COL_IMAGES, toJson(secret.getImages()));
        values.put(COL_MOBILETHUMBNAILS, toJson(secret.getMobileThumbnails()));


        // circle_id is put only when the secret has a circle. On update an omitted column keeps
        // its old value, so a secret without a circle leaves any stored circle id in place.
        Circle circle = secret.getCircle();
        if (circle != null) {
            values.put(COL_CIRCLE_ID, secret.getCircle().getId());
        }

        // A null reason is stored as UNKNOWN's ordinal, so the matching lookup in parse always has
        // a value to index.
        FeedDisplayReason feedDisplayReason = secret.getFeedDisplayReason();

        values.put(COL_FEED_DISPLAY_REASON, feedDisplayReason == null
                ? FeedDisplayReason.UNKNOWN.ordinal() : feedDisplayReason.ordinal());

        return values;
    }

    /**
     * Reads the row the cursor already points at and neither moves nor closes the cursor. Boolean
     * columns count as true only when they hold exactly 1.
     */
    public static Secret parse(Cursor cursor) {

        Secret secret = new Secret();
        secret.setId(cursor.getString(cursor.getColumnIndex(COL_SECRET_ID)));
        secret.setContent(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
        secret.setImageUrl(cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL)));
        secret.setLikedCount(cursor.getLong(cursor.getColumnIndex(COL_LIKED_COUNT)));
        secret.setDislikedCount(cursor.getLong(cursor.getColumnIndex(COL_DISLIKED_COUNT)));
        secret.setCommentCount(cursor.getLong(cursor.getColumnIndex(COL_COMMENT_COUNT)));
        secret.setLikedByCurUser(cursor.getInt(cursor.getColumnIndex(COL_LIKED_BY_USER)) == 1);
        secret.setDislikedByCurUser(cursor.getInt(cursor.getColumnIndex(COL_DISLIKED_BY_USER)) == 1);
        secret.setSubscribed(cursor.getInt(cursor.getColumnIndex(COL_SUBSCRIBED)) == 1);
        secret.setAllowConversation(
                cursor.getInt(cursor.getColumnIndex(COL_ALLOW_CONVERSATION)) == 1);
        secret.setFloor(cursor.getInt(cursor.getColumnIndex(COL_FLOOR)));
        // The stored ordinal indexes Sort.values(); for example, 0 maps back to the first declared
        // constant.
        secret.setSort(Sort.values()[cursor.getInt(cursor.getColumnIndex(COL_SORT))]);
        secret.setHasPrev(cursor.getInt(cursor.getColumnIndex(COL_HAS_PREV)) == 1);
        secret.setHasNext(cursor.getInt(cursor.getColumnIndex(COL_HAS_NEXT)) == 1);
        secret.setAuthor(cursor.getInt(cursor.getColumnIndex(COL_IS_AUTHOR)) == 1);
        secret.setBlocked(cursor.getInt(cursor.getColumnIndex(COL_BLOCKED)) == 1);
        secret.setStrangerEnabled(cursor.getInt(cursor.getColumnIndex(COL_STRANGERENABLED)) == 1);
        secret.setAuthorScopedUser(
                fromJson(cursor.getString(cursor.getColumnIndex(COL_AUTHOR_SCOPED_USER)),
                        ScopedUser.class));

        secret.setIsFromFriend(cursor.getInt(cursor.getColumnIndex(COL_IS_FROM_FRIEND)) == 1);
        secret.setDistance(cursor.getString(cursor.getColumnIndex(COL_DISTANCE)));

        secret.setImages(
                (ArrayList<Image>) fromJson(cursor.getString(cursor.getColumnIndex(COL_IMAGES)), TYPE_REF_IMAGE));
        secret.setMobileThumbnails((ArrayList<Image>) fromJson(cursor.getString(cursor.getColumnIndex(COL_MOBILETHUMBNAILS)), TYPE_REF_IMAGE));

        // A null or empty circle_id leaves the circle unset. Otherwise the circle columns of the
        // same joined row are parsed by CircleDao.parse.
        String circleId = cursor.getString(cursor.getColumnIndex(COL_CIRCLE_ID));

        if (!TextUtils.isEmpty(circleId)) {
            secret.setCircle(CircleDao.parse(cursor));
        }

        int feedDisplayReasonOrdinal = cursor.getInt(cursor.getColumnIndex(COL_FEED_DISPLAY_REASON));

        secret.setFeedDisplayReason(FeedDisplayReason.values()[feedDisplayReasonOrdinal]);

        secret.setCanCommentReason(cursor.getInt(cursor.getColumnIndex(COL_CAN_COMMENT_REASON)));

        secret.setImage(fromJson(cursor.getString(cursor.getColumnIndex(COL_IMAGE)), Image.class));
        secret.setThumbnail(fromJson(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)), Image.class));
        secret.setAuthorOrg(fromJson(cursor.getString(cursor.getColumnIndex(COL_AUTHOR_ORG)), Circle.class));

        return secret;

    }


    /**
     * Clears the whole secret table in one statement; circle rows are not touched.
     */
    public void removeAll() {
        db.delete(TABLE, null, null);
    }
}
