/*
 * Sends notification and daily-report requests and turns their responses into observer results,
 * notification storage updates and a daily-report unread count kept in private preferences. Each
 * request stores what onResult will need in its body, either the NotificationEvent under
 * "notificationEvent" or the DailyReport under "KEY_REPORTS_TYPE", and onResult reads it back by
 * command. Notification loads emit a placeholder result with status -1 before the real one
 * arrives. Local edits go through the storage, and observers hear of them only when the storage
 * reports a change.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.DailyReport;
import com.belvinia.mifengapp.mifeng.models.entities.notification.DailyReportResult;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.NotificationResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.NotificationResp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationHandler extends BasePresenter {
    private final static Logger logger = LoggerFactory.getLogger(NotificationHandler.class);

    public NotificationHandler() {
        networkClient.registerHandler("notifications/v2", this);
        networkClient.registerHandler("notification/markids", this);
        networkClient.registerHandler("notification/markids/v2", this);

        networkClient.registerHandler("dailyReport", this);
        networkClient.registerHandler("dailyReport/delete", this);
        networkClient.registerHandler("dailyReport/markRead", this);
        networkClient.registerHandler("dailyReport/markRead/all", this);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse jsonResponse) {
        // Each mark and daily-report branch acts only on status 0; on failure none of them
        // notifies observers.
        if (request.getCmd().equals("notification/markids/v2")) {
            if (jsonResponse.getStatusCode() == 0) {
                // The unread count is zeroed on any successful mark, whether one id or all were
                // marked.
                appFacade.getNotificationStorage().setUnReadCount(0);
                Map params = request.getParams();

                // An absent "sid" means markNotificationRead got null, so everything was marked
                // and observers get CLEAN; a given sid yields CLEAN_ONE.
                if (params == null || params.get("sid") == null) {
                    notifyObserversWith(new NotificationResult(0, null, null, NotificationEvent.CLEAN));
                } else {
                    notifyObserversWith(new NotificationResult(0, null, null, NotificationEvent.CLEAN_ONE));
                }

            }
        } else if (request.getCmd().equals("dailyReport/markRead/all")) {
            if (jsonResponse.getStatusCode() == 0) {
                // Passing null makes updateUnreadDailyCount reset the stored count to 0.
                updateUnreadDailyCount((DailyReport)null);
                notifyObserversWith(new DailyReportResult(0, null, null, NotificationEvent.CLEAN));

            }
        } else if (request.getCmd().equals("dailyReport/markRead")) {
            if (jsonResponse.getStatusCode() == 0) {
                // The body is the Map built by markDailyReportRead or deleteDailyReport, and the
                // report it holds tells observers which one changed.
                Map body = (Map)request.getBody();
                DailyReport dailyReport = (DailyReport) body.get("KEY_REPORTS_TYPE");
                updateUnreadDailyCount(dailyReport);
                notifyObserversWith(new DailyReportResult(0, null, dailyReport, NotificationEvent.CLEAN_ONE));

            }
        } else if (request.getCmd().equals("dailyReport/delete")) {
            if (jsonResponse.getStatusCode() == 0) {
                Map body = (Map)request.getBody();
                DailyReport dailyReport = (DailyReport) body.get("KEY_REPORTS_TYPE");
                // Deleting an unread report lowers the unread count by one, the same as marking it
                // read.
                updateUnreadDailyCount(dailyReport);
                notifyObserversWith(new DailyReportResult(0, null, dailyReport, NotificationEvent.REMOVE));
            }
        } else if (request.getCmd().equals("dailyReport")) {
            // The daily report list goes to the callback given to loadDailyReports.
        }   else {
            // Reached for notifications/v2 and any other registered command without its own
            // branch; the body must be a Map carrying the NotificationEvent, which both
            // notification loaders set.
            Map m = (Map) request.getBody();
            NotificationEvent nEvent = (NotificationEvent) m.get("notificationEvent");
            if (jsonResponse.getStatusCode() != 0) {
                notifyObserversWith(new NotificationResult(jsonResponse.getStatusCode(), jsonResponse.getErrMsg(), null, nEvent));
            } else {
                NotificationResult r;
                try {
                    String jsonStr = jsonResponse.getJsonData().toString();
                    NotificationResp resp = AppFacade.instance().getJacksonMapper().readValue(jsonStr, NotificationResp.class);
                    List<Notification> notifications = Notification.parseNotifications(resp.getNotifications());
                    r = new NotificationResult(0, null, notifications, nEvent);
                    // The server's unread count goes into both the result and the storage, so
                    // later storage readers agree with what observers were shown.
                    r.setUnReadCount(resp.getUnReadCount());
                    appFacade.getNotificationStorage().putNotifications(notifications);
                    appFacade.getNotificationStorage().setUnReadCount(resp.getUnReadCount());

                } catch (Exception e) {
                    logger.warn(e.toString(), e);
                    // Any parse or storage failure becomes a STATUS_PARSE_ERROR result with the
                    // localized failure text and no list, still tagged with the original event.
                    r = new NotificationResult(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_operation_failed), null, nEvent);
                }

                notifyObserversWith(r);
            }
        }
    }

    /**
     * With a cached list, every cached item is marked read in memory, observers get the list at
     * once as RELOAD, and the server is asked only when isSync is true. With a null or empty
     * cache, the server is always asked. For example, reloadNotifications(false) with 5 cached
     * items sends no request.
     */
    public void reloadNotifications(boolean isSync) {
        List<Notification> notifications = appFacade.getNotificationStorage().getNotifications();
        if (notifications != null && !notifications.isEmpty()) {
            for (Notification noti : notifications) {
                noti.setRead(true);
            }

            notifyObserversWith(new NotificationResult(0, null, notifications, NotificationEvent.RELOAD));

            if (isSync) {
                requestReloadNotifications();
            }
        } else {
            requestReloadNotifications();
        }
    }

    /**
     * Passing null omits "sid", which onResult treats as marking everything.
     */
    public void markNotificationRead(String sid) {
        final Map<String, Object> params = new HashMap<>();
        if (sid != null)
            params.put("sid", sid);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "notification/markids/v2", "markids_v2", params, null);
        networkClient.sendRequest(request);
    }

    /**
     * Differs from requestReloadNotifications only in tagging the request and the placeholder with
     * REFRESH, so observers can tell the two apart.
     */
    public void refreshNotifications() {
        Map body = new HashMap();
        body.put("notificationEvent", NotificationEvent.REFRESH);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "notifications/v2", "loadNotifications", Collections.emptyMap(), body);
        networkClient.sendRequest(request);

        notifyObserversWith(new NotificationResult(-1, null, null, NotificationEvent.REFRESH));
    }

    private void requestReloadNotifications() {
        Map body = new HashMap();
        body.put("notificationEvent", NotificationEvent.RELOAD);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "notifications/v2", "loadNotifications", Collections.<String, Object>emptyMap(), body);
        networkClient.sendRequest(request);

        notifyObserversWith(new NotificationResult(-1, null, null, NotificationEvent.RELOAD));
    }

    /**
     * The storage call reports whether anything was removed, and only then do observers get the
     * full current list.
     */
    public void removeNotificationBySecret(String secretId) {
        if (appFacade.getNotificationStorage().removeNotificationBySecretId(secretId) == true) {
            notifyObserversWith(new NotificationResult(0, null, appFacade.getNotificationStorage().getNotifications(), NotificationEvent.REMOVE));
        }
    }

    public void updateFromSecret(Secret secret) {
        if (appFacade.getNotificationStorage().updateNotificationWithSecret(secret, true) == true) {
            notifyObserversWith(new NotificationResult(0, null, appFacade.getNotificationStorage().getNotifications(), NotificationEvent.UPDATE));
        }
    }

    public void updateNotification(Notification notification) {
        if (appFacade.getNotificationStorage().updateNotification(notification) == true) {
            notifyObserversWith(new NotificationResult(0, null, appFacade.getNotificationStorage().getNotifications(), NotificationEvent.UPDATE));
        }
    }

    /**
     * A removal here is reported as UPDATE, with the full remaining list.
     */
    public void removeNotificationBySurvey(String id) {
        if (appFacade.getNotificationStorage().removeNotificationBySurveyId(id)) {
            notifyObserversWith(new NotificationResult(0, null, appFacade.getNotificationStorage().getNotifications(), NotificationEvent.UPDATE));
        }
    }

    /**
     * Each page asks for up to 20 reports, and only LOAD_MORE adds maxTime. The response is
     * delivered to callback, since onResult does nothing for this command.
     */
    public void loadDailyReports(NotificationEvent event, long maxTime, long minTime, HttpProcessor.ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ps", 20);
        if (event == NotificationEvent.LOAD_MORE) {
            params.put("maxTime", maxTime);
        }
        Map body = new HashMap();
        body.put("KEY_REPORTS_TYPE", event);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                "dailyReport", "dailyReport", params, body, callback);
        networkClient.sendRequest(request);

    }

    public void markAllDailyReportsRead() {
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST,
                "dailyReport/markRead/all", "dailyReport/markRead/all", Collections.emptyMap(), null);
        networkClient.sendRequest(request);
    }

    public void markDailyReportRead(DailyReport dailyReport) {
        Map<String, Object> params = new HashMap<>();
        // Requires a non-null report; its id goes into the query and the report itself into the
        // body for onResult.
        params.put("id", dailyReport.getId());
        Map body = new HashMap();
        body.put("KEY_REPORTS_TYPE", dailyReport);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST,
                "dailyReport/markRead", "dailyReport/markRead", params, body);
        networkClient.sendRequest(request);
    }

    public void deleteDailyReport(DailyReport dailyReport) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", dailyReport.getId());
        Map body = new HashMap();
        body.put("KEY_REPORTS_TYPE", dailyReport);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST,
                "dailyReport/delete", "dailyReport/delete", params, body);
        networkClient.sendRequest(request);
    }

    /**
     * Keeps the stored count from going below zero. A null report resets it to 0, a report already
     * read leaves it unchanged, and an unread report lowers it by one when it is above zero. For
     * example, a count of 3 becomes 2, while 0 stays 0.
     */
    public void updateUnreadDailyCount(DailyReport dailyReport) {
        if (dailyReport == null)
            preferencesHelper.savePrivate(0, "unread_new_dailyreport_count");
        else if(!dailyReport.isRead()){
            int unReadCount = preferencesHelper.getPrivate(int.class, "unread_new_dailyreport_count", 0);
            if(unReadCount > 0){
                preferencesHelper.savePrivate(unReadCount-1, "unread_new_dailyreport_count");
            }
        }
    }

    /**
     * Tags each result so observers know which operation produced it; daily-report results reuse
     * the same values.
     */
    public enum NotificationEvent {
        RELOAD,
        REFRESH,
        LOAD_MORE,
        REMOVE,
        UPDATE,
        CLEAN,
        CLEAN_ONE,
    }

}
