/*
 * Leaves the current organization with an empty POST to "organization/quit"; the response JSON is
 * the task's result, and no result handling is overridden.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

public class QuitOrganizationTask extends ProgressDialogTask {
    @Override
    public Object call() {
        return quitOrganization();
    }

    public QuitOrganizationTask(Activity activity) {
        super(activity);
    }

    public JsonNode quitOrganization(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        return httpHelper.post("organization/quit", params);
    }
}
