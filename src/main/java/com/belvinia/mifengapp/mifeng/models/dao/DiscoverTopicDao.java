/*
 * Caches the discover topics in one table that is replaced as a whole. save clears every row and
 * inserts the new list in one transaction, and get reads all rows back as Topic objects.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.discover.Topic;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverTopicDao extends AbsDao {
	private static final String TABLE = "topic";
	
	private static final String COL_ID = "id";
	private static final String COL_NAME = "name";
	private static final String 	COL_IMAGE_URL = "image_url";
	
	public DiscoverTopicDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Returns an empty list when the table is empty; the query has no ORDER BY, so rows come back
	 * in whatever order SQLite yields.
	 */
	public List<Topic> get() {
		List<Topic> topics = new ArrayList<Topic>();
		
		String sql = getSql("SELECT * FROM ", TABLE);
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			topics.add(new Topic(
					cursor.getString(cursor.getColumnIndex(COL_ID)),
					cursor.getString(cursor.getColumnIndex(COL_NAME)),
					cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
					));
		}
		AppUtils.closeCursor(cursor);
		return topics;
	}

	public void save(List<Topic> topics) {
		// Clears the table before the transaction starts, so saving an empty list leaves the table
		// empty.
		delete(db);

		db.beginTransaction();
		try {
			for (Topic topic : topics) {
				ContentValues values = new ContentValues();
				values.put(COL_ID, topic.getId());
				values.put(COL_NAME, topic.getName());
				values.put(COL_IMAGE_URL, topic.getImageUrl());
				db.insert(TABLE, null, values);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void delete(SQLiteDatabase db) {
		db.delete(TABLE, null, null);
	}
}
