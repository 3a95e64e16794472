/*
 * Creates a survey by sending a multipart POST built from a SecretSurveyParams. submitSurvey
 * stores the params and callback and then starts the task; call runs requestSurvey, which builds
 * the form. onDataReceived passes non-null data to the callback, or shows a failure toast when
 * data is null. Error handling is left to the superclass.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyParams;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SurveyCreateTask extends ProgressDialogTask {
    private SurveyCallback callback;
    private SecretSurveyParams surveyParams;

    public SurveyCreateTask(Activity context) {
        super(context);
    }

    public void submitSurvey(SecretSurveyParams surveyParams, SurveyCallback callback) {
        this.callback = callback;
        this.surveyParams = surveyParams;
        execute();
    }

    public JsonNode requestSurvey() {
        Map<String, Object> params = new HashMap<>();
        // content, fText, sText, anonymous, strangerEnabled and exp (always false) are always
        // sent. type, guidanceId, bibiId, bid and circleId are sent only when non-empty.
        params.put("content", surveyParams.getContent());
        params.put("fText", surveyParams.getfText());
        params.put("sText", surveyParams.getsText());

        if (!TextUtils.isEmpty(surveyParams.getType())) {
            params.put("type", surveyParams.getType());
        }

        if (!TextUtils.isEmpty(surveyParams.getGuidanceId())) {
            params.put("guidanceId", surveyParams.getGuidanceId());
        }
        if (!TextUtils.isEmpty(surveyParams.getBibiId())) {
            params.put("bibiId", surveyParams.getBibiId());
        }
        if (!TextUtils.isEmpty(surveyParams.getBid())) {
            params.put("bid", surveyParams.getBid());
        }
        params.put("anonymous", surveyParams.getAnonymous());
        // The raw Collection cast lets the shared null-or-empty check accept the labels. They are
        // sent under the key labels[] only when present.
        if (!AppUtils.isNullOrEmpty((Collection) surveyParams.getLabels())) {
            params.put("labels[]", surveyParams.getLabels());
        }
        params.put("exp", false);
        // A single survey with a background path sends one bg file. Any other case, including
        // every double survey, sends fpic and spic only if both paths are non-empty. For example,
        // a double survey with only fpic set sends no image.
        if (!surveyParams.isDoubleSurvey() && !TextUtils.isEmpty(surveyParams.getBg())) {
            params.put("bg", new File(surveyParams.getBg()));
        } else {
            if (!TextUtils.isEmpty(surveyParams.getFpic()) && !TextUtils.isEmpty(surveyParams.getSpic())) {
                params.put("fpic", new File(surveyParams.getFpic()));
                params.put("spic", new File(surveyParams.getSpic()));
            }
        }
        // Coordinates and their type are sent only when the params mark the survey as located.
        if (surveyParams.isLocation()) {
            params.put("lon", surveyParams.getLon());
            params.put("lat", surveyParams.getLat());
            params.put("coordtype", surveyParams.getCoordtype());
        }
        if (!TextUtils.isEmpty(surveyParams.getCircleId())) {
            params.put("circleId", surveyParams.getCircleId());
        }
        params.put("strangerEnabled", surveyParams.isStrangerEnabled());

        return httpHelper.multipartPost("secret/survey/create", params);
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode errors) {
        if (data == null) {
            contextToast.showToast(R.string.toast_image_filter_failed, Toast.LENGTH_SHORT);
        } else {
            // Called without a null check, so submitSurvey needs a non-null callback.
            callback.onSurveyCreated(data);
        }
    }

    @Override
    protected void onOwnException(Exception e) {
        super.onOwnException(e);
    }

    @Override
    protected void onClientError(int url, int errorCode, String errorMessage) {
        super.onClientError(url, errorCode, errorMessage);
    }

    public interface SurveyCallback {
        void onSurveyCreated(JsonNode data);
    }

    @Override
    public Object call() {
        return requestSurvey();
    }
}
