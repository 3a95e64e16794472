/*
 * Submits user feedback with optional images and thanks the user. startSubmit stores the text,
 * type, contact and image paths before execute(); call() then uploads each image, collects the
 * returned image ids and posts everything with device details to "feedback/v2". A successful run
 * shows a thanks dialog whose button finishes the activity; a failure shows a toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.info.Device;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTask extends ProgressDialogTask {

    private String content;
    private String contact;
    private String type;
    private List<String> imagePaths;
    private PackageInfo packageInfo;

    public FeedbackTask(Activity context) {
        super(context);
        // Looks up this app's package info with its meta-data; if the package name is not found
        // the trace is printed and packageInfo stays null.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager
                    .GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object call() throws JSONException {
        return submitFeedback();
    }

    public JsonNode submitFeedback() throws JSONException {
        Map<String, Object> params = new HashMap<String, Object>();

        // The device details go out twice: once as a single JSON string under "secretUserFeedback"
        // built by buildDeviceInfo, and again as the flat fields below.
        params.put("secretUserFeedback", buildDeviceInfo());
        params.put("type", type);
        params.put("content", content);
        params.put("contact", contact);
        params.put("appName", context.getString(R.string.app_name));
        params.put("deviceVersion", Build.VERSION.RELEASE);
        try {
            // appVersionCode is sent only when the installed package reports a version name; a
            // lookup failure just skips it.
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName != null) {
                params.put("appVersionCode", context.getPackageManager().getPackageInfo(context
                        .getPackageName(), 0).versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("mobileDevice", Build.MODEL);
        params.put("mobileBrand", Build.BRAND);
        params.put("deviceId", Device.getDeviceId());
        params.put("codeVersion", AppFacade.instance().getApplicationInfoService().getMetaData().get
                ("QUALETO_CODE_VERSION"));

        List<String> imageIds = new ArrayList<String>();
        // Images are uploaded one at a time, in list order, each as a multipart "file" part,
        // before the feedback itself is posted, so a failed upload or a reply without a "data"
        // object throws out of call() and no feedback is sent.
        for (String path : imagePaths) {
            Map<String, Object> pathParams = new HashMap<String, Object>();
            pathParams.put("file", new File(path));

            String response = httpHelper.multipartPost("upload/image", pathParams).toString();
            // The reply is turned into text and reparsed with org.json to read data.imgId; a reply
            // of {"data":{"imgId":"a1"}} adds "a1".
            imageIds.add(new JSONObject(response).getJSONObject("data").optString("imgId"));
        }

        // "imgIds" is left out entirely when there were no images.
        if (imageIds.size() > 0) {
            params.put("imgIds", imageIds);
        }

        httpHelper.post("feedback/v2", params);
        // The feedback response is not used; the task returns null.
        return null;
    }

    public void startSubmit(String content, List<String> imagePaths, String type, String contact) {
        this.content = content;
        this.contact = contact;
        this.imagePaths = imagePaths;
        this.type = type;
        this.execute();
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) {
        showThanksDialog();
    }

    @Override
    protected void onOwnException(Exception e) {
        contextToast.showToast(R.string.toast_send_failed, Toast.LENGTH_SHORT);
    }

    private void showThanksDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getContext(),
                getContext().getResources().getDisplayMetrics(), new EventBus());
        builder.setTitle(getContext().getString(R.string.thanks));
        builder.setMessage(getContext().getString(R.string.get_you_feedback));
        builder.setMessageGravity(Gravity.CENTER);
        // The only button closes the dialog and finishes the activity that started the task.
        builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((Activity) context).finish();
            }
        });

        final AlertDialog dialog = builder.create();
        // A tap outside does not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Serializes the same device fields as submitFeedback into one JSON string; if a put throws
     * JSONException the trace is printed and the fields added so far are returned.
     */
    private String buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("appName", context.getString(R.string.app_name));
            deviceInfo.put("deviceVersion", Build.VERSION.RELEASE);
            try {
                if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                        .versionName != null) {
                    deviceInfo.put("appVersionCode", context.getPackageManager().getPackageInfo(context
                            .getPackageName(), 0).versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            deviceInfo.put("mobileDevice", Build.MODEL);
            deviceInfo.put("mobileBrand", Build.BRAND);
            deviceInfo.put("deviceId", Device.getDeviceId());
            deviceInfo.put("codeVersion", AppFacade.instance().getApplicationInfoService().getMetaData().get("QUALETO_CODE_VERSION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo.toString();
    }
}
