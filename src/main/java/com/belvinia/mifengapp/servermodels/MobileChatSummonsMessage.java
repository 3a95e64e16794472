/*
 * Models a system summons message that still carries a sender, keeping a system text and a user
 * text beside the fields inherited from MobileChatUserMessage. Both texts take part in equals and
 * hashCode on top of the inherited fields. Two summons messages therefore match only when the base
 * fields and both texts match.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

/**
 * 
 * 系统消息--补邀消息
 * 
 */
public class MobileChatSummonsMessage extends MobileChatUserMessage {

    private static final long serialVersionUID = -3583438763349363974L;
    
    private String sysContent;
    private String content;

    MobileChatSummonsMessage() {
    }

    public MobileChatSummonsMessage(String id, String sysContent, String content, MobileScopedUser user, Date date,
            boolean fromLoginUser, String localId, boolean vip) {
        super(id, user, date, fromLoginUser, localId,vip);
        this.sysContent = sysContent;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSysContent() {
        return sysContent;
    }

    public void setSysContent(String sysContent) {
        this.sysContent = sysContent;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the superclass hash so that inherited fields still count, and a null text
        // adds 0. With both texts null the result is 31 * 31 * super.hashCode(), that is 961 times
        // the base hash.
        int result = super.hashCode();
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        result = prime * result + ((sysContent == null) ? 0 : sysContent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Runs only after the superclass check has passed, and rejects any object of another
        // concrete class, even another MobileChatUserMessage subclass.
        if (getClass() != obj.getClass())
            return false;
        MobileChatSummonsMessage other = (MobileChatSummonsMessage) obj;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (sysContent == null) {
            if (other.sysContent != null)
                return false;
        } else if (!sysContent.equals(other.sysContent))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MobileChatGroupSummonsMessage [sysContent=" + sysContent + ", content=" + content + ", super="
                + super.toString() + "]";
    }

}
