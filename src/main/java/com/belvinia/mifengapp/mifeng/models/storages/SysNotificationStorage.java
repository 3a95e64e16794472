/*
 * Holds all system notifications in one in-memory list loaded from the DAO at construction, keeps
 * it newest-first after each change, and mirrors changes to the database. Every mutating method
 * edits the list in place and ends by sorting, which fires a BATCH_UPDATE with no id. Because
 * getSysNotifications returns the list object itself, callers see these changes without fetching
 * again.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.SysNotificationDao;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SysNotificationStorage extends BaseStorage {

    private List<SysNotification> sysNotifications;

    private SysNotificationDao sysNotificationDao;

    private SysNotificationComparator sysNotificationComparator;

    public SysNotificationStorage(SQLiteDatabase sqLiteDatabase) {
        super();

        this.sysNotificationDao = new SysNotificationDao(sqLiteDatabase);

        // The list is loaded in the DAO's order and not sorted here, so index 0 is the newest only
        // after the first update has sorted it.
        this.sysNotifications = this.sysNotificationDao.getAllSysNotifications();

        this.sysNotificationComparator = new SysNotificationComparator();
    }

    public List<SysNotification> getSysNotifications() {
        return this.sysNotifications;
    }


    private void sortAllSysNotifications() {
        Collections.sort(this.sysNotifications, this.sysNotificationComparator);
        BaseStorage.ChangeType changeType = ChangeType.BATCH_UPDATE;
        notifyDataChanged(changeType, null);
    }

    public SysNotification getLastSysNotification() {//获取最新一条新的系统通知
        if (AppUtils.isNullOrEmpty(sysNotifications) == false ) {
            return this.sysNotifications.get(0);
        }
        return null;
    }

    public SysNotification getSysNotificationById(String sysNotificationId) {
        for (SysNotification sysNotification : this.sysNotifications) {
            if (StringUtils.equals(sysNotificationId, sysNotification.getId())) {
                return sysNotification;
            }
        }
        return null;
    }


    public void updateSysNotification(SysNotification sysNotification) {
        SysNotification localSysNotification = getSysNotificationById(sysNotification.getId());
        // The id comparison repeats what the lookup matched; an existing entry is replaced only by
        // a different object, which keeps one entry per id.
        if (localSysNotification != null && localSysNotification.getId().equals(sysNotification.getId())) {
            if (localSysNotification != sysNotification) {
                this.sysNotifications.remove(localSysNotification);
                this.sysNotifications.add(0, sysNotification);
            }
        } else {
            this.sysNotifications.add(0, sysNotification);
        }

        this.sysNotificationDao.updateSysNotification(sysNotification);
        sortAllSysNotifications();
    }

    public void updateSysNotifications(List<SysNotification> sysNotifications) {
        this.sysNotifications.clear();
        this.sysNotifications.addAll(sysNotifications);
        // All rows are deleted and the whole list is rewritten, so the table ends up matching the
        // in-memory list.
        this.sysNotificationDao.deleteSysNotifications();
        this.sysNotificationDao.update(this.sysNotifications);
        sortAllSysNotifications();
    }

    public void readAllSysNotification() {
        sysNotificationDao.setAllReaded();
        List<SysNotification> sysNotifications = sysNotificationDao.getAllSysNotifications();
        // The contents are replaced in place rather than assigning a new list, so references
        // handed out earlier stay current.
        this.sysNotifications.clear();
        this.sysNotifications.addAll(sysNotifications);
        sortAllSysNotifications();
    }

    public void deleteSysNofications() {
        ArrayList<SysNotification> newSysNotification = new ArrayList<>();
        updateSysNotifications(newSysNotification);
    }

    public class SysNotificationComparator implements Comparator<SysNotification> {

        @Override
        public int compare(SysNotification lhs, SysNotification rhs) {
            // Newest first: lhs created at 100 and rhs at 200 gives 100, returned as 1, so lhs
            // sorts after rhs. The long difference is reduced to its sign and never cast to int.
            long time = rhs.getCreateTime() - lhs.getCreateTime();
            return time > 0 ? 1 : (time < 0 ? -1 : 0);
        }
    }


}
