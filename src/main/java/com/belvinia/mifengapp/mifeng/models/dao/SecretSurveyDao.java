/*
 * Persists secret surveys in the secret_survey table, storing the author and options as JSON text
 * and linking the circle by id. Writes go through createOrUpdate, which tries an update and falls
 * back to an insert; the list form wraps all of them in one transaction. Reads use a LEFT JOIN to
 * the circle table, so parse can build the survey and its circle from a single cursor row.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleDao;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class SecretSurveyDao extends AbsDao {
	public static final String TABLE = "secret_survey";
	
	private static final TypeReference<List<SecretSurveyOption>> OPTIONS_TYPE_REF = new TypeReference<List<SecretSurveyOption>>() {};
	
	private static final String COL_SURVEY_ID = "survey_id";
	
	private static final String COL_CIRCLE_ID = "circle_id";
	
	private static final String COL_AUTHOR_ORG = "author_org";
	
	private static final String COL_OPTIONS = "options";
	
	private static final String COL_CONTENT = "content";
	
	private static final String COL_VOTESUM = "voteSum";

	public SecretSurveyDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Expects a cursor positioned on a row from queryBySurveyId, because CircleDao.parse reads the
	 * circle fields from that same row. A failed JSON parse leaves the author or the options list
	 * null and raises no exception.
	 */
	public SecretSurvey parse(Cursor cursor) {
		SecretSurvey secretSurvey = new SecretSurvey();
		secretSurvey.setId(cursor.getString(cursor.getColumnIndex(COL_SURVEY_ID)));
		secretSurvey.setContent(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
		
		// A null or empty circle_id means no circle was linked, so the circle stays unset.
		if(!TextUtils.isEmpty( cursor.getString(cursor.getColumnIndex(COL_CIRCLE_ID))))
			secretSurvey.setCircle(CircleDao.parse(cursor));
		
		secretSurvey.setAuthorOrg(fromJson(cursor.getString(cursor.getColumnIndex(COL_AUTHOR_ORG)), Circle.class));
		secretSurvey.setOptions(fromJson(cursor.getString(cursor.getColumnIndex(COL_OPTIONS)), OPTIONS_TYPE_REF));
		secretSurvey.setVoteSum(cursor.getInt(cursor.getColumnIndex(COL_VOTESUM)));
		
		return secretSurvey;
	}
	
	public void create(SecretSurvey secretSurvey) {
		db.insert(TABLE, null, getValues(secretSurvey));
	}
	
	public void deleteById(String surveyId) {
		db.delete(TABLE, 
				  COL_SURVEY_ID + " = ?", 
				  new String[] { surveyId });
	}
	
	/**
	 * When the update touches zero rows, the survey is new and gets inserted. getValues omits
	 * circle_id when there is no circle, so an update in that case keeps the stored circle_id.
	 */
	public void createOrUpdate(SecretSurvey secretSurvey) {
		int row = db.update(TABLE, 
						getValues(secretSurvey),
						COL_SURVEY_ID + " = ?", 
						new String[]{secretSurvey.getId()});
		if(row == 0) {
			create(secretSurvey);
		}
	}
	
	/**
	 * All upserts share one transaction, so an exception from any item rolls back the whole batch.
	 */
	public void createOrUpdate(List<SecretSurvey> secretSurveys) {
		db.beginTransaction();
		try {
			for (SecretSurvey secretSurvey : secretSurveys) {
				createOrUpdate(secretSurvey);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public SecretSurvey queryById(String surveyId) {
		SecretSurvey secretSurvey = null;
		Cursor cursor = queryBySurveyId(surveyId);
		// With no match, moveToFirst fails and getCount is 0, so the method returns null without
		// reading the cursor.
		cursor.moveToFirst();
		if(cursor.getCount() != 0) 
			secretSurvey = parse(cursor);
		AppUtils.closeCursor(cursor);
		return secretSurvey;
	}
	
	private Cursor queryBySurveyId(String surveyId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM secret_survey s");
		sb.append(" LEFT JOIN circle c ON s.circle_id = c.circle_id");
		sb.append(" WHERE ").append("s.").append(COL_SURVEY_ID).append(" = ?");
		return db.rawQuery(sb.toString(),
					new String[]{surveyId});
	}
	
	/**
	 * Serializes the author and options with toJson, which yields null for a value that fails to
	 * convert; voteSum is stored as a plain integer.
	 */
	private ContentValues getValues(SecretSurvey secretSurvey) {
		ContentValues values = new ContentValues();
		values.put(COL_SURVEY_ID, secretSurvey.getId());
		values.put(COL_CONTENT, secretSurvey.getContent());
		values.put(COL_AUTHOR_ORG, toJson(secretSurvey.getAuthorOrg()));
		values.put(COL_OPTIONS, toJson(secretSurvey.getOptions()));
		values.put(COL_VOTESUM, secretSurvey.getVoteSum());

		if (null != secretSurvey.getCircle())
			values.put(COL_CIRCLE_ID, secretSurvey.getCircle().getId());

		return values;
	}
}
