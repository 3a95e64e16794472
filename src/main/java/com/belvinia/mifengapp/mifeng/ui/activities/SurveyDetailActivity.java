/*
 * Shows one survey as a card and lets the user vote on it. The survey arrives serialized in the
 * intent. onCreate binds it at once, asks the survey service to reload it, and registers on the
 * event bus so load and vote responses come back as onEvent calls. A successful load replaces the
 * survey and rebinds the card, a successful vote rebinds the current survey, and registration is
 * undone in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadSurvey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSecretSurveyVote;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSurveyVote;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SurveyCardView;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

/**
 * 调查详情
 */
public class SurveyDetailActivity extends BaseMimiActivity implements RespEventLoadSurvey.Listener, RespEventSurveyVote.Listener {

    private Survey survey;
    private FeedType feedType;

    private SurveyCardView surveyCard;


    /**
     * Same as startSurveyWithType with FeedType.ALL.
     */
    public static void startSurvey(Context context, Survey extra) {
        startSurveyWithType(context, extra, FeedType.ALL);
    }

    public static void startSurveyWithType(Context context, Survey extra, FeedType feedType) {
        Intent intent = new Intent(context, SurveyDetailActivity.class);
        intent.putExtra("survey", extra);
        // A null type is stored as ALL, so the activity reads back a non-null feed type when it is
        // started through this method.
        intent.putExtra("feedType", feedType == null ? FeedType.ALL : feedType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_detail);
        // Registration happens before the null check, so the unregister in onDestroy matches it
        // even when the activity finishes right away.
        EventBusHelper.register(this);

        survey = (Survey) getIntent().getSerializableExtra("survey");
        feedType = (FeedType) getIntent().getSerializableExtra("feedType");

        // With no survey in the intent the user sees an error toast and the activity closes, and
        // surveyCard stays null.
        if (survey == null) {
            ToastHelper.showToast(this, R.string.toast_survey_data_error, Toast.LENGTH_LONG);
            finish();
        } else {
            surveyCard = (SurveyCardView) findViewById(R.id.survey_card);
            surveyCard.setOnSurveyCardClickListener(new SurveyCardView.SurveyCardClickListener(this) {
                @Override
                protected void onOptionSelected(String opId) {
                    // Only the option id is sent; the outcome comes back as a RespEventSurveyVote.
                    HandlerRegistry.getInstance().getSurveyService().voteSurvey(SurveyDetailActivity.this, opId);
                }
            });
            surveyCard.bind(survey, feedType);
            // The card first shows the intent's copy, then the reloaded one once
            // RespEventLoadSurvey arrives.
            HandlerRegistry.getInstance().getSurveyService().loadSurvey(SurveyDetailActivity.this, survey.getId());
        }
    }

    @Override
    public void onEvent(RespEventLoadSurvey resp) {
        // Falls back to a generic load-error string when the server gives no message.
        if (!resp.isSuc()) {
            if (TextUtils.isEmpty(resp.getErrMsg())) {
                contextHelper.showToast(R.string.toast_survey_load_error, Toast.LENGTH_LONG);
            } else {
                contextHelper.showToast(resp.getErrMsg(), Toast.LENGTH_LONG);
            }
        } else {
            this.survey = resp.getSurvey();
            surveyCard.bind(survey, feedType);
        }
    }

    @Override
    public void onEvent(RespEventSurveyVote resp) {
        if (resp.isSuc()) {
            // Rebinds with the survey field as it is; this handler does not replace it with
            // anything from the response.
            surveyCard.bind(survey, feedType);
        }
    }

    @Override
    public void onEvent(RespEventSecretSurveyVote resp) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }
}
