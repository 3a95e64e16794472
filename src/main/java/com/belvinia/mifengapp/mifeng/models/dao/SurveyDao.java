/*
 * Persists surveys in the survey table the same way as secret surveys but without a vote count:
 * author and options are kept as JSON text and the circle as a circle_id. createOrUpdate updates
 * by survey_id and inserts when nothing matched, and the list form does this inside one
 * transaction. queryById joins the circle table so parse can fill both the survey and its circle
 * from one row.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleDao;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SurveyOption;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class SurveyDao extends AbsDao {
	public static final String TABLE = "survey";
	
	private static final TypeReference<List<SurveyOption>> OPTIONS_TYPE_REF = new TypeReference<List<SurveyOption>>() {};
	
	private static final String COL_SURVEY_ID = "survey_id";
	
	private static final String COL_CIRCLE_ID = "circle_id";
	
	private static final String COL_AUTHOR_ORG = "author_org";
	
	private static final String COL_OPTIONS = "options";
	
	private static final String COL_CONTENT = "content";

	public SurveyDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * The cursor must sit on a row that includes the joined circle columns, since CircleDao.parse
	 * reads them from the same cursor. JSON columns that fail to parse become null fields.
	 */
	public Survey parse(Cursor cursor) {
		Survey survey = new Survey();
		survey.setId(cursor.getString(cursor.getColumnIndex(COL_SURVEY_ID)));
		survey.setContent(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
		
		if(!TextUtils.isEmpty( cursor.getString(cursor.getColumnIndex(COL_CIRCLE_ID))))
			survey.setCircle(CircleDao.parse(cursor));
		
		survey.setAuthorOrg(fromJson(cursor.getString(cursor.getColumnIndex(COL_AUTHOR_ORG)), Circle.class));
		survey.setOptions(fromJson(cursor.getString(cursor.getColumnIndex(COL_OPTIONS)), OPTIONS_TYPE_REF));
		
		return survey;
	}
	
	public void create(Survey survey) {
		db.insert(TABLE, null, getValues(survey));
	}
	
	public void deleteById(String surveyId) {
		db.delete(TABLE, 
				  COL_SURVEY_ID + " = ?", 
				  new String[] { surveyId });
	}
	
	/**
	 * For example, a survey whose id is not stored yet makes the update return 0, which triggers
	 * create; a survey whose id exists is overwritten in place.
	 */
	public void createOrUpdate(Survey survey) {
		int row = db.update(TABLE, 
						getValues(survey),
						COL_SURVEY_ID + " = ?", 
						new String[]{survey.getId()});
		if(row == 0) {
			create(survey);
		}
	}
	
	/**
	 * A throw from any item skips setTransactionSuccessful, so endTransaction rolls back every
	 * upsert in the batch.
	 */
	public void createOrUpdate(List<Survey> surveys) {
		db.beginTransaction();
		try {
			for (Survey survey : surveys) {
				createOrUpdate(survey);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Returns null when no row matches surveyId; otherwise it parses the first row.
	 */
	public Survey queryById(String surveyId) {
		Survey survey = null;
		Cursor cursor = queryBySurveyId(surveyId);
		cursor.moveToFirst();
		if(cursor.getCount() != 0) 
			survey = parse(cursor);
		AppUtils.closeCursor(cursor);
		return survey;
	}
	
	private Cursor queryBySurveyId(String surveyId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM survey s");
		sb.append(" LEFT JOIN circle c ON s.circle_id = c.circle_id");
		sb.append(" WHERE ").append("s.").append(COL_SURVEY_ID).append(" = ?");
		return db.rawQuery(sb.toString(),
					new String[]{surveyId});
	}
	
	private ContentValues getValues(Survey survey) {
		ContentValues values = new ContentValues();
		values.put(COL_SURVEY_ID, survey.getId());
		values.put(COL_CONTENT, survey.getContent());
		values.put(COL_AUTHOR_ORG, toJson(survey.getAuthorOrg()));
		values.put(COL_OPTIONS, toJson(survey.getOptions()));

		// circle_id is written only when a circle is set, so an update without a circle leaves the
		// stored value as it was.
		if (null != survey.getCircle())
			values.put(COL_CIRCLE_ID, survey.getCircle().getId());

		return values;
	}
}
