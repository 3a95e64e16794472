/*
 * Caches promotions one row each; update replaces the whole table and getAll reads it back.
 * Booleans are stored as 1 or 0, the image, share image and avatar as JSON via toJson and
 * fromJson, and all other fields as plain columns. getAll passes values to the Promotion
 * constructor by position, so the order of its arguments must follow that constructor's parameters
 * rather than the insert order here.
 */
package com.belvinia.mifengapp.mifeng.models.dao.secret;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告
 */
public class PromotionDao extends AbsDao {


    private static final String TABLE = "promotion";

    private static final String COL_PROMOTION_ID = "promotion_id";
    private static final String COL_SHARE_CONTENT = "share_content";
    private static final String COL_CONTENT = "content";
    private static final String COL_REASON = "reason";
    private static final String COL_DISPLAY_POSITION = "display_position";
    private static final String COL_URL = "url";
    private static final String COL_OPEN_INTERIOR = "open_interior";
    private static final String COL_SHARE_PATH = "share_path";
    private static final String COL_IMAGE = "image";
    private static final String COL_SHARE_IMAGE = "share_image";
    private static final String COL_SHAREABLE = "shareable";
    private static final String COL_AVATAR = "avatar";
    private static final String COL_PROMATIONTYPE = "promationType";
    private static final String COL_TITLENAME = "titleName";

    public PromotionDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 更新小广告
     *
     * @param promotions 小广告
     */
    public void update(List<Promotion> promotions) {
        // Clears all existing promotions so that the stored set matches the given list exactly.
        db.delete(TABLE, null, null);
        db.beginTransaction();
        try {

            for (Promotion promotion : promotions) {
                ContentValues values = new ContentValues();
                values.put(COL_PROMOTION_ID, promotion.getId());
                values.put(COL_SHARE_CONTENT, promotion.getShareContent());
                values.put(COL_CONTENT, promotion.getContent());
                values.put(COL_REASON, promotion.getReason());
                values.put(COL_DISPLAY_POSITION, promotion.getDisplayPosition());
                values.put(COL_URL, promotion.getUrl());
                // Written as 1 or 0 and read back with == 1, so any other stored value would read
                // as false.
                values.put(COL_OPEN_INTERIOR, promotion.isOpenInterior() ? 1 : 0);
                values.put(COL_SHARE_PATH, promotion.getSharePath());
                // Image objects are kept as JSON text and parsed back into Image in getAll.
                values.put(COL_IMAGE, toJson(promotion.getImage()));
                values.put(COL_SHARE_IMAGE, toJson(promotion.getShareImage()));
                values.put(COL_SHAREABLE, promotion.isShareable() ? 1 : 0);
                values.put(COL_AVATAR, toJson(promotion.getAvatar()));
                // Stored as the value getPromotionType returns and read back in getAll with
                // getString.
                values.put(COL_PROMATIONTYPE, promotion.getPromotionType());
                values.put(COL_TITLENAME, promotion.getTitleName());
                db.insert(TABLE, null, values);
            }
            // Marked successful only after every promotion has been inserted.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取全部小广告
     *
     * @return 小广告
     */
    public List<Promotion> getAll() {
        // An empty table yields an empty list, not null.
        List<Promotion> promotions = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {

            // Arguments are positional: content comes before share content here, the reverse of
            // the order the columns are written in update.
            Promotion promotion = new Promotion(cursor.getString(cursor.getColumnIndex(COL_PROMOTION_ID)),
                    cursor.getString(cursor.getColumnIndex(COL_CONTENT)),
                    cursor.getString(cursor.getColumnIndex(COL_SHARE_CONTENT)),
                    fromJson(cursor.getString(cursor.getColumnIndex(COL_IMAGE)), Image.class),
                    fromJson(cursor.getString(cursor.getColumnIndex(COL_SHARE_IMAGE)), Image.class),
                    cursor.getString(cursor.getColumnIndex(COL_REASON)),
                    cursor.getInt(cursor.getColumnIndex(COL_DISPLAY_POSITION)),
                    cursor.getString(cursor.getColumnIndex(COL_URL)),
                    cursor.getInt(cursor.getColumnIndex(COL_OPEN_INTERIOR)) == 1,
                    cursor.getString(cursor.getColumnIndex(COL_SHARE_PATH)),
                    cursor.getInt(cursor.getColumnIndex(COL_SHAREABLE)) == 1,
                    fromJson(cursor.getString(cursor.getColumnIndex(COL_AVATAR)), Image.class),
                    cursor.getString(cursor.getColumnIndex(COL_PROMATIONTYPE)),
                    cursor.getString(cursor.getColumnIndex(COL_TITLENAME)));
            promotions.add(promotion);
        }
        // The cursor is closed after every row has been turned into a Promotion.
        AppUtils.closeCursor(cursor);
        return promotions;
    }
}
