/*
 * Persists drafts as id/content pairs in one table. updateDraft inserts or overwrites a draft by
 * id, getAllDrafts loads every row into a map keyed by id, and deleteDraft removes one row.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.Draft;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class DraftDao extends AbsDao {
	private static final String TABLE = "draft";
	
	private static final String COL_ID = "id";
	private static final String COL_CONTENT = "content";
	
	public DraftDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Does an upsert by id: it looks up the row first, inserts if none exists and otherwise
	 * updates it. The finally block closes the cursor even if save or update throws.
	 */
	public void updateDraft(Draft draft) {
		Cursor cursor = null;
		try {
			cursor = getDraftById(draft.getId());
			if(cursor.getCount() == 0) {
				save(draft);
			} else {
				cursor.moveToPosition(0);
				update(draft);
			}
			
		} finally {
			AppUtils.closeCursor(cursor);
		}
	}
	
	public Map<String, Draft> getAllDrafts() {
		Map<String, Draft> drafts = new HashMap<String, Draft>();
		String sql = getSql("SELECT * FROM ", TABLE);
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(COL_ID));
			String content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
			Draft draft = new Draft();
			draft.setId(id);
			draft.setContent(content);
			// If two rows share an id, the later one replaces the earlier one in the map.
			drafts.put(id, draft);
		}
		AppUtils.closeCursor(cursor);
		return drafts;
	}
	
	/**
	 * Returns the number of deleted rows, or 0 when the delete throws, because the exception is
	 * logged and swallowed.
	 */
	public int deleteDraft(String id) {
		int row = 0;
		try {
			row = db.delete(TABLE, COL_ID + " = ?", new String[]{id});
		} catch (Exception ex) {
			logger.error(ex.toString(), ex);
		}
		
		return row;
	}
	
	private ContentValues getValues(Draft draft) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, draft.getId());
		values.put(COL_CONTENT, draft.getContent());
		return values;
	}
	
	private Cursor getDraftById(String id) {
		return db.rawQuery(getSql("SELECT * FROM ", TABLE, " WHERE ", COL_ID, " = ?"), new String[]{String.valueOf(id)});
	}
	
	private void save(Draft draft) {
		db.insert(TABLE, null, getValues(draft));
	}
	
	
	private void update(Draft draft) {
		db.update(TABLE, getValues(draft), getSql(COL_ID, " = ?"), new String[]{String.valueOf(draft.getId())});
	}
}
