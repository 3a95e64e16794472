/*
 * Collects analytics events in memory and uploads them in batches through UploadTask. A batch that
 * failed with a client error is kept in SharedPreferences for the next flush. addEvent queues
 * events and flushes once more than five are waiting. flush merges the stored array with the
 * queued events' JSON, empties the queue and starts a fresh upload. A successful reply clears the
 * stored data. The static enabled flag turns queuing and flushing off, and the preferences and
 * editor are cached in static fields after first use.
 */
package com.belvinia.mifengapp.mifeng.utils.analy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.app.MainApplication;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalysisManager {

    /**
     * AnalyticsTracker also checks this flag before it schedules or flushes.
     */
    public static boolean enabled = true;

    private static SharedPreferences uploadPrefs;

    private static SharedPreferences.Editor prefsEditor;

    private static AnalysisManager instance = new AnalysisManager();

    private JSONArray pendingEvents;

    public static AnalysisManager getInstance() {
        return instance;
    }

    private LinkedList<AnalysisEvent> eventQueue = new LinkedList<AnalysisEvent>();

    private AnalysisManager() {
        
    }

    public synchronized void addEvent(AnalysisEvent event) {
        if (!enabled)
            return;
        eventQueue.add(event);

        // The sixth queued event triggers the flush.
        if (eventQueue.size() > 5)
            flush();
    }

    public synchronized void flush() {
        if (!enabled)
            return;

        // Returns before reading storage, so a stored batch waits until new events arrive.
        if (eventQueue.size() == 0)
            return;

        Context context = MainApplication.getInstance();
        // Stored events go first: 3 stored plus 6 queued gives a 9-element payload.
        pendingEvents = loadEvents(context);
        if (pendingEvents == null)
            pendingEvents = new JSONArray();

        for (AnalysisEvent event : eventQueue) {
            pendingEvents.put(event.toJson());
        }
        // Once the queue is cleared, these events survive a failed upload only through the batch
        // saved in onClientError.
        eventQueue.clear();

        // Each flush gets its own task so an upload still in flight keeps its batch.
        if (pendingEvents.length() > 0)
            new UploadTask(MainApplication.getInstance()).upload(pendingEvents.toString());
    }

    public static void saveEvents(Context context, JSONArray data) {
        SharedPreferences.Editor editor = getEditor(context);
        // Null is stored as an empty string, which loadEvents reads as nothing stored.
        editor.putString("upload_data", data == null ? "" : data.toString());
        editor.commit();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (prefsEditor != null) return prefsEditor;

        prefsEditor = getPreferences(context).edit();
        return prefsEditor;
    }

    private static SharedPreferences getPreferences(Context context) {
        if (uploadPrefs != null) return uploadPrefs;

        // Falls back to the application instance, and returns null when neither is available.
        if (context == null) context = MainApplication.getInstance();

        if (context != null) {
            uploadPrefs = context.getSharedPreferences("shared_prefs_name_upload", Context.MODE_MULTI_PROCESS);
        }
        return uploadPrefs;
    }

    public static JSONArray loadEvents(Context context) {
        // A missing or empty value gives null. Malformed JSON also gives null after its stack
        // trace prints.
        String content = getPreferences(context).getString("upload_data", "");
        if (!TextUtils.isEmpty(content)) {
            try {
                return new JSONArray(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A new instance serves each flush; each upload call keeps its own payload and batch.
     */
    class UploadTask extends com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask {

        @Override
        public Object call() {
            return postEvents();
        }

        protected UploadTask(Context context) {
            super(context);
        }

        private String payload;

        private JSONArray batch;

        public void upload(String data) {
            payload = data;
            // Keeps the array built by this flush, stored events included. A later flush that
            // replaces pendingEvents therefore does not change what this task saves on error.
            batch = pendingEvents;
            execute();
        }

        public JsonNode postEvents() {
            return httpHelper.postJson("statistic/event/collect", payload);
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode queryResultData) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            super.onDataReceived(data, queryResultData);
            // Any non-null reply counts as success and wipes the stored data.
            if (data != null) // succeeded
                AnalysisManager.saveEvents(MainApplication.getInstance(), null);
        }

        @Override
        protected void onOwnException(Exception oe) {
            super.onOwnException(oe);
        }

        @Override
        protected void onClientError(int errorCode, int subCode, String errorMessage) {
            super.onClientError(errorCode, subCode, errorMessage);
            // save pending events for later re-upload
            AnalysisManager.saveEvents(MainApplication.getInstance(), batch);
        }
    }
}
