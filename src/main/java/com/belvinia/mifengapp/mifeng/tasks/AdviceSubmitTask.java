/*
 * Posts a piece of advice for a circle to "circle/advice": submitAdvice stores the circle id and
 * advice text in fields and starts the task, and call() sends them as the keys circleId and advice
 * through postAdvice.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class AdviceSubmitTask extends ProgressDialogTask {
    private String circleId;
    private String adviceText;

    @Override
    public Object call() {
        return postAdvice();
    }

    protected AdviceSubmitTask(Activity activity) {
        super(activity);
    }

    /**
     * Both fields must be set before execute(), because call() reads them only when the task runs.
     */
    public void submitAdvice(String circleId, String adviceText) {
        this.circleId = circleId;
        this.adviceText = adviceText;
        execute();
    }

    public JsonNode postAdvice() {
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circleId);
        params.put("advice", adviceText);
        return httpHelper.post("circle/advice", params);
    }
}
