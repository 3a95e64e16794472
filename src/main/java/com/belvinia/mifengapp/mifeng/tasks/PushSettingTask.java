/*
 * Changes one push notification setting on the server. updateSetting stores which setting, the new
 * on/off value and a callback, then starts the task. call() POSTs a single key,
 * pushSetting.param(), mapped to that boolean, to "settings". Success calls onDone; client,
 * network and own errors call onFailure only when the callback implements SettingFailureCallback.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushSetting;

import java.util.HashMap;
import java.util.Map;

public class PushSettingTask extends ProgressDialogTask {
    private PushSetting pushSetting;
    private boolean enabled;
    private TaskCallback callback;


    @Override
    public Object call() {
        return postSettings();
    }

    public PushSettingTask(Activity activity) {
        super(activity);
    }


    public JsonNode postSettings() {
        Map<String, Object> params = new HashMap<String, Object>();
        // For example, enabled false with a setting whose param() returns "sound" sends the one
        // pair sound=false.
        params.put(pushSetting.param(), enabled);
        return httpHelper.post("settings", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) {
        // A null callback is allowed here, and the instanceof checks in the error paths are also
        // false for null.
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    protected void onClientError(int code, int bizErrorCode, String bizErrorMsg) {
        super.onClientError(code, bizErrorCode, bizErrorMsg);
        if (callback instanceof SettingFailureCallback) {
            ((SettingFailureCallback) callback).onFailure();
        }
    }

    @Override
    protected void onNetworkError(Exception exception) {
        // Unlike onClientError, this does not call the inherited handler, and unlike
        // onOwnException it shows no toast.
        if (callback instanceof SettingFailureCallback) {
            ((SettingFailureCallback) callback).onFailure();
        }
    }

    @Override
    protected void onOwnException(Exception exception) {
        contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        if (callback instanceof SettingFailureCallback) {
            ((SettingFailureCallback) callback).onFailure();
        }
    }

    /** 更新push设置
     * @param pushSetting push设置
     * @param enabled 是否启用
     */
    public void updateSetting(final PushSetting pushSetting,
                              final boolean enabled, TaskCallback callback) {
        this.pushSetting = pushSetting;
        this.enabled = enabled;
        this.callback = callback;

        execute();

    }

    public interface SettingFailureCallback extends TaskCallback {
        void onFailure();
    }
}
