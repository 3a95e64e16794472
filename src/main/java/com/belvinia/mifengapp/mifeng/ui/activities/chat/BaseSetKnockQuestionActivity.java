package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.network.domain.NearbyUserResp;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

/**
 * Editing of the nearby profile's knock question. initViews binds the views once the
 * subclass has set its layout; the question can be taken from the suggestions (questionIndexView
 * steps through them) or typed. Save posts buildRequestParams to nearby/user, stores the returned
 * nearby user and calls onSaveSuccess; back hides the keyboard and leaves.
 */
public abstract class BaseSetKnockQuestionActivity extends BaseSaveActionActivity {
    protected EditText questionEditText;
    protected TextView questionIndexView;
    private String[] questions;
    private int questionIndex = -1;

    /**
     * Binds the views of the layout just set.
     */
    protected abstract void initViews();

    /**
     * The box whose keyboard is hidden on leaving.
     */
    protected abstract EditText getEditText();

    protected abstract Map<String, Object> buildRequestParams();

    /**
     * Runs after a successful save, before the screen closes; nothing by default.
     */
    protected void onSaveSuccess() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSaveVisible(true);
        setSaveEnabled(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    /**
     * Loads the suggested questions. With fill set, the first one goes into the question box; a
     * tap on questionIndexView puts the next one there.
     */
    protected void loadQuestions(boolean fill) {
        questions = getResources().getStringArray(R.array.chat_knock_questions);
        if (questionIndexView != null) {
            questionIndexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextQuestion();
                }
            });
        }
        if (fill) {
            showNextQuestion();
        }
    }

    private void showNextQuestion() {
        if (questionEditText == null || questions == null || questions.length == 0) {
            return;
        }
        questionIndex = (questionIndex + 1) % questions.length;
        questionEditText.setText(questions[questionIndex]);
        questionEditText.setSelection(questionEditText.getText().length());
        if (questionIndexView != null) {
            questionIndexView.setText("换一个 " + (questionIndex + 1) + "/" + questions.length);
        }
    }

    @Override
    protected void onSaveClicked() {
        new SaveTask(this).execute();
    }

    @Override
    public void onBackPressed() {
        hideKeyboardAndFinish();
    }

    protected void hideKeyboardAndFinish() {
        if (getEditText() != null) {
            AppUtils.hideSoftInput(inputMethodManager, getEditText().getWindowToken());
        }
        finish();
    }

    private class SaveTask extends ProgressDialogTask {

        SaveTask(Activity activity) {
            super(activity);
        }

        @Override
        public JsonNode call() {
            return httpHelper.post("nearby/user", buildRequestParams());
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode rawData) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            NearbyUserResp resp = AppFacade.instance().getJacksonMapper().fromJson(jsonNode.toString(), NearbyUserResp.class);
            prefHelper.savePrivate(NearbyUser.parseNearbyUser(resp.getLoginUser()), "nearby_login_user");
            if (getEditText() != null) {
                AppUtils.hideSoftInput(inputMethodManager, getEditText().getWindowToken());
            }
            setResult(RESULT_OK);
            onSaveSuccess();
            finish();
        }
    }
}
