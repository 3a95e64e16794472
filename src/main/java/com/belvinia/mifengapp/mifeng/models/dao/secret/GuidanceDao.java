/*
 * Caches guidance entries grouped by display position. update flattens each ItemGuidance's list
 * into rows that repeat that item's display position. getAll regroups those rows into a
 * SparseArray keyed by position, with the list for each key in the query's row order, since no
 * ORDER BY is given.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.ItemGuidance;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 密语引导Dao
 */
public class GuidanceDao extends AbsDao {
    private static final String TABLE = "guidance";
    private static final String COL_GUIDANCE_ID = "guidance_id";
    private static final String COL_CONTENT = "content";
    private static final String COL_BRIEF_CONTENT = "brief_content";
    private static final String COL_IMAGE_URL = "image_url";
    private static final String COL_DISPLAY_POSITION = "display_position";

    public GuidanceDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 更新密语引导
     *
     * @param itemList 密语引导
     */
    public void update(List<ItemGuidance> itemList) {
        // Every update clears the table first, so the given list replaces all earlier guidance.
        db.delete(TABLE, null, null);
        db.beginTransaction();
        try {
            for (ItemGuidance itemGuidance : itemList) {
                List<Guidance> guidanceList = itemGuidance.getGuidances();
                for (Guidance guidance : guidanceList) {
                    ContentValues values = new ContentValues();
                    values.put(COL_GUIDANCE_ID, guidance.getId());
                    values.put(COL_CONTENT, guidance.getContent());
                    values.put(COL_BRIEF_CONTENT, guidance.getBriefContent());
                    values.put(COL_IMAGE_URL, guidance.getImageUrl());
                    // Each row carries its parent item's position; for example, an item at
                    // position 3 with two guidances writes two rows with display_position 3.
                    values.put(COL_DISPLAY_POSITION, itemGuidance.getDisplayPosition());
                    db.insert(TABLE, null, values);
                }
            }
            // The inserts are committed only after every item has been written.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取全部的引导
     *
     * @return 引导列表
     */
    public SparseArray<List<Guidance>> getAll() {
        String sql = getSql("SELECT * FROM ", TABLE);
        SparseArray<List<Guidance>> guidances = new SparseArray<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Guidance guidance = new Guidance(cursor.getString(cursor.getColumnIndex(COL_GUIDANCE_ID)),
                    cursor.getString(cursor.getColumnIndex(COL_CONTENT)),
                    cursor.getString(cursor.getColumnIndex(COL_BRIEF_CONTENT)),
                    cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL)));
            int displayPosition = cursor.getInt(cursor.getColumnIndex(COL_DISPLAY_POSITION));
            // The first row seen at a position creates that position's list. For example, rows at
            // positions 3, 0, 3 give keys 0 and 3 holding one and two entries.
            List<Guidance> guidanceList = guidances.get(displayPosition);
            if (guidanceList == null) {
                guidanceList = new ArrayList<>();
                // append handles keys arriving in any order, since the rows are not sorted by
                // position.
                guidances.append(displayPosition, guidanceList);
            }
            guidanceList.add(guidance);
        }
        AppUtils.closeCursor(cursor);
        return guidances;
    }
}
