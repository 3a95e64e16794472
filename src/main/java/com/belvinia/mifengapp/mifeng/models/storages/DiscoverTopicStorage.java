/*
 * Serves discover topics from an in-memory list backed by a DAO, loading from the DAO whenever the
 * list is null or empty. Saving replaces the list, writes it to the DAO and sends a BATCH_UPDATE
 * with no id to observers.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.DiscoverTopicDao;
import com.belvinia.mifengapp.mifeng.models.entities.discover.Topic;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiscoverTopicStorage extends BaseStorage {

    private List<Topic> cacheTopics = new ArrayList<>();
    private DiscoverTopicDao topicDao;

    public DiscoverTopicStorage(SQLiteDatabase db) {
        topicDao = new DiscoverTopicDao(db);
    }

    public List<Topic> getTopics() {
        // An empty cache is treated as not loaded, so an empty table is read again on every call.
        if (AppUtils.isNullOrEmpty((Collection<?>) cacheTopics)) {
            cacheTopics = topicDao.get();
        }
        return cacheTopics;
    }

    public Topic get(String id) {
        for (Topic topic : getTopics()) {
            // A linear scan over getTopics, so a lookup may trigger the DAO load; no match returns
            // null.
            if (topic.getId().equals(id)) {
                return topic;
            }
        }
        return null;
    }

    public void saveTopics(List<Topic> topics) {
        // Keeps the caller's list itself as the cache.
        cacheTopics = topics;
        topicDao.save(topics);
        notifyDataChanged(ChangeType.BATCH_UPDATE, null);
    }


}
