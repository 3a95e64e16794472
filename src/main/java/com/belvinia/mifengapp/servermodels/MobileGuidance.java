/*
 * Mutable, serializable record of one guidance item. It holds an id, full and brief content, an
 * image URL, a title, a hidden flag and three counters. The constructors fill only id, content,
 * image URL and brief content; the title, hidden flag and counters start at null, false or 0 and
 * are set only through setters.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;

public class MobileGuidance implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances stored with the
     * old value.
     */
    private static final long serialVersionUID = 6453249672602868061L;

    private String id;

    private boolean hidden;

    private String content;

    private String imageUrl;

    private String title;

    private String briefContent;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    /**
     * Counters start at 0 and are written only through their setters; no method checks them
     * against negatives or overflow.
     */
    private int count;

    private int guidanceFeedShareCount;

    private int guidanceOperationLogCount;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGuidanceFeedShareCount() {
        return guidanceFeedShareCount;
    }

    public void setGuidanceFeedShareCount(int guidanceFeedShareCount) {
        this.guidanceFeedShareCount = guidanceFeedShareCount;
    }

    public int getGuidanceOperationLogCount() {
        return guidanceOperationLogCount;
    }

    public void setGuidanceOperationLogCount(int guidanceOperationLogCount) {
        this.guidanceOperationLogCount = guidanceOperationLogCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Public no-arg constructor, so setters alone can build a full instance.
     */
    public MobileGuidance() {
    }

    /**
     * Delegates with a null brief content.
     */
    public MobileGuidance(String id, String content, String imageUrl) {
        this(id, content, imageUrl, null);
    }

    public MobileGuidance(String id, String content, String imageUrl, String briefContent) {
        this.id = id;
        this.content = content;
        this.imageUrl = imageUrl;
        this.briefContent = briefContent;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBriefContent() {
        return briefContent;
    }

    /**
     * Prints only id, content, imageUrl and briefContent; title, hidden and the three counters are
     * left out.
     */
    @Override
    public String toString() {
        return "MobileGuidance [id=" + id + ", content=" + content + ", imageUrl=" + imageUrl + ", briefContent="
                + briefContent + "]";
    }

}
