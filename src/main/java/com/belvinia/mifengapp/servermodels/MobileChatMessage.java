/*
 * Abstract base for every chat message, holding only an id and a time. Jackson type info lets JSON
 * be read back into the right subclass. equals and hashCode use id and time, and subclasses extend
 * them.
 */
package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public abstract class MobileChatMessage implements Serializable {

    /**
     * A fixed id keeps Java serialization compatible as long as changes to the class stay
     * compatible.
     */
    private static final long serialVersionUID = 7807483190454254119L;

    MobileChatMessage() {
    }

    public MobileChatMessage(String id, Date time) {
        this.time = time;
        this.id = id;
    }

    private Date time;
    private String id;

    public Date getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    /**
     * Both id and time can be changed, and changing either one changes hashCode.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means an instance never equals an instance of a subclass or sibling
        // class, even if the id and time are the same.
        if (getClass() != obj.getClass())
            return false;
        MobileChatMessage other = (MobileChatMessage) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (time == null) {
            if (other.time != null)
                return false;
        } else if (!time.equals(other.time))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MobileChatMessage [id=" + id + ", time=" + time + "]";
    }
}
