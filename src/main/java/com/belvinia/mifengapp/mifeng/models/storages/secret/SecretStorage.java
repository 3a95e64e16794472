/*
 * Caches up to 100 secrets by id in an LruCache in front of SecretDao. On a miss it reads from the
 * database, and on an update it writes to both cache and database. Deleting and blocking also call
 * the feed storage from AppFacade, so cached feed pages drop the affected secret.
 */
package com.belvinia.mifengapp.mifeng.models.storages.secret;

import android.database.sqlite.SQLiteDatabase;
import android.util.LruCache;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.dao.secret.SecretDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;

import java.util.List;

public class SecretStorage extends BaseStorage {

    private static final int MAX_SIZE = 100;

    private LruCache<String, Secret> lruCacheSecrets;
    private SecretDao secretDao;

    public SecretStorage(SQLiteDatabase db) {
        lruCacheSecrets = new LruCache<>(MAX_SIZE);
        secretDao = new SecretDao(db);
    }

    public Secret getSecret(String secretId) {
        Secret secret = null;
        if (secretId != null) {
            secret = lruCacheSecrets.get(secretId);
        }

        // A null id skips the cache but still goes to querySecretById. A found secret is cached
        // and a missing one is not, so repeated misses query the database each time.
        if (secret == null) {
            secret = secretDao.querySecretById(secretId);

            if (secret != null) {
                lruCacheSecrets.put(secretId, secret);
            }
        }

        return secret;
    }

    public void clearAll() {
        secretDao.removeAll();
        lruCacheSecrets.evictAll();
    }

    public void updateSecret(List<Secret> secrets) {
        for (Secret secret : secrets) {
            updateSecretWithoutSaveDb(secret);
        }
        // The batch form fills the cache and then writes the table in one call. Unlike the single
        // form, it sends no change notification.
        secretDao.createOrUpdate(secrets);
    }

    private void updateSecretWithoutSaveDb(Secret secret) {
        // The lookup may load the secret from the database into the cache. The put then replaces
        // any entry that is not this exact instance.
        Secret src = getSecret(secret.getId());
        if (src == null || src != secret) {
            lruCacheSecrets.put(secret.getId(), secret);
        }
    }

    public void updateSecret(Secret secret) {
        updateSecretWithoutSaveDb(secret);
        secretDao.createOrUpdate(secret);
        notifyDataChanged(ChangeType.UPDATE, secret.getId());
    }

    public void removeSecret(String secretId) {
        // Listeners hear of the deletion before the feed pages, the table and the cache are
        // cleaned.
        notifyDataChanged(ChangeType.DELETE, secretId);
        AppFacade.instance().getFeedStorage().onSecretDelete(secretId);
        secretDao.deleteById(secretId);
        if (secretId != null) {
            lruCacheSecrets.remove(secretId);
        }
    }

    public void blockSecret(boolean block, Secret secret) {
        // The flag is set on the given object and saved before the feeds are moved, so the feed
        // placed on the BLOCKED page carries the saved state.
        secret.setBlocked(block);
        secretDao.createOrUpdate(secret);
        AppFacade.instance().getFeedStorage().onSecretBlock(block, secret);
    }
}
