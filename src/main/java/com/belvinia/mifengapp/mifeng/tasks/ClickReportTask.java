/*
 * Reports a push-notification click to the server and keeps a file-backed set of reports that
 * could not be sent. reportClick stores the report and starts the task, and call runs
 * sendClickReport. That method reads the cached set first. When offline, it only adds the current
 * report and writes the set back. When online, it retries each cached report and removes each one
 * whose post returns without throwing. It then posts the current report, re-caches it if that post
 * throws, and writes what remains back to the same private file. buildClickParams turns one report
 * into the request map.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushType;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NetworkHelper;
import com.belvinia.mifengapp.mifeng.push.ClickedReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClickReportTask extends HttpAsyncTask {
    private NetworkHelper networkHelper;
    private FileHelper fileHelper;
    private ClickedReport report;

    public ClickReportTask(Context context) {
        super(context);
        networkHelper = AppFacade.instance().getNetworkHelper();
        fileHelper = AppFacade.instance().getFileHelper();
    }

    public void reportClick(ClickedReport report) {
        this.report = report;
        execute();
    }

    public JsonNode sendClickReport() throws IOException {
        JsonNode result = null;
        // Starts empty, so if reading the cache throws, the error is logged and an empty set is
        // used instead of aborting the report.
        Set<ClickedReport> cachedReports = new HashSet<>();
        try {
            cachedReports = fileHelper.readPrivate("new_cached_click_trackIds", new TypeReference<Set<ClickedReport>>() {
            });
        } catch (Exception ex) {
            logger.error(ex.toString(), ex);
        }
        // reports that could not be sent are cached and retried on the next run
        if (!networkHelper.isConnected()) {
            // Being a set, a report equal by ClickedReport's equals and hashCode to one already
            // cached is stored only once.
            cachedReports.add(report);
            fileHelper.writePrivate("new_cached_click_trackIds", AppFacade.instance().getJacksonMapper().toJson(cachedReports));
        } else {
            if (!cachedReports.isEmpty()) {
                // Removing through the iterator lets the set shrink during the loop. A report
                // whose post throws stays in the set for the next online run.
                for (Iterator<ClickedReport> it = cachedReports.iterator(); it.hasNext(); ) {
                    ClickedReport r = it.next();
                    try {
                        httpHelper.post("push/click", buildClickParams(r));
                        it.remove();
                    } catch (Exception ex) {
                        logger.error(ex.toString(), ex);
                    }
                }
            }
            try {
                // Only this post's response is returned, and the retried posts' responses are
                // dropped. If it throws, null is returned and the report joins the cache.
                result = httpHelper.post("push/click", buildClickParams(report));
            } catch (Exception ex) {
                logger.error(ex.toString(), ex);
                cachedReports.add(report);
            }
            // Written on every online run, so reports sent successfully in the retry loop drop out
            // of the stored file.
            fileHelper.writePrivate("new_cached_click_trackIds", AppFacade.instance().getJacksonMapper().toJson(cachedReports));
        }

        return result;
    }

    @Override
    public Object call() throws IOException {
        return sendClickReport();
    }

    /**
     * A null report gives an empty map. Otherwise trackId is always put, and reportId only when
     * non-empty. For the listed push types and SYS_NOTIFICATION, msgType and msgId are put even if
     * msgId is null. For any other type, each is added only when non-null. For example, a report
     * with a null type and null msgId yields just trackId, plus reportId if one is set.
     */
    private Map<String, Object> buildClickParams(ClickedReport report) {
        Map<String, Object> params = new HashMap<>();
        if (report != null) {
            PushType msgType = report.getMsgType();
            params.put("trackId", report.getTrackId());
            if (!TextUtils.isEmpty(report.getReportId())) {
                params.put("reportId", report.getReportId());
            }

            if (msgType == PushType.NEW_FRIEND_SECRET ||
                    msgType == PushType.NEW_ORGANIZATION_SECRET ||
                    msgType == PushType.NEW_CROWD_SECRET ||
                    msgType == PushType.SECRET_LIKE ||
                    msgType == PushType.COMMENT_NEW ||
                    msgType == PushType.COMMENT_LIKE ||
                    msgType == PushType.RECOMMENDATION ||
                    msgType == PushType.COMMENT_REPLIED) {
                params.put("msgType", report.getMsgType());
                params.put("msgId", report.getMsgId());
            } else if (msgType == PushType.SYS_NOTIFICATION) {
                //系统推送统计
                params.put("msgType", report.getMsgType());
                params.put("msgId", report.getMsgId());
            } else {
                if (report.getMsgType() != null) {
                    params.put("msgType", report.getMsgType());
                }
                if (report.getMsgId() != null) {
                    params.put("msgId", report.getMsgId());
                }
            }
        }
        return params;
    }
}
