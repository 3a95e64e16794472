/*
 * System message that reports the result of a group join application. The constructor builds the
 * display text from the status once. equals and hashCode extend the id and time checks with status
 * and content.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatGroupApplicationStatusMessage extends MobileChatMessage {

    MobileChatGroupApplicationStatusMessage() {
    }

    /**
     * content is fixed here and has no setter. The no-argument constructor leaves both status and
     * content null.
     */
    public MobileChatGroupApplicationStatusMessage(String id, MobileGroupChatApplicationStatus status, Date date) {
        super(id, date);
        this.status = status;
        this.content = statusToContent(status);
    }

    private MobileGroupChatApplicationStatus status;
    private String content;

    public String getContent() {
        return content;
    }

    public MobileGroupChatApplicationStatus getStatus() {
        return status;
    }

    /**
     * APPROVED and REJECTED each map to a fixed text, and any other status throws a
     * RuntimeException. A null status throws NullPointerException, because Java switches on an
     * enum value.
     */
    private String statusToContent(MobileGroupChatApplicationStatus status) {
        String msg;
        switch (status) {
            case APPROVED:
                msg = "入群申请通过";
                break;
            case REJECTED:
                msg = "入群申请不通过";
                break;
            default:
                throw new RuntimeException("undefined type");
        }
        return msg;
    }

    /**
     * Only content is hashed, not status. Since content comes from status, equal messages still
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass equals rejects null and a different class before the cast below.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        MobileChatGroupApplicationStatusMessage other = (MobileChatGroupApplicationStatusMessage) obj;
        // Enum constants are compared by identity.
        if (status != other.status)
            return false;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MobileChatGroupApplicationStatusMessage [status=" + status + ", content=" + content + ", super="
                + super.toString() + "]";
    }
}
