/*
 * Stores circles in the local SQLite circle table and reads them back as the matching subclass.
 * Both save paths run inside one transaction, look each circle up by id, and insert only when no
 * row exists, so existing rows are never updated. getValues writes a circle_type name that parse
 * later turns back into OrganizationV2, Crowd or CircleCategory through a switch.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class CircleDao extends AbsDao {

    private final static String TABLE = "circle";

    private final static String COL_CIRCLE_ID = "circle_id";
    private final static String COL_CIRCLE_NAME = "circle_name";
    private final static String COL_CIRCLE_STATUS = "circle_status";
    private final static String COL_CIRCLE_TYPE = "circle_type";
    private final static String COL_ORG_TYPE = "org_type";
    private final static String COL_JOIN_COUNT = "join_count";
    private final static String COL_SUBSCRIPTION_COUNT = "subscription_count";

    public CircleDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Collects circles from the secret feeds among the module's stored feeds, skipping other feed
     * types and secrets without a circle.
     */
    public void save(FeedModule module) {
        List<Feed> feeds = AppFacade.instance().getFeedStorage().getFeeds(module);
        db.beginTransaction();
        try {
            for (Feed feed : feeds) {
                if (feed.getFeedItemType() == Feed.FeedItemType.SECRET) {
                    Circle circle = feed.getSecret().getCircle();
                    if (circle != null) {
                        Cursor cs = queryByCircleId(db, circle.getId());
                        if (cs.getCount() == 0) {
                            db.insert(TABLE, null, CircleDao.getValues(circle));
                        }
                        AppUtils.closeCursor(cs);
                    }
                }
            }
            // Marks the transaction for commit. An exception before this line skips it, so
            // endTransaction rolls back every insert from this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveCircles(List<? extends Circle> circles) {
        db.beginTransaction();
        try {
            for (Circle circle : circles) {
                // Null entries are skipped. A duplicate id in the list is inserted once, because
                // the second lookup sees the first row within the same transaction.
                if (circle == null) continue;
                Cursor cs = queryByCircleId(db, circle.getId());
                if (cs.getCount() == 0) {
                    db.insert(TABLE, null, CircleDao.getValues(circle));
                }
                AppUtils.closeCursor(cs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static Circle getCircleById(SQLiteDatabase db, String circleId) {
        Circle circle = null;
        Cursor cs = queryByCircleId(db, circleId);
        try {
            // Only the first matching row is read; no match returns null.
            if (cs.moveToNext()) {
                circle = parse(cs);
            }
        } finally {
            AppUtils.closeCursor(cs);
        }
        return circle;
    }

    public static Circle parse(Cursor cursor) {
        String circleId = cursor.getString(cursor.getColumnIndex(COL_CIRCLE_ID));
        String circleName = cursor.getString(cursor.getColumnIndex(COL_CIRCLE_NAME));
        // valueOf throws IllegalArgumentException for a stored name that is not in CircleType, and
        // NullPointerException when the column is null.
        Circle.CircleType circleType = Circle.CircleType.valueOf(cursor.getString(cursor.getColumnIndex(COL_CIRCLE_TYPE)));

        Circle circle;
        switch (circleType) {
            case ORGANIZATION:
                // Only organizations read org_type and circle_status; the other branches ignore
                // those columns.
                OrganizationType orgType = OrganizationType.valueOf(cursor.getString(cursor.getColumnIndex(COL_ORG_TYPE)));
                CircleStatus status = CircleStatus.valueOf(cursor.getString(cursor.getColumnIndex(COL_CIRCLE_STATUS)));
                circle = new OrganizationV2(circleId, circleName, orgType, status);
                break;
            case CROWD:
                circle = new Crowd(circleId, circleName);
                break;
            case CIRCLE_CATEGORY:
                circle = new CircleCategory(circleId, circleName);
                break;
            // CIRCLE, the one CircleType without a case, lands here, is logged, and returns null.
            default:
                circle = null;
                logger.error("Unsupport circle type:" + circleType);
                break;
        }

        return circle;
    }

    /**
     * Which type-specific columns get filled depends on the subclass. Organizations store their
     * own type and status, crowds and categories store NORMAL status, and any other Circle gets
     * only id, name and counts.
     */
    private static ContentValues getValues(Circle circle) {
        ContentValues values = new ContentValues();

        values.put(COL_CIRCLE_ID, circle.getId());
        values.put(COL_CIRCLE_NAME, circle.getName());
        values.put(COL_JOIN_COUNT, circle.getJoinCount());
        values.put(COL_SUBSCRIPTION_COUNT, circle.getSubscriptionCount());

        if (circle instanceof OrganizationV2) {
            values.put(COL_CIRCLE_TYPE, Circle.CircleType.ORGANIZATION.name());
            values.put(COL_ORG_TYPE, ((OrganizationV2) circle).getType().name());
            values.put(COL_CIRCLE_STATUS, ((OrganizationV2) circle).getCircleStatus().name());
        } else if(circle instanceof Crowd) {
            values.put(COL_CIRCLE_TYPE, Circle.CircleType.CROWD.name());
            values.put(COL_CIRCLE_STATUS, CircleStatus.NORMAL.name());
        } else if (circle instanceof CircleCategory) {
            values.put(COL_CIRCLE_TYPE, Circle.CircleType.CIRCLE_CATEGORY.name());
            values.put(COL_CIRCLE_STATUS, CircleStatus.NORMAL.name());
        }
        return values;
    }

    private static Cursor queryByCircleId(SQLiteDatabase db, String circleId) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(TABLE).append(" WHERE ");
        sb.append(COL_CIRCLE_ID).append(" = ?");

        // The id is bound as a parameter rather than spliced into the SQL text, so quotes in it
        // need no escaping.
        return db.rawQuery(sb.toString(), new String[]{circleId});
    }
}
