package com.belvinia.mifengapp.mifeng.push;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.ClickReportTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps a report of each push received (whether its notification was shown), and sends a report
 * when the user opens a push's notification.
 */
public class PushReportManager {

    private static final int MAX_REPORTS = 100;

    private final Logger logger = LoggerFactory.getLogger(PushReportManager.class);
    private final LinkedList<PushReport> reports = new LinkedList<PushReport>();

    /**
     * Records the push trackId; a second call for the same trackId updates whether it was shown.
     */
    public synchronized void addReport(String trackId, String reportId, boolean shown) {
        for (Iterator<PushReport> it = reports.iterator(); it.hasNext(); ) {
            PushReport report = it.next();
            if (report.getTrackId() != null && report.getTrackId().equals(trackId)) {
                report.setShown(report.isShown() || shown);
                if (reportId != null && reportId.length() > 0) {
                    report.setReportId(reportId);
                }
                return;
            }
        }
        reports.addLast(new PushReport(trackId, reportId, System.currentTimeMillis(), shown));
        if (reports.size() > MAX_REPORTS) {
            reports.removeFirst();
        }
        logger.debug("push received: " + trackId + " shown=" + shown);
    }

    /**
     * Posts the click to the server (push/click); kept for later when offline.
     */
    public void reportClicked(ClickedReport report) {
        new ClickReportTask(MainApplication.getInstance()).reportClick(report);
    }
}
