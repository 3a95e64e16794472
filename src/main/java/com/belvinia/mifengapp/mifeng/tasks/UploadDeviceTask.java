/*
 * Uploads the device's IMEI to the "device" endpoint. uploadIfNeeded starts the task only when the
 * saved time of the last successful upload is older than a day, as judged by
 * AppUtils.isOlderThanDay, and onDataReceived saves the new time.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.info.Device;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadDeviceTask extends HttpAsyncTask {

    public UploadDeviceTask(final Context context) {
        super(context, true);
    }

    public JsonNode uploadDevice() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("imei", Device.getIMEI());
        return httpHelper.post("device", params);
    }

    @Override
    protected void onDataReceived(final JsonNode json, final JsonNode entities) {
        // The time is saved only after data is received, so a failed upload keeps the old time and
        // is tried again at the next check.
        prefHelper.savePrivate(System.currentTimeMillis(), "last_upload_device_id_time");
    }

    @Override
    @Deprecated
    public void execute() {
        super.execute();
    }

    public void uploadIfNeeded() {
        // Defaults to 0 when no time is saved yet; a null or empty IMEI skips the upload.
        final long lastTime = prefHelper.getPrivate(long.class, "last_upload_device_id_time", 0L);
        if (AppUtils.isOlderThanDay(lastTime) && org.apache.commons.lang.StringUtils.isNotEmpty(Device.getIMEI())) {
            super.execute();
        }
    }

    @Override
    public Object call() {
        return uploadDevice();
    }

}
