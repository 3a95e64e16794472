package com.belvinia.mifengapp.mifeng.services;

import android.os.Handler;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.UnreadCountResp;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Asks the server for the unread counters once a minute while polling, and on demand, and stores
 * them in the preferences whose changes the screens listen to (badges, chat list refresh).
 */
public class UnreadCountPoller {

    private static final long POLL_INTERVAL = 60 * 1000L;
    private static final String REQUEST_ID = "unread/count";

    private final Logger logger = LoggerFactory.getLogger(UnreadCountPoller.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean polling;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            refreshUnreadCount();
            if (polling) {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public void startPolling() {
        if (!polling) {
            polling = true;
            handler.post(pollTask);
        }
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollTask);
        HttpProcessor.getInstance().cancelTask(REQUEST_ID);
    }

    public void refreshUnread() {
        refreshUnreadCount();
    }

    /**
     * Fetches the counters now; only while a user is signed in.
     */
    public void refreshUnreadCount() {
        if (!AppFacade.instance().getUserService().isAuthenticated()) {
            return;
        }
        HttpProcessor.getInstance().dispatchWithCallback(
                new ApiRequest(ApiRequest.HttpMethod.GET, "unread/count", REQUEST_ID, Collections.<String, Object>emptyMap()),
                new HttpProcessor.ResultCallback() {
                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        if (!response.isSuccess()) {
                            return;
                        }
                        try {
                            UnreadCountResp resp = AppFacade.instance().getJacksonMapper()
                                    .fromJson(response.getJsonData(), UnreadCountResp.class);
                            if (resp != null) {
                                save(resp);
                            }
                        } catch (JsonParseException e) {
                            logger.warn(e.getMessage());
                        }
                    }
                });
    }

    private void save(UnreadCountResp resp) {
        PreferencesHelper prefs = AppFacade.instance().getPreferencesHelper();
        prefs.savePrivate((int) resp.getChatMessage(), "unread_chat_message_count_from_service");
        prefs.savePrivate((int) resp.getNewFriendGroupChatCount(), "unread_new_friend_group_chat_count");
        prefs.savePrivate((int) resp.getNewOrganizationGroupChatCount(), "unread_new_organization_group_chat_count");
        prefs.savePrivate((int) resp.getNewCrowdGroupChatCount(), "unread_new_crowd_croup_chat_count");
        prefs.savePrivate((int) resp.getNewDailyReportCount(), "unread_new_dailyreport_count");
        prefs.savePrivate((int) resp.getSysNotification(), "unread_sys_notify_count");
        long applicationChatCount = 0;
        Map<String, Long> applicationCounts = resp.getGroupApplicationChatIdToUnreadMsgCount();
        if (applicationCounts != null) {
            for (Long count : applicationCounts.values()) {
                applicationChatCount += count == null ? 0 : count;
            }
        }
        prefs.savePrivate(applicationChatCount, "unread_group_application_chat_message_count_from_service");
        prefs.savePublic((int) resp.getApplicationCount(), "unread_application_count");
        prefs.savePublic((int) resp.getNewMovingFeedCount(), "unread_new_moving_feed");
    }
}
