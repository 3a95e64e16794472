/*
 * Limits how many notifications of each push type stay on screen, and replaces an older
 * notification for the same resource. Records map each type to an insertion-ordered map from
 * resource id to notification id. They are loaded from a private file on first use, changed in
 * memory and written back after each change. When a type grows past three entries, its oldest
 * notification is cancelled and dropped.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.app.NotificationManager;
import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.qualeto.common.json.JacksonMapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationCountHelper {
    private static final Logger logger = LoggerFactory.getLogger(NotificationCountHelper.class);

    private static final int NOTIFY_COUNT_PER_PUSH_TYPE = 3;

    /**
     * In-memory copy of the file contents. Every method changes this same object, and
     * saveNotifications writes it back.
     */
    private Map<String, LinkedHashMap<String, Integer>> notifications;

    private NotificationManager notificationManager;
    private FileHelper fileHelper;

    public NotificationCountHelper() {
        fileHelper = AppFacade.instance().getFileHelper();
        notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A failure reading the file is logged and the update is skipped; write failures are logged
     * inside saveNotifications.
     */
    public void checkAndUpdateNotification(String type, String resId, Integer mId) {
        try {
            Map<String, LinkedHashMap<String, Integer>> notifications = getNotifications();

            LinkedHashMap<String, Integer> resIdToId = notifications.get(type);
            if (resIdToId == null) {
                resIdToId = new LinkedHashMap<>();
                resIdToId.put(resId, mId);

                notifications.put(type, resIdToId);

                saveNotifications();
            } else {
                Integer id = resIdToId.get(resId);
                if (id == null) {
                    resIdToId.put(resId, mId);
                    // Only a new resource can grow a type's map, so the cap is checked only here.
                    checkOver(resIdToId);
                    saveNotifications();
                } else {
                    // Cancelling the old notification, then removing the key before putting it,
                    // moves the resource to the end of the insertion order. A plain put on an
                    // existing key would keep its old position, and it would be the next entry
                    // evicted.
                    notificationManager.cancel(id);
                    resIdToId.remove(resId);
                    resIdToId.put(resId, mId);
                    saveNotifications();
                }
            }

        } catch (Exception e) {
            logger.warn("Fail to read notification count from file", e);
        }
    }

    /**
     * 删除记录
     */
    public void removeRecord(String type, Integer notificationId) {
        try {
            Map<String, LinkedHashMap<String, Integer>> notifications = getNotifications();

            Map<String, Integer> recordMap = notifications.get(type);
            // containsValue skips the save when the id is absent. Only the first entry with a
            // matching id is removed.
            if (recordMap != null && recordMap.containsValue(notificationId)) {
                Iterator<Map.Entry<String, Integer>> it = recordMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> entry = it.next();
                    if (entry.getValue().intValue() == notificationId.intValue()) {
                        it.remove();
                        break;
                    }
                }
                saveNotifications();
            }

        } catch (Exception e) {
            logger.warn("Fail to remove notification from cache", e);
        }
    }

    private void checkOver(LinkedHashMap<String, Integer> resIdToId) {
        // With the cap of 3, adding r4 after r1, r2 and r3 cancels r1's notification and removes
        // it, leaving r2, r3 and r4.
        if (resIdToId.size() > NOTIFY_COUNT_PER_PUSH_TYPE) {
            Iterator<Map.Entry<String, Integer>> iterator = resIdToId.entrySet().iterator();
            Map.Entry<String, Integer> entry = iterator.next();
            notificationManager.cancel(entry.getValue());
            iterator.remove();
        }
    }

    private Map<String, LinkedHashMap<String, Integer>> getNotifications() throws JacksonMapper.JsonParseException {
        if (notifications == null) {
            notifications = fileHelper.readPrivate("notifications_count", new TypeReference<Map<String, LinkedHashMap<String, Integer>>>() {
            });
        }
        return notifications;
    }

    private void saveNotifications() {
        try {
            fileHelper.writePrivate("notifications_count", notifications);
        } catch (Exception e) {
            logger.warn("Fail to update notification count to file", e);
        }
    }
}
