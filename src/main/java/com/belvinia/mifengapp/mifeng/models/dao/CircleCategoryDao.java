/*
 * Stores links between circles and categories in one table and tags each row with a Relation
 * ordinal, which keeps the two directions apart. Each save method first deletes the rows for its
 * key and direction, then inserts the new links inside a transaction. Each getter reads the linked
 * ids for one direction and loads each entity through CircleDao. The directions are independent:
 * saving a circle's categories never touches rows that saveCategoryCircles wrote for the same
 * pair.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleDao;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleCategoryDao extends AbsDao {
    private static final String TABLE = "org_category";

    private static final String COL_ORG_ID = "org_id";
    private static final String COL_CATEGORY_ID = "category_id";
    private static final String COL_RELATION = "relation"; // Relation ordinal: 0 circle_category, 1 category_circle

    public CircleCategoryDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Replaces the CIRCLE_CATEGORY rows of orgId with the given list. The delete runs before the
     * transaction begins, so it is not rolled back if a later insert fails.
     */
    public void saveCircleCategories(String orgId, List<CircleCategory> circleCategories) {
        removeCategoriesByCircleId(orgId);

        db.beginTransaction();

        try {
            for (CircleCategory circleCategory : circleCategories) {
                // This existence check skips a category id that appears twice in the list, so each
                // (org, category, relation) row is inserted once.
                Cursor cursor = query(orgId, circleCategory.getId(), CircleCategoryDao.Relation.CIRCLE_CATEGORY);
                if (cursor.getCount() == 0) {
                    db.insert(TABLE, null, getValues(orgId, circleCategory.getId(), CircleCategoryDao.Relation.CIRCLE_CATEGORY));
                }
                AppUtils.closeCursor(cursor);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Works like saveCircleCategories in the CATEGORY_CIRCLE direction: it replaces the circles
     * linked to categoryId and leaves the circle-side rows alone.
     */
    public void saveCategoryCircles(String categoryId, List<OrganizationV2> circleList) {
        removeCirclesByCategoryId(categoryId);

        db.beginTransaction();

        try {
            for (OrganizationV2 circle : circleList) {
                Cursor cursor = query(circle.getId(), categoryId, CircleCategoryDao.Relation.CATEGORY_CIRCLE);
                if (cursor.getCount() == 0) {
                    db.insert(TABLE, null, getValues(circle.getId(), categoryId, CircleCategoryDao.Relation.CATEGORY_CIRCLE));
                }
                AppUtils.closeCursor(cursor);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CircleCategory> getCircleCategories(String orgId) {
        Cursor cursor = queryCategoriesByCircle(orgId);
        List<CircleCategory> circleCategoryList = new ArrayList<CircleCategory>();
        while (cursor.moveToNext()) {
            String categoryId = cursor.getString(cursor.getColumnIndex(COL_CATEGORY_ID));
            // The loaded object is cast to CircleCategory. Items keep the cursor's row order, and
            // whatever the lookup returns, null included, is added as it is.
            CircleCategory circleCategory = (CircleCategory) CircleDao.getCircleById(db, categoryId);
            circleCategoryList.add(circleCategory);
        }
        AppUtils.closeCursor(cursor);
        return circleCategoryList;
    }

    public List<OrganizationV2> getCategoryCircles(String categoryId) {
        Cursor cursor = queryCirclesByCategory(categoryId);
        List<OrganizationV2> circleList = new ArrayList<OrganizationV2>();
        while (cursor.moveToNext()) {
            String orgId = cursor.getString(cursor.getColumnIndex(COL_ORG_ID));
            OrganizationV2 circle = (OrganizationV2) CircleDao.getCircleById(db, orgId);
            circleList.add(circle);
        }
        AppUtils.closeCursor(cursor);
        return circleList;
    }

    /**
     * Matches one exact row; both ids are bound as arguments while the relation ordinal is
     * appended as a literal.
     */
    private Cursor query(String orgId, String catId, Relation relation) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(TABLE);
        sb.append(" WHERE ").append(COL_ORG_ID).append(" = ?");
        sb.append(" AND ").append(COL_CATEGORY_ID).append(" = ?");
        sb.append(" AND ").append(COL_RELATION).append(" = ").append(relation.ordinal());

        return db.rawQuery(sb.toString(), new String[]{orgId, catId});
    }

    private Cursor queryCirclesByCategory(String catId) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(TABLE);
        sb.append(" WHERE ").append(COL_CATEGORY_ID).append(" = ?");
        sb.append(" AND ").append(COL_RELATION).append(" = ").append(CircleCategoryDao.Relation.CATEGORY_CIRCLE.ordinal());

        return db.rawQuery(sb.toString(), new String[]{catId});
    }

    private Cursor queryCategoriesByCircle(String orgId) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(TABLE);
        sb.append(" WHERE ").append(COL_ORG_ID).append(" = ?");
        sb.append(" AND ").append(COL_RELATION).append(" = ").append(CircleCategoryDao.Relation.CIRCLE_CATEGORY.ordinal());

        return db.rawQuery(sb.toString(), new String[]{orgId});
    }

    /**
     * Builds the row that both save methods insert, with the relation stored as an integer column
     * value.
     */
    private ContentValues getValues(String orgId, String catId, Relation relation) {
        ContentValues values = new ContentValues();
        values.put(COL_ORG_ID, orgId);
        values.put(COL_CATEGORY_ID, catId);
        values.put(COL_RELATION, relation.ordinal());
        return values;
    }

    /**
     * Removes only rows of the CIRCLE_CATEGORY direction, so links saved from the category side
     * for the same org survive.
     */
    private void removeCategoriesByCircleId(String orgId) {
        db.delete(TABLE, COL_ORG_ID + " = ?"
                + " AND "
                + COL_RELATION + " = " + Relation.CIRCLE_CATEGORY.ordinal(), new String[]{String.valueOf(orgId)});
    }

    private void removeCirclesByCategoryId(String catId) {
        db.delete(TABLE, COL_CATEGORY_ID + " = ?"
                + " AND "
                + COL_RELATION + " = " + Relation.CATEGORY_CIRCLE.ordinal(), new String[]{String.valueOf(catId)});
    }

    /**
     * Rows store these constants by ordinal, so the existing constants must keep their order and
     * any new one must go last.
     */
    public enum Relation {
        CIRCLE_CATEGORY,
        CATEGORY_CIRCLE
    }
}
