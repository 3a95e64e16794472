/*
 * Serves surveys from a 100-entry LRU memory cache backed by a DAO: reads fall through to the
 * database on a miss and cache what they find, and updates refresh the cache, then write through.
 * Only the single-survey update notifies this storage's listeners, after first notifying the feed
 * storage with no id.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.SurveyDao;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;

import java.util.List;

public class SurveyStorage extends BaseStorage {

    private static final int MAX_SIZE = 100;

    private SurveyDao surveyDao;
    private LruCache<String, Survey> lruCacheSurveys = new LruCache<>(MAX_SIZE);

    public SurveyStorage(SQLiteDatabase sqLiteDatabase) {
        super();
        this.surveyDao = new SurveyDao(sqLiteDatabase);
    }

    public Survey getSurvey(String surveyId) {
        // A null id would make LruCache.get throw, so ids must be non-null; an id missing from the
        // database returns null and is not cached, so each such lookup queries again.
        Survey survey = lruCacheSurveys.get(surveyId);
        if (survey == null) {
            survey = this.surveyDao.queryById(surveyId);
            if (survey != null) {
                lruCacheSurveys.put(surveyId, survey);
            }
        }
        return survey;
    }

    public void updateSurvey(Survey survey) {
        AppFacade.instance().getFeedStorage().notifyDataChanged(ChangeType.UPDATE, null);
        this.updateSurveyWithoutSaveDb(survey);
        this.surveyDao.createOrUpdate(survey);
        notifyDataChanged(ChangeType.UPDATE, survey.getId());
    }

    public void updateSurvey(List<Survey> surveyList) {
        for (Survey survey : surveyList) {
            updateSurveyWithoutSaveDb(survey);
        }
        this.surveyDao.createOrUpdate(surveyList);
    }

    private void updateSurveyWithoutSaveDb(Survey survey) {
        Survey _survey = getSurvey(survey.getId());
        if (_survey == null || _survey != survey) {
            lruCacheSurveys.put(survey.getId(), survey);
        }
    }
}
