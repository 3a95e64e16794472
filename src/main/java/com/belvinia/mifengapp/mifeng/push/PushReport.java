/*
 * Record of a received push: its track and report ids, the time it was received and whether it was
 * shown. Unlike ClickedReport it is not Serializable. Equality compares all four fields, and the
 * hash covers every field except reportId.
 */
package com.belvinia.mifengapp.mifeng.push;

import com.belvinia.mifengapp.mifeng.models.IProguardKeeper;

public class PushReport implements IProguardKeeper {

    private String trackId;
    private String reportId;
    private long receivedTime;
    private boolean isShown;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public PushReport() {
    }

    public PushReport(String trackId, String reportId, long receivedTime, boolean shown) {
        this.trackId = trackId;
        this.reportId = reportId;
        this.receivedTime = receivedTime;
        isShown = shown;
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

    public void setShown(boolean isShown) {
        this.isShown = isShown;
    }


    @Override
    public String toString() {
        // reportId is left out of the printed form.
        return "PushReport{" +
                "trackId='" + trackId + '\'' +
                ", receivedTime=" + receivedTime +
                ", isShown=" + isShown +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushReport that = (PushReport) o;

        // Requires non-null reportId and trackId on this object, since both are dereferenced. Time
        // and shown flag must also match for two reports to be equal.
        return receivedTime == that.receivedTime && isShown == that.isShown && reportId.equals(that.reportId)
                && this.trackId.equals(that.trackId);
    }

    @Override
    public int hashCode() {
        // trackId must be non-null here. reportId is omitted, which stays consistent with equals
        // because equal objects still agree on every hashed field.
        int result = trackId.hashCode();
        // Folds the 64-bit time into 32 bits. Example: receivedTime 0x100000002 is shifted right
        // by 32 to give 1, XOR gives 0x100000003, and the int cast keeps 3.
        result = 31 * result + (int) (receivedTime ^ (receivedTime >>> 32));
        result = 31 * result + (isShown ? 1 : 0);
        return result;
    }
}
