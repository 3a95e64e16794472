/*
 * Sends survey requests: creating a survey with images, loading a survey or a secret survey's
 * details, voting, unsubscribing, and updating gender and birthday. Each method builds a parameter
 * map and an ApiRequest and passes it to sendRequest with its own callback; the class's own
 * onResult does nothing. Most callbacks wrap the status and message into a response event, add
 * parsed data on success, and post the event whatever the outcome. updateGenderBirthday reports
 * through a ResultCallback instead. Creating a survey and voting on a secret survey also update
 * local storage.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCreateSurvey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadSecretSurveyDetails;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadSurvey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnsubscribeSurvey;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSurveyVote;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.domain.SurveyVoteResp;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CreateSurveyResp;
import com.belvinia.mifengapp.mifeng.network.domain.SecretSurveyDetailResp;
import com.belvinia.mifengapp.mifeng.network.domain.SecretSurveyVoteResp;
import com.belvinia.mifengapp.mifeng.network.domain.SurveyDetailResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 匿名调查问卷
 */
public class SurveyService extends BasePresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(SurveyService.class);

    /**
     * Used only by updateGenderBirthday; it receives the server's success flag and error message.
     */
    public interface ResultCallback {
        void onResult(boolean isOk, String errorMsg);
    }


    /**
     * 创建一个调查
     *
     * @param circleId  圈子ID
     * @param feedType  feed类型
     * @param content   内容
     * @param imagePath 图片列表地址
     */
    public void createSurvey(final BaseMimiActivity baseActivity, final FeedType feedType, final String circleId, final String content, final List<String> imagePath) {
        // circleId is left out when null, and content is always put. imagePath must not be null;
        // an empty list puts an empty list under images[].
        Map<String, Object> params = new HashMap<String, Object>();
        if (circleId != null) {
            params.put("circleId", circleId);
        }
        params.put("content", content);

        // The list is final so the callback can delete these files after a successful upload.
        final List<File> files = new ArrayList<File>();
        for (String path : imagePath) {
            files.add(new File(path));
        }
        params.put("images[]", files);

        // The File objects under images[] go out in a multipart POST.
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.MULTIPART_POST, "survey", "survey", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // The event takes its status and message first, so it is posted whether or not the
                // body parses.
                RespEventCreateSurvey respEvent = new RespEventCreateSurvey(response.getStatusCode(), response.getErrMsg());
                if (response.isSuccess()) {
                    try {

                        CreateSurveyResp createSurveyResp = jacksonMapper.readValue(response.getJsonString(), CreateSurveyResp.class);

                        Survey survey = Survey.parse(createSurveyResp.getSurvey());
                        {
                            // The new survey is added as a REFRESH feed to two modules: the one
                            // for this feed type and circle, and the ALL module, which uses a null
                            // key.
                            FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(feedType, circleId);
                            Feed feed = FeedParser.parse(feedModule, survey);
                            appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, Arrays.asList(feed), FeedEvent.REFRESH);
                        }
                        {
                            FeedModule feedModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.ALL, null);
                            Feed feed = FeedParser.parse(feedModule, survey);
                            appFacade.getFeedStorage().updateFeedsByFeedEvent(feedModule, Arrays.asList(feed), FeedEvent.REFRESH);
                        }
                    } catch (JsonParseException e) {
                        LOGGER.error("Handle survey data error!", e);
                    }
                    // Image files are deleted only after a successful response, even when parsing
                    // failed; on an error status they stay on disk.
                    for (File file : files) {
                        org.apache.commons.io.FileUtils.deleteQuietly(file);
                    }
                }
                postEvent(respEvent);
            }
        });
    }

    /**
     * 加载问卷调查的内容
     *
     * @param surveyId id
     */
    public void loadSurvey(final BaseMimiActivity baseActivity, String surveyId) {
        // If parsing fails, the event is still posted with the server's status but without a
        // survey.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", surveyId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "survey", "loadSurveyDetail", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadSurvey respEvent = new RespEventLoadSurvey(response.getStatusCode(), response.getErrMsg());

                if (response.isSuccess()) {
                    try {
                        SurveyDetailResp detailResp = jacksonMapper.readValue(response.getJsonString(), SurveyDetailResp.class);
                        Survey surveyItem = Survey.parse(detailResp.getSurvey());
                        respEvent.setSurvey(surveyItem);
                    } catch (JsonParseException e) {
                        LOGGER.error("Handle survey detail error!", e);
                    }
                }
                postEvent(respEvent);
            }
        });
    }

    public void updateGenderBirthday(final BaseMimiActivity baseActivity, String gender, String birthDay, final ResultCallback callback) {

        // Null gender or birthday is left out, so only the given fields are sent. callback must
        // not be null, because every reply calls it.
        Map<String, Object> params = new HashMap<String, Object>();
        if (gender != null) {
            params.put("gender", gender);
        }
        if (birthDay != null) {
            params.put("birthday", birthDay);
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "change_sex", "change_sex", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // Passes isSuccess and the message straight through; the body is not parsed.
                callback.onResult(response.isSuccess(), response.getErrMsg());
            }
        });
    }


    /**
     * 加载问卷调查的详细信息
     */
    public void loadSecretSurveyDetail(final BaseMimiActivity baseActivity, String surveyId) {
        // The id goes under "sid" here, while loadSurvey and unsubscribeSurvey send it under "id".
        Map<String, Object> params = new HashMap<>();
        params.put("sid", surveyId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "secret/survey/detail", "secret/survey/detail", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventLoadSecretSurveyDetails respEvent = new RespEventLoadSecretSurveyDetails(response.getStatusCode(), response.getErrMsg());
                // On success, only the survey analysis is copied onto the event.
                if (response.isSuccess()) {
                    try {
                        SecretSurveyDetailResp resp = jacksonMapper.readValue(response.getJsonString(), SecretSurveyDetailResp.class);
                        respEvent.setSurveyAnalysis(resp.getSurveyAnalysis());
                    } catch (JsonParseException e) {
                        LOGGER.error("Handle survey detail error!", e);
                    }
                }
                postEvent(respEvent);
            }
        });
    }

    /**
     * 问卷调查投票 (POST survey/vote); subscribers get a RespEventSurveyVote with the updated survey.
     */
    public void voteSurvey(BaseMimiActivity baseActivity, String optionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("optionId", optionId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "survey/vote", "survey/vote", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventSurveyVote respEvent = new RespEventSurveyVote(response.getStatusCode(), response.getErrMsg());
                // The reply is parsed with SecretSurvey.parse, and unlike voteSecretSurvey the
                // result is not stored locally.
                if (response.isSuccess()) {
                    try {
                        SurveyVoteResp resp = jacksonMapper.readValue(response.getJsonString(), SurveyVoteResp.class);
                        respEvent.setSurvey(SecretSurvey.parse(resp.getSurvey()));
                    } catch (JsonParseException e) {
                        LOGGER.error("Handle survey vote error!", e);
                    }
                } else if (TextUtils.isEmpty(response.getErrMsg())) {
                    ToastHelper.showToast(context, R.string.toast_survey_vote_error, Toast.LENGTH_LONG);
                } else {
                    ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_LONG);
                }
                postEvent(respEvent);
            }
        });
    }

    /**
     * 匿名调查投票
     */
    public void voteSecretSurvey(BaseMimiActivity baseActivity, String optionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("optionId", optionId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "secret/survey/vote", "secret/survey/vote", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventSecretSurveyVote respEvent = new RespEventSecretSurveyVote(response.getStatusCode(), response.getErrMsg());
                if (response.isSuccess()) {
                    try {
                        SecretSurveyVoteResp resp = jacksonMapper.readValue(response.getJsonString(), SecretSurveyVoteResp.class);
                        SecretSurvey surveyItem = SecretSurvey.parse(resp.getSecretSurvey());
                        // A null parse result leaves both the event and the secret survey storage
                        // unchanged.
                        if (surveyItem != null) {
                            respEvent.setSecretSurvey(surveyItem);
                            appFacade.getSecretSurveyStorage().updateSurvey(surveyItem);
                        }
                    } catch (JsonParseException e) {
                        LOGGER.error("Handle survey vote error!", e);
                    }
                } else {
                    if (TextUtils.isEmpty(response.getErrMsg())) {
                        ToastHelper.showToast(context, R.string.toast_survey_vote_error, Toast.LENGTH_LONG);
                    } else {
                        // Status 127 suppresses only the server-message toast; when the message is
                        // empty, the generic text is still shown.
                        if (response.getStatusCode() != 127) {
                            ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_LONG);
                        }
                    }
                }
                postEvent(respEvent);
            }

        });
    }

    /**
     * 取消订阅调查
     *
     * @param surveyId 调查id
     */
    public void unsubscribeSurvey(BaseMimiActivity baseActivity, final String surveyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", surveyId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "survey/unsubscribe",
                "survey/unsubscribe", params);
        sendRequest(baseActivity, request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventUnsubscribeSurvey respEventUnsubscribeSurvey = new RespEventUnsubscribeSurvey(response.getStatusCode(), response.getErrMsg());
                // The response body is not read, so the caller's id is put on the event to tell
                // subscribers which survey it concerns.
                respEventUnsubscribeSurvey.setSurveyId(surveyId);
                postEvent(respEventUnsubscribeSurvey);
            }
        });
    }

    /**
     * Left empty, because every request here gets its reply through the callback passed to
     * sendRequest.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
    }
}
