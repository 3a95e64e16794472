/*
 * Edit screen for the signed-in nearby user's profile, built on the knock-question base screen. It
 * loads the user stored under nearby_login_user, shows the gender as a row that can open a gender
 * appeal, and pre-fills the description. Female users also get a checkbox that shows the
 * knock-question editor. The request parameters carry the description and, only while that
 * checkbox is checked, the question text.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.AppealType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.tasks.AppealTask;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.BaseSetKnockQuestionActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.AppealGenderActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TitleItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NearbyUserIntroEditActivity extends BaseSetKnockQuestionActivity {

    private TitleItemView genderView;
    private EditText descriptionEdit;
    private GenderType genderType;
    private View.OnClickListener genderClickListener;
    private AppealTask.AppealCallback appealListener;
    private View knockQuestionLayout;
    private boolean knockChecked;
    private AppealTask appealDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_user_intro_edit);
    }

    @Override
    protected void initViews() {
        // Without a stored nearby user there is nothing to edit, so the screen finishes and the
        // rest of setup is skipped.
        NearbyUser loginNearbyUser = preferencesHelper.getPrivate(NearbyUser.class, "nearby_login_user", null);
        if(loginNearbyUser == null){
            finish();
            return;
        }
        genderView = (TitleItemView) findViewById(R.id.gender);
        descriptionEdit = (EditText) findViewById(R.id.edit_box);
        genderType = GenderType.valueOf(loginNearbyUser.getGender());
        bindGenderView();
        // The stub is inflated only for female users, so knockQuestionLayout stays null for
        // everyone else.
        if(genderType == GenderType.FEMALE){
            ViewStub viewStub = (ViewStub) findViewById(R.id.female_right_view_stub);
            View inflatedView = viewStub.inflate();
            CheckBox checkBox = (CheckBox) inflatedView.findViewById(R.id.female_right_check_box);
            knockQuestionLayout = inflatedView.findViewById(R.id.set_knock_question_layout);
            questionEditText = (EditText) findViewById(R.id.edit_question);
            questionIndexView = (TextView) findViewById(R.id.change_question);
            // The listener records knockChecked, which buildRequestParams reads, and shows or
            // hides the question editor.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    knockChecked = isChecked;
                    AppUtils.setVisibilityIfChanged(knockQuestionLayout, isChecked ? View.VISIBLE : View.GONE);
                }
            });
            // A null knockNeeded counts as false. The listener is registered first, but setChecked
            // calls it only when the state changes, so visibility is also set explicitly here.
            // knockChecked keeps its default false when the box stays unchecked.
            if (org.apache.commons.lang.BooleanUtils.isTrue(loginNearbyUser.getKnockNeeded())) {
                checkBox.setChecked(true);
                AppUtils.setVisibilityIfChanged(knockQuestionLayout, View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                AppUtils.setVisibilityIfChanged(knockQuestionLayout, View.GONE);
            }
            // A saved question replaces the editor text after loadQuestions runs, so the saved
            // question is what the user sees.
            if(StringUtils.isEmpty(loginNearbyUser.getKnockQuestion())){
                loadQuestions(true);
            }else{
                loadQuestions(false);
                questionEditText.setText(loginNearbyUser.getKnockQuestion());
            }
        }
        String description = loginNearbyUser.getDescription();
        descriptionEdit.setText(description);
        // Places the cursor after the text; a null or empty description gives position 0.
        descriptionEdit.setSelection(StringUtils.isEmpty(description) ? 0 : description.length());
    }

    private void bindGenderView() {
        genderView.setValue(genderType.getGenderName(), false, false);
        // A stored gender_appeal_forbidden flag, read as false when absent, leaves the gender row
        // without a click action.
        if (preferencesHelper.getPrivate(Boolean.class, "gender_appeal_forbidden", false)) {
            genderView.clearItemClickListener();
        } else {
            genderView.setItemClickListener(getGenderClickListener());
        }
    }

    /**
     * Built once; each click opens the shared appeal task with the modify-gender type.
     */
    public View.OnClickListener getGenderClickListener() {
        if (genderClickListener == null) {
            genderClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppealDialog().submitAppeal(getString(R.string.dialog_message_sex_setting_complain),
                            AppealType.MODIFY_GENDER);
                }
            };
        }
        return genderClickListener;
    }

    public AppealTask getAppealDialog() {
        if (null == appealDialog) {
            // One AppealTask is created lazily and reused for every gender click.
            appealDialog = new AppealTask(this, displayMetrics, eventBus, getAppealListener());
        }
        return appealDialog;
    }

    private AppealTask.AppealCallback getAppealListener() {
        if (null == appealListener) {
            appealListener = new AppealTask.AppealCallback() {
                @Override
                public void onOtherAppeal() {
                    // Asks to appeal toward the other gender: FEMALE gives MALE, and any other
                    // value, including MALE, gives FEMALE.
                    AppealGenderActivity.start(NearbyUserIntroEditActivity.this,
                            genderType == GenderType.FEMALE ? GenderType.MALE : GenderType.FEMALE);
                }

                @Override
                public void onModifyOrg() {

                }

                @Override
                public void onGenderAppealForbidden() {
                    // Once the appeal is refused the row stops responding, matching what
                    // bindGenderView does for the stored flag.
                    genderView.clearItemClickListener();
                }
            };
        }
        return appealListener;
    }

    @Override
    protected EditText getEditText() {
        return descriptionEdit;
    }

    @Override
    protected Map<String, Object> buildRequestParams() {
        Map<String,Object> paramMap = new HashMap<String, Object>();
        paramMap.put("description", descriptionEdit.getEditableText().toString());
        // An unchecked box, or a non-female user who never sees it, sends a null knockQuestion.
        paramMap.put("knockQuestion", knockChecked ? questionEditText.getEditableText().toString() : null);
        return paramMap;
    }

    public static void start(Activity activity) {
        // Uses startActivityForResult, so the calling activity gets this screen's result under
        // request code 28.
        activity.startActivityForResult(new Intent(activity, NearbyUserIntroEditActivity.class), 28);
    }
}
