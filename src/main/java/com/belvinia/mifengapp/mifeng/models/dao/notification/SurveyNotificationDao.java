/*
 * Stores survey notifications in survey_notification as the survey id, the whole survey as JSON,
 * and a message. getNotification looks a row up by survey id and rebuilds the Survey from its
 * JSON, returning null when there is no row. delete and insert serve NotificationDao's full
 * replace.
 */
package com.belvinia.mifengapp.mifeng.models.dao.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * SurveyNotificationDao
 */
public class SurveyNotificationDao extends AbsDao {

    private static final String TABLE = "survey_notification";

    private static final String COL_SURVEY_ID = "survey_id";
    private static final String COL_SURVEY = "survey";
    private static final String COL_MESSAGE = "message";

    public SurveyNotificationDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 获取问卷通知
     *
     * @param surveyId 问卷ID
     */
    public SurveyNotification getNotification(String surveyId) {
        SurveyNotification notification = null;
        String sql = "SELECT * FROM " + TABLE + " WHERE " + COL_SURVEY_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(surveyId)});
        // When several rows share the id, only the first is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Survey survey = fromJson(cursor.getString(cursor.getColumnIndex(COL_SURVEY)), Survey.class);
            notification = new SurveyNotification();
            notification.setSurvey(survey);
            notification.setMessage(cursor.getString(cursor.getColumnIndex(COL_MESSAGE)));
        }
        AppUtils.closeCursor(cursor);
        return notification;
    }

    public void delete() {
        db.delete(TABLE, null, null);
    }

    public void insert(SurveyNotification notification) {
        db.insert(TABLE, null, getValues(notification));
    }

    private ContentValues getValues(SurveyNotification notification) {
        ContentValues values = new ContentValues();
        // The id is stored both as its own lookup column and inside the survey JSON below; reads
        // take the survey from the JSON.
        values.put(COL_SURVEY_ID, notification.getSurvey().getId());
        values.put(COL_SURVEY, toJson(notification.getSurvey()));
        values.put(COL_MESSAGE, notification.getMessage());
        return values;
    }




}
