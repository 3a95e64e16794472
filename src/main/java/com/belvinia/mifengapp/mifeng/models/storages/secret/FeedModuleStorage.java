/*
 * Caches feed module records by page id, loading each from FeedModuleDao on its first request.
 * Updates go to both the cache and the database before a BATCH_UPDATE notification. Also keeps a
 * circle contact list persisted through FileHelper under circlePollContacts, and a temporary
 * contact list that exists only in memory.
 */
package com.belvinia.mifengapp.mifeng.models.storages.secret;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.SecretUtils;
import com.belvinia.mifengapp.mifeng.models.dao.secret.FeedModuleDao;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedModuleStorage extends BaseStorage {
    private static final Logger logger = LoggerFactory.getLogger(FeedModuleStorage.class);

    private List<Contact> circleContacts = new ArrayList<Contact>();

    private List<Contact> tmpCircleContacts = new ArrayList<Contact>();

    private HashMap<String, FeedModule> mapFeedModules = new HashMap<String, FeedModule>();

    private FileHelper fileHelper = AppFacade.instance().getFileHelper();

    private FeedModuleDao feedModuleDao;

    public FeedModuleStorage(SQLiteDatabase db) {
        this.feedModuleDao = new FeedModuleDao(db);
    }

    public FeedModule getFeedModule(FeedType feedType, String feedTypeId) {
        String pageId = SecretUtils.getPageId(feedType, feedTypeId);
        // containsKey is used instead of a null check, so a null result from the DAO is cached and
        // not queried again.
        if (!this.mapFeedModules.containsKey(pageId)) {
            this.mapFeedModules.put(pageId, this.feedModuleDao.getFeedModule(feedType, feedTypeId));
        }
        return this.mapFeedModules.get(pageId);
    }

    public void updateFeedModule(FeedModule feedModule) {
        String pageId = SecretUtils.getPageId(feedModule.getFeedType(), feedModule.getFeedTypeId());
        this.mapFeedModules.put(pageId, feedModule);
        this.feedModuleDao.updateFeedModule(feedModule);

        // 通知刷新
        this.notifyDataChanged(ChangeType.BATCH_UPDATE, pageId);
    }

    public List<Contact> getCircleContacts() {
        // An empty list triggers a reread of the file on each call. A read failure is logged and
        // the current list is kept.
        if (AppUtils.isNullOrEmpty(this.circleContacts)) {
            try {
                this.circleContacts = this.fileHelper.readPrivate("circlePollContacts",
                        new TypeReference<List<Contact>>() {
                });
            } catch (Exception e) {
                logger.warn("Failed to read file:circlePollContacts", e);
            }
        }

        return this.circleContacts;
    }

    public void saveCircleContacts(List<Contact> addContacts) {
        this.circleContacts = getCircleContacts();
        for (Contact addContact : addContacts) {
            if (this.circleContacts.contains(addContact) == false) {
                // Contacts already present by equals are skipped, and each new one goes to the
                // front. Example: adding [A, B] to [C] gives [B, A, C].
                this.circleContacts.add(0, addContact);
            }
        }
        try {
            this.fileHelper.writePrivate("circlePollContacts", this
                    .circleContacts);
        } catch (Exception e) {
            logger.warn("Failed to write file: circlePollContacts", e);
        }
    }

    public List<Contact> getTmpContacts() {
        return tmpCircleContacts;
    }

    public void saveTmpContacts(List<Contact> contacts) {
        // Copies the contents into the same list object, so a list returned earlier by
        // getTmpContacts sees the new contents.
        this.tmpCircleContacts.clear();
        this.tmpCircleContacts.addAll(contacts);
    }
}
