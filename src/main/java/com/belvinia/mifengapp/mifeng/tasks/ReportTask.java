/*
 * Files a report by posting a caller-chosen key and value, a report type and optionally an image
 * id to a caller-chosen endpoint. Each of the three start methods calls cancel(), overwrites the
 * fields that sendReport reads and calls execute(); success and failure each show a toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;

import java.util.HashMap;
import java.util.Map;

public class ReportTask extends ProgressDialogTask {
    protected String endpoint;
    /**
     * Set only by startReportWithImageKey and not cleared by the other start methods, so it stays
     * in effect for later image reports on the same instance.
     */
    private String imageKey;
    protected String value;
    private String key;
    private String type;
    private String imageId;

    @Override
    public Object call() {
        return sendReport();
    }

    public ReportTask(Activity context) {
        super(context);
    }

    public JsonNode sendReport() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The caller picks the parameter name: key "sid" with value "42" and type "spam" posts
        // {sid: 42, type: spam} when no image is attached.
        params.put(key, value);
        // imageId and imageKey are set only by the image variants. startReport clears imageId,
        // so a plain report sends no image.
        if (imageId != null) {
            if (TextUtils.isEmpty(imageKey)) {
                // Without a custom image key the id goes under the fixed name "imageId[]".
                params.put("imageId[]", imageId);
            } else {
                params.put(imageKey, imageId);
            }
        }
        params.put("type", type);
        JsonNode data = httpHelper.post(endpoint, params);
        return data;
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) {
        contextToast.showToast(R.string.toast_reported, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onOwnException(Exception e) {
        contextToast.showToast(R.string.toast_report_failed, Toast.LENGTH_SHORT);
    }

    public void startReport(String endpoint, String key, String value, String reportType) {
        // cancel() runs before the fields are overwritten, so a run still pending on this instance
        // is cancelled before its parameters change.
        cancel();
        this.endpoint = endpoint;
        this.key = key;
        this.value = value;
        this.type = reportType;
        this.imageId = null;
        execute();
    }

    public void startReportWithImage(String endpoint, String key, String value, String reportType, String imageId) {
        cancel();
        this.key = key;
        this.endpoint = endpoint;
        this.value = value;
        this.type = reportType;
        this.imageId = imageId;
        execute();
    }

    public void startReportWithImageKey(String endpoint, String key,String imageKey, String value, String reportType, String imageId) {
        cancel();
        this.key = key;
        this.imageKey = imageKey;
        this.endpoint = endpoint;
        this.value = value;
        this.type = reportType;
        this.imageId = imageId;
        execute();
    }
}
