/*
 * Shows the system notifications held in local storage, refreshes them from the server, and lets
 * the user mark them all read. onCreate first renders the stored list, then registers a storage
 * observer, then starts the load task. The load task and the clear task only write to storage and
 * never redraw the list themselves; the observer re-reads storage and redraws through
 * showNotifications. Tapping a row opens its URL in the in-app web view, or opens the detail
 * screen when the row has content but no URL. The observer is removed in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.domain.SysNotificationsResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.qualeto.common.json.JacksonMapper.JsonParseException;

public class SysNotificationActivity extends BaseMimiActivity {
    private static final Logger LOG = LoggerFactory.getLogger(SysNotificationActivity.class);

    private com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationAdapter adapter;
    private ListView listView;
    private EmptyView emptyView;
    private MenuItem clearMenuItem;
    /**
     * Created on the first clear and kept for later clears.
     */
    private ClearSysNotificationTask clearTask;

    /**
     * Ignores notifyData and re-reads the whole list from storage on every change.
     */
    private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            showNotifications(appFacade.getSysNotificationStorage().getSysNotifications());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notification);

        // Must run before the calls below because it assigns listView and emptyView.
        onNextDisabled();

        AppUtils.setOverScrollNever(listView);
        initEmptyView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the notification that SysNotificationAdapter stores on each row view. A
                // URL takes priority over content, and a row with neither does nothing.
                SysNotification sysNotification = (SysNotification) view.getTag(R.id.sys_notification_tag);

                if (!TextUtils.isEmpty(sysNotification.getUrl())) {
                    WebViewActivity.startWithUrl(SysNotificationActivity.this, sysNotification.getUrl(), false);
                } else if (StringUtils.isNotEmpty(sysNotification.getContent())) {
                    SysNotificationDetailActivity.start(SysNotificationActivity.this, sysNotification.getId());
                }
            }
        });

        // Seeds the unread count of the "local_session_id_sys" chat session from the stored
        // preference, which defaults to 0.
        appFacade.getChatSessionStorage().updateChatSessionUnreadCount("local_session_id_sys",
                preferencesHelper.getPrivate(int.class, "unread_sys_notify_count", 0));
        // Registered before the load task starts, so the task's storage update reaches this
        // screen.
        appFacade.getSysNotificationStorage().registerObserver(dataChangeObserver);

        // Stored data is shown first so the list is not blank while the request runs.
        showNotifications(appFacade.getSysNotificationStorage().getSysNotifications());
        new LoadSysNotificationsTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        if (dataChangeObserver != null) {
            // Unregistered so storage stops calling into a destroyed activity.
            appFacade.getSysNotificationStorage().unregisterObserver(dataChangeObserver);
        }

        super.onDestroy();
    }

    private void onNextDisabled() {
        listView = (ListView) findViewById(R.id.notification_list);
        emptyView = (EmptyView) findViewById(R.id.sys_notif_empty);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sys_notification_activity_actions, menu);
        clearMenuItem = menu.findItem(R.id.action_clear);

        // The menu can be created after the first showNotifications call. At that point
        // clearMenuItem was still null, so the clear state is worked out again here.
        final List<SysNotification> notifications;
        if (adapter != null) {
            notifications = adapter.getNotifications();
            updateClearMenu(notifications);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                clearAllNotifications();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void returnToFeed() {
        // Up navigation returns to the navigation screen on the CHAT tab.
        NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
    }

    private void setClearMenuEnabled(boolean enabled) {
        // Null until onCreateOptionsMenu runs; before that the call does nothing.
        if (clearMenuItem != null) {
            clearMenuItem.setEnabled(enabled);
            clearMenuItem.setIcon(enabled ? R.drawable.ico_tab_yidu : R.drawable.ico_tab_yidu);
        }
    }

    private void showNotifications(List<SysNotification> notifications) {
        // The adapter is created on the first call only; later calls just swap the list. The empty
        // view is attached only when that first list is empty.
        if (adapter == null) {
            adapter = new SysNotificationAdapter(this);
            if (notifications.size() == 0) {
                listView.setEmptyView(emptyView);
                listView.setAdapter(adapter);
            } else {
                listView.setAdapter(adapter);
            }
        }
        // setNotifications triggers notifyDataSetChanged.
        adapter.setNotifications(notifications);
        updateClearMenu(notifications);
    }

    // The clear action is only enabled while some notification is still unread
    private void updateClearMenu(List<SysNotification> notifications) {
        boolean canClear = false;
        SysNotification sysNotification;
        // Stops at the first unread item. For example, with [read, unread, read] canClear becomes
        // true at i = 1. An empty list leaves the action disabled.
        for (int i = 0; i < notifications.size(); i++) {
            sysNotification = notifications.get(i);
            if (!sysNotification.isRead()) {
                canClear = true;
                break;
            }
        }

        setClearMenuEnabled(canClear);
    }

    private void clearAllNotifications() {
        if (clearTask == null) {
            clearTask = new ClearSysNotificationTask(this);
        }
        clearTask.execute();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SysNotificationActivity.class);
        // Finishes any activities stacked above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initEmptyView() {
        emptyView.setEmptyIcon(R.drawable.kzt_search_not);
        emptyView.setEmptyTitle(getString(R.string.sysnotify_not_data));
    }

    private class LoadSysNotificationsTask extends HttpAsyncTask {
        protected LoadSysNotificationsTask(Activity activity) {
            super(activity);
        }

        /**
         * Runs the fetch; the parsed result arrives in onDataReceived.
         */
        @Override
        public Object call() {
            return fetchSysNotifications();
        }

        public JsonNode fetchSysNotifications() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("asRead", true);
            return httpHelper.get("sys_notifications", params);
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode responseData) throws JsonParseException {
            // Null data leaves storage unchanged. Otherwise the parsed list replaces the stored
            // one, and the screen is redrawn by the observer, not here.
            if (data != null) {
                final SysNotificationsResp resp = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), SysNotificationsResp.class);
                app.getSysNotificationStorage().updateSysNotifications(
                        SysNotification.parseMobileSysNotifications(resp.getSysNotifications()));
            }
        }
    }

    private class ClearSysNotificationTask extends ProgressDialogTask {
        protected ClearSysNotificationTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object call() {
            // Posts the mark-all-read request with an empty body.
            return postMarkAllRead();
        }

        public JsonNode postMarkAllRead() {
            return httpHelper.post("sys_notification/read",
                Collections.<String, Object>emptyMap());
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode responseData) {
            // Disables the menu at once instead of waiting for the observer's redraw, then marks
            // every stored notification read.
            setClearMenuEnabled(false);
            app.getSysNotificationStorage().readAllSysNotification();
        }

        @Override
        protected void onOwnException(Exception exc) {
            // Any exception from the request gives the same generic failure toast.
            contextToast.showToast(R.string.toast_clear_sys_notification_failed, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onClientError(int status, int code, String errMsg) {
            // The server's message is shown when present; otherwise the base class handles the
            // error.
            if (errMsg != null) {
                contextToast.showToast(errMsg, Toast.LENGTH_SHORT);
            } else {
                super.onClientError(status, code, errMsg);
            }
        }
    }
}
