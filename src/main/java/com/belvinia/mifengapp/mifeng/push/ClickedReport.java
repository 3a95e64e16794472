/*
 * Value object that describes a push which became a notification: its track and report ids, its
 * push type and its message or notification id, plus a receive time and a shown flag.
 * MessageReceiver builds one with the four-argument constructor and attaches it to a notification
 * Intent under the "trackId" extra, which is possible because the class is Serializable. Equality
 * and hashing depend only on the type and the two ids.
 */
package com.belvinia.mifengapp.mifeng.push;

import com.belvinia.mifengapp.mifeng.models.IProguardKeeper;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushType;

import java.io.Serializable;

public class ClickedReport implements IProguardKeeper, Serializable {

    private String trackId;
    /**
     * Neither constructor sets receivedTime or isShown, so they stay 0 and false until their
     * setters are called.
     */
    private long receivedTime;
    private boolean isShown;
    private String reportId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    private String msgId;
    private PushType msgType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public PushType getMsgType() {
        return msgType;
    }

    public void setMsgType(PushType msgType) {
        this.msgType = msgType;
    }

    /**
     * Leaves every field at its default (null, 0 or false) so the fields can be filled through
     * setters.
     */
    public ClickedReport(){}

    public ClickedReport(String trackId, String reportId, PushType msgType, String msgId) {
        this.trackId = trackId;
        this.reportId = reportId;
        this.msgType = msgType;
        this.msgId = msgId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }


    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    @Override
    public String toString() {
        // Prints only trackId, msgType and msgId; reportId, receivedTime and isShown are left out.
        return "ClickedReport{" +
                "trackId='" + trackId + '\'' +
                ", msgType=" + msgType +
                ", msgId=" + msgId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClickedReport that = (ClickedReport) o;

        // Enum types compare by identity and msgId compares null-safely. trackId is dereferenced
        // on this object, so it must be non-null for the call to return. reportId, receivedTime
        // and isShown play no part, so two reports that differ only in those fields are equal.
        return msgType == that.msgType
                && (msgId == null ? that.msgId == null : msgId.equals(that.msgId))
                && this.trackId.equals(that.trackId);
    }

    /**
     * msgType is left out of the hash, which stays consistent with equals. A null trackId or msgId
     * hashes as 0.
     */
    @Override
    public int hashCode() {
        int result = trackId != null ? trackId.hashCode() : 0;
        result = 31 * result + (msgId != null ? msgId.hashCode() : 0);
        return result;
    }

}
