/*
 * Lets storage subclasses tell registered observers that stored data changed. notifyDataChanged
 * wraps the change type and id in a StorageNotifyData and posts one runnable through
 * ThreadHelper.runOnMainThread, which calls each observer under the lock of mObservers.
 * registerObserver and unregisterObserver take the same lock, so list changes never interleave
 * with a delivery pass.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import java.util.ArrayList;

public class BaseStorage {

    protected final ArrayList<DataChangeObserver> mObservers = new ArrayList<>();

    protected void notifyDataChanged(final ChangeType type, final String id) {
        // Built once and handed to every observer, so all of them see the same instance.
        final StorageNotifyData sourceData = new StorageNotifyData(type, id);
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mObservers) {
                    // Walking from the end means an observer that unregisters itself inside its
                    // callback (the lock is reentrant) does not make the loop skip the observers
                    // that remain.
                    for (int i = mObservers.size() - 1; i >= 0; i--) {
                        mObservers.get(i).onDataChanged(sourceData);
                    }
                }
            }
        });
    }

    public void registerObserver(DataChangeObserver observer) {
        // Registering null fails loudly, while unregistering null is silently ignored; a repeat
        // registration adds nothing.
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        } else {
            synchronized (mObservers) {
                if (!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }
            }
        }
    }

    public void unregisterObserver(DataChangeObserver observer) {
        if (observer != null) {
            synchronized (mObservers) {
                int index = mObservers.indexOf(observer);
                if (index != -1) {
                    mObservers.remove(index);
                }
            }
        }
    }

    public enum ChangeType {
        UPDATE,
        DELETE,
        BATCH_UPDATE
    }

    public static final class StorageNotifyData {
        private ChangeType changeType;
        private String id;

        public StorageNotifyData(ChangeType changeType, String id) {
            this.changeType = changeType;
            this.id = id;
        }

        public ChangeType getChangeType() {
            return changeType;
        }

        public String getId() {
            return id;
        }
    }

    public interface DataChangeObserver {
        public void onDataChanged(StorageNotifyData sourceData);
    }

}
