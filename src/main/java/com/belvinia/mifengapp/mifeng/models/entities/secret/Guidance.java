/*
 * Describes one guidance entry with its id, title, content, brief content, image URL, two counts
 * and a hidden flag. It is built from a chat message guidance, from four strings, or from a server
 * MobileGuidance through parseGuidance and parseGuidances. Only the MobileGuidance path fills
 * title, counts and hidden; the other constructors leave them at their defaults. Display helpers
 * derive the subject text and whether a share button applies.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGuidance;
import com.belvinia.mifengapp.servermodels.MobileGuidance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Guidance implements Serializable {

    public boolean isAddImg() {
        return isAddImg;
    }

    /**
     * Returns this so calls can be chained onto construction.
     */
    public Guidance setAddImg(boolean addImg) {
        isAddImg = addImg;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True only when the id is neither null nor empty and the entry is not hidden; an entry built
     * without an id never shows the button.
     */
    public boolean isShowShareButton() {
        return !TextUtils.isEmpty(id) && !hidden;
    }

    private boolean hidden;
    private String title;
    private int count;
    private int guidanceFeedShareCount; //参与数
    private int guidanceOperationLogCount; //渴望数
    private String id;
    private String content;
    private String imageUrl;
    private String briefContent;
    private boolean isAddImg;

    private static final long serialVersionUID = 3996723987038055664L;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Guidance() {
    }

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

    /**
     * Copies only id, content, brief content and image URL; title, counts and hidden keep their
     * defaults.
     */
    public Guidance(ChatMsgGuidance guidance) {
        this.id = guidance.getId();
        this.content = guidance.getContent();
        this.briefContent = guidance.getBriefContent();
        this.imageUrl = guidance.getImageUrl();
    }


    public Guidance(String id, String content, String briefContent, String imageUrl) {
        this.id = id;
        this.content = content;
        this.briefContent = briefContent;
        this.imageUrl = imageUrl;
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
     * Prefers briefContent whenever it is non-null, even if empty, and otherwise falls back to
     * content.
     */
    public String getSubject() {
        return briefContent != null ? briefContent : this.content;
    }

    @Override
    public String toString() {
        return "Guidance [id=" + id + ", content=" + content + ", imageUrl=" + imageUrl + ", briefContent="
                + briefContent + "]";
    }

    /**
     * Null input yields null. Every field except isAddImg is copied, and isAddImg stays false.
     */
    public static Guidance parseGuidance(MobileGuidance mobileGuidance) {
        if (mobileGuidance == null) {
            return null;
        }
        Guidance guidance = new Guidance();
        guidance.id = mobileGuidance.getId();
        guidance.content = mobileGuidance.getContent();
        guidance.imageUrl = mobileGuidance.getImageUrl();
        guidance.briefContent = mobileGuidance.getBriefContent();
        guidance.title = mobileGuidance.getTitle();
        guidance.count = mobileGuidance.getCount();
        guidance.guidanceFeedShareCount = mobileGuidance.getGuidanceFeedShareCount();
        guidance.guidanceOperationLogCount = mobileGuidance.getGuidanceOperationLogCount();
        guidance.hidden = mobileGuidance.isHidden();
        return guidance;
    }

    /**
     * The input list must not be null, while null elements come back as null entries, so the
     * result always has the same size as the input.
     */
    public static List<Guidance> parseGuidances(List<MobileGuidance> mobileGuidances) {
        List<Guidance> guidances = new ArrayList<Guidance>();
        for (MobileGuidance mobileGuidance : mobileGuidances) {
            guidances.add(Guidance.parseGuidance(mobileGuidance));
        }
        return guidances;
    }

}
