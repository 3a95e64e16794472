/*
 * Serves secret surveys from a 100-entry LRU memory cache in front of a DAO, loading from the
 * database on a miss and writing through on update. The single-survey update and the removal also
 * notify this storage's listeners and the feed storage, while the list update only refreshes the
 * cache and database.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.SecretSurveyDao;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;

import java.util.List;

public class SecretSurveyStorage extends BaseStorage {


    private static final int MAX_SIZE = 100;

    private SecretSurveyDao secretSurveyDao;
    /**
     * LruCache counts entries here, so past 100 surveys the least recently used is evicted and is
     * reloaded from the database on its next lookup.
     */
    private LruCache<String, SecretSurvey> lruCacheSurveys = new LruCache<>(MAX_SIZE);

    public SecretSurveyStorage(SQLiteDatabase sqLiteDatabase) {
        super();
        this.secretSurveyDao = new SecretSurveyDao(sqLiteDatabase);
    }

    public SecretSurvey getSecretSurvey(String surveyId) {
        SecretSurvey survey = lruCacheSurveys.get(surveyId);
        if (survey == null) {
            survey = this.secretSurveyDao.queryById(surveyId);
            if (survey != null) {
                lruCacheSurveys.put(surveyId, survey);
            }
        }
        return survey;
    }

    public void updateSurvey(SecretSurvey survey) {
        AppFacade.instance().getFeedStorage().notifyDataChanged(ChangeType.UPDATE, null);
        this.updateSurveyWithoutSaveDb(survey);
        this.secretSurveyDao.createOrUpdate(survey);
        notifyDataChanged(ChangeType.UPDATE, survey.getId());
    }

    public void updateSurvey(List<SecretSurvey> surveyList) {
        for (SecretSurvey survey : surveyList) {
            updateSurveyWithoutSaveDb(survey);
        }
        this.secretSurveyDao.createOrUpdate(surveyList);
    }

    private void updateSurveyWithoutSaveDb(SecretSurvey survey) {
        // This lookup may load the old survey from the database into the cache; the put then swaps
        // in the new instance unless the cached object is already this one.
        SecretSurvey oldSurvey = getSecretSurvey(survey.getId());
        if (oldSurvey == null || oldSurvey != survey) {
            lruCacheSurveys.put(survey.getId(), survey);
        }
    }

    public void removeSecretSurvey(String id) {
        // Listeners and the feed hear of the deletion while the cache entry still exists, so
        // getSecretSurvey can still return the survey during those callbacks.
        notifyDataChanged(ChangeType.DELETE, id);
        AppFacade.instance().getFeedStorage().onSecretDelete(id);
        this.secretSurveyDao.deleteById(id);
        lruCacheSurveys.remove(id);
    }
}
