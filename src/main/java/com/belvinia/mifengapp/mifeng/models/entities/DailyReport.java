/*
 * Holds one daily report entry: its kind, the refId, title, content, creation time, images and a
 * read flag. Only read can be changed through the class, by setRead.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An item of the daily report: a secret, a guidance or a bibi picked for the user. Two reports
 * are equal when their ids are.
 */
public class DailyReport implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum DailyType {
        SECRET, GUIDANCE, BIBI
    }

    private String id;
    private DailyType type;
    private String refId;
    private String title;
    private String content;
    private Date creationTime;
    private List<Image> images;
    private boolean read;

    public String getId() {
        return id;
    }

    public DailyType getType() {
        return type;
    }

    public String getRefId() {
        return refId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public List<Image> getImages() {
        return images;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Only the id counts, so two reports with the same id but different read flags are equal, and
     * two null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a DailyReport.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DailyReport other = (DailyReport) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
