/*
 * Response wrapper that adds a DailyReport and a NotificationHandler.NotificationEvent to
 * BaseResponse's error code and status message. All four values go through the constructor, and
 * the class offers only getters for the two it keeps.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.mifeng.models.entities.DailyReport;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.services2.NotificationHandler;

public class DailyReportResult extends BaseResponse {
    private DailyReport dailyReport;
    private NotificationHandler.NotificationEvent notificationEvent;

    public DailyReportResult(int errCode, String statusMessage, DailyReport dailyReport, NotificationHandler.NotificationEvent notificationEvent) {
        super(errCode, statusMessage);

        this.dailyReport = dailyReport;
        this.notificationEvent = notificationEvent;
    }

    public DailyReport getDailyReport() {
        return dailyReport;
    }

    public NotificationHandler.NotificationEvent getNotificationEvent() {
        return notificationEvent;
    }
}
