/*
 * Keeps a queue of report events that is loaded from common storage when the recorder is built.
 * addReportEvent appends a timestamped event, writes the whole list back to storage, then calls
 * flushReports.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.Event;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportEventRecorder extends BasePresenter {

    private static final Logger logger = LoggerFactory.getLogger(ReportEventRecorder.class);

    private List<Event> reportEvents;

    private boolean pending = false;

    public ReportEventRecorder() {
        reportEvents = AppFacade.instance().getCommonStorage().getReportEvents();
    }

    public void flushReports() {
        // Returns at once while a send is marked pending or while no events are queued.
        if (pending || AppUtils.isNullOrEmpty(reportEvents)) {
            return;
        }
    }

    public void addReportEvent(String name, String data) {
        reportEvents.add(new Event(name, data, System.currentTimeMillis()));
        // The whole list is saved after each addition, so the stored copy always matches the
        // in-memory queue.
        AppFacade.instance().getCommonStorage().saveReportEvents(reportEvents);
        flushReports();
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {

    }
}
