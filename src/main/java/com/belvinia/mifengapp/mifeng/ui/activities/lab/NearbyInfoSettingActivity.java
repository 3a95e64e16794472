/*
 * Lets the user pick a gender and write a description for the nearby feature, then submits both in
 * one POST to nearby/user. The save action is enabled only while a gender is chosen and the text
 * is non-empty. The first tap on save shows a confirmation dialog, and later taps submit directly.
 * On success the returned user is stored privately under nearby_login_user and gender is marked as
 * set. The flow then goes to the knock-question screen for female users or to the nearby user list
 * otherwise, and this screen closes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.network.domain.NearbyUserResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SetKnockQuestionActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;

public class NearbyInfoSettingActivity extends BaseMimiActivity {


    private Button maleButton;
    private Button femaleButton;
    private EditText editBox;
    /**
     * UNKNOW means nothing is selected and keeps save disabled; the two click handlers set it and
     * resetGender clears it.
     */
    private GenderType gender;
    /**
     * Null until onCreateOptionsMenu runs; updateSaveMenu checks for that case.
     */
    private MenuItem saveMenuItem;
    /**
     * Save titles in the enabled and disabled colors, each built once on first use by
     * getActionTitle and then reused.
     */
    private SpannableString enabledActionTitle;
    private SpannableString disabledActionTitle;
    /**
     * Becomes true the first time the dialog is shown, whichever button is then pressed, so later
     * saves go straight to the task.
     */
    private boolean submitted;

    public static void start(Context context){
        context.startActivity(new Intent(context, NearbyInfoSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_info_setting);
        initViews();
        // Starting with no gender makes save start disabled.
        gender = GenderType.UNKNOW;
        editBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With no gender chosen, save stays disabled whatever the text, so the refresh is
                // skipped. Otherwise typing or clearing text can flip the enabled state.
                if (gender!=GenderType.UNKNOW) {
                    updateSaveMenu();
                }
            }
        });
    }

    private void initViews() {
        maleButton = (Button) findViewById(R.id.male);
        femaleButton = (Button) findViewById(R.id.female);
        editBox = (EditText) findViewById(R.id.edit_box);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nearby_info_setting_actions, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Sets the initial title and enabled state now that the item exists.
        updateSaveMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void finishOnBack() {
        // Routes the base class's back handling through the normal back-press path.
        onBackPressed();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // The gender confirmation dialog is shown only on the first save
                if(submitted){
                    new SaveGenderTask(this).execute();
                    break;
                }
                TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
                alertDialogBuilder.setMessage(R.string.dialog_message_sex_setting_tips);
                alertDialogBuilder
                        .setPositiveButton(R.string.default_negative_button_text_only,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SaveGenderTask(NearbyInfoSettingActivity.this).execute();
                            }
                        })
                        .setNegativeButton(R.string.dialog_sex_setting_tips_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling clears the selection, which disables save until a
                                // gender is picked again.
                                resetGender();
                            }
                        });
                // Set before the dialog shows, so even a cancel leaves it true.
                submitted = true;
                alertDialogBuilder.show();
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /**
     * Selects male, styles the male button as selected and the female button as unselected, then
     * refreshes save.
     */
    public void clickOnMale(View view) {
        gender = GenderType.MALE;
        femaleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_unselected_bg);
        maleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_male_selected_bg);
        Resources resources = getResources();
        femaleButton.setTextColor(resources.getColor(R.color.nearby_info_setting_gray));
        maleButton.setTextColor(resources.getColor(android.R.color.white));
        updateSaveMenu();
    }

    /**
     * Mirror of clickOnMale for female.
     */
    public void clickOnFemale(View view) {
        gender = GenderType.FEMALE;
        femaleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_female_selected_bg);
        maleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_unselected_bg);
        Resources resources = getResources();
        femaleButton.setTextColor(resources.getColor(android.R.color.white));
        maleButton.setTextColor(resources.getColor(R.color.nearby_info_setting_gray));
        updateSaveMenu();
    }

    /**
     * Returns both buttons to the unselected background and gray text; called from the dialog's
     * cancel button.
     */
    protected void resetGender() {
        gender = GenderType.UNKNOW;
        femaleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_unselected_bg);
        maleButton.setBackgroundResource(R.drawable.nearby_setting_sex_button_unselected_bg);
        Resources resources = getResources();
        int color = resources.getColor(R.color.nearby_info_setting_gray);
        femaleButton.setTextColor(color);
        maleButton.setTextColor(color);
        updateSaveMenu();
    }

    /**
     * The cast assumes AppUtils.colorText returns a SpannableString. The result is cached per
     * state, so repeated menu refreshes reuse the same object.
     */
    private SpannableString getActionTitle(boolean isEnabled){
        SpannableString result;
        if(isEnabled){
            if(enabledActionTitle==null){
                enabledActionTitle = (SpannableString) AppUtils.colorText(getString(R.string.action_save),
                        getResources().getColor(R.color.action_bar_action_enabled_text));
            }
            result = enabledActionTitle;
        }else{
            if(disabledActionTitle==null){
                disabledActionTitle = (SpannableString) AppUtils.colorText(getString(R.string.action_save),
                        getResources().getColor(R.color.action_bar_action_disabled_text));
            }
            result = disabledActionTitle;
        }
        return result;
    }

    /**
     * Before the menu exists, invalidateOptionsMenu makes the framework call onCreateOptionsMenu,
     * which sets saveMenuItem and calls back here. Example: gender MALE with text "hi" gives
     * length 2, so enabled is true; gender UNKNOW gives false whatever the text.
     */
    private void updateSaveMenu() {
        if (saveMenuItem == null) {
            invalidateOptionsMenu();
        } else {
            boolean enabled = gender != GenderType.UNKNOW
                    && editBox.getEditableText().length() > 0;
            saveMenuItem.setTitle(getActionTitle(enabled));
            saveMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Runs the POST through ProgressDialogTask. call reads gender and the description from the
     * activity when it runs, so those values at that moment are what get sent.
     */
    private class SaveGenderTask extends ProgressDialogTask {

        public SaveGenderTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object call() {
            return submitProfile();
        }

        public JsonNode submitProfile(){
            Map<String,Object> paramMap = new HashMap<String, Object>();
            paramMap.put("gender", gender.gender());
            paramMap.put("description", editBox.getEditableText().toString());
            return httpHelper.post("nearby/user", paramMap);
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode rawData) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            // The node is written back to a string and mapped to NearbyUserResp before the login
            // user is converted to a NearbyUser.
            NearbyUserResp nearbyUserResp = AppFacade.instance().getJacksonMapper().fromJson(jsonNode.toString(), NearbyUserResp.class);
            NearbyUser nearbyUser = NearbyUser.parseNearbyUser(nearbyUserResp.getLoginUser());
            // NearbyUserIntroEditActivity reads this same key and closes itself when nothing is
            // stored.
            prefHelper.savePrivate(nearbyUser, "nearby_login_user");
            AppFacade.instance().getUserService().getUserSettings().setGenderSetted(true);
            UserSettingsHelper.getInstance().showPrivilegeDialog(NearbyInfoSettingActivity.this);
            // Female users go on to set a knock question; every other gender goes to the nearby
            // user list.
            if(gender == GenderType.FEMALE){
                SetKnockQuestionActivity.start(context);
            }else{
                NearbyUserListActivity.start(NearbyInfoSettingActivity.this);
            }
            NearbyInfoSettingActivity.this.finish();
        }

        @Override
        protected void onClientError(int httpStatus, int errorCode, String errorDescription) {
            // Default client-error handling runs first, then the already-set case is handled.
            super.onClientError(httpStatus, errorCode, errorDescription);
            // A gender already set on the server is handled like a success for navigation: the
            // flag is stored and persisted, and the user goes to the nearby list.
            if(errorCode == MobileErrorCode.GENDER_ALREADY_SET.getCode()){
                AppFacade.instance().getUserService().getUserSettings().setGenderSetted(true);
                try{
                    // A RuntimeException here is caught and dropped, so the navigation below still
                    // runs.
                    AppFacade.instance().getUserService().persistentUserSettings();
                }catch (RuntimeException e){}
                NearbyUserListActivity.start(NearbyInfoSettingActivity.this);
                NearbyInfoSettingActivity.this.finish();
            }
        }

        @Override
        protected void onOwnException(Exception exp) {
            // Other failures only show a toast; the screen stays open with its input.
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        }
    }

}
