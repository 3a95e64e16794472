/*
 * Client-side notification record holding an id, title, content, read flag, creation time in epoch
 * milliseconds and an optional url. The static parsers turn server MobileSysNotification objects
 * into these, one per element and in list order. After construction only the read flag and the url
 * can change.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileSysNotification;

import java.util.ArrayList;
import java.util.List;

public class SysNotification {
    private String id;
    private String title;
    private String content;
    private boolean read;
    private long createTime;
    private String url;

    SysNotification() {
    }

    /**
     * Leaves url null; use the six-argument form or setUrl when a link is present.
     */
    public SysNotification(String id, String title, String content, boolean read, long createTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.read = read;
        this.createTime = createTime;
    }

    public SysNotification(String id, String title, String content, boolean read, long createTime, String url) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.read = read;
        this.createTime = createTime;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for null input. Otherwise getCreationTime() must be non-null, because its Date
     * is turned into milliseconds with getTime(); for example, a Date at the epoch becomes 0.
     */
    public static SysNotification parseMobileSysNotification(MobileSysNotification mobileSysNotification) {
        if (mobileSysNotification == null) {
            return null;
        }
        return new SysNotification(mobileSysNotification.getId(), mobileSysNotification.getTitle(), mobileSysNotification.getContent(),
                mobileSysNotification.isRead(), mobileSysNotification.getCreationTime().getTime(), mobileSysNotification.getUrl());
    }

    /**
     * The list itself must be non-null. A null element becomes a null entry at the same index, so
     * the output size equals the input size.
     */
    public static List<SysNotification> parseMobileSysNotifications(List<MobileSysNotification> mobileSysNotifications) {
        List<SysNotification> sysNotifications = new ArrayList<SysNotification>();
        for (MobileSysNotification mobileSysNotification : mobileSysNotifications) {
            SysNotification sysNotification = SysNotification.parseMobileSysNotification(mobileSysNotification);
            sysNotifications.add(sysNotification);
        }
        return sysNotifications;
    }
}
