/*
 * Lets the user type a circle name, which may be prefilled from the "circleName" extra, and submit
 * it as a new organization. onCreate registers on the event bus so the reply can reach it, ties
 * the save action's enabled state to the text field, and takes the API client from the registry.
 * onSaveClicked sends the request, and the RespEventCreateOrg reply arrives in onEvent. On success
 * it toasts and closes. On failure it shows the server message, or a default text when that
 * message is empty. onDestroy unregisters from the bus.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCreateOrg;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

/**
 * 提交新圈子名称
 */
public class SupplementCircleActivity extends BaseSaveActionActivity implements RespEventCreateOrg.Listener {
    private CircleApiClient orgManager;
    private EditText circleNameEdit;

    /**
     * Opens this screen with orgName in the "circleName" extra, which onCreate reads; a null or
     * empty value leaves the field blank.
     */
    public static void start(Context context, String orgName){
        Intent intent = new Intent(context, SupplementCircleActivity.class);
        intent.putExtra("circleName", orgName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        setContentView(R.layout.activity_supplement_circle);

        circleNameEdit = (EditText) findViewById(R.id.circle_name_edit);
        circleNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //让光标保持在最右边
                circleNameEdit.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only while the field is non-empty: typing "a" enables it, and
                // deleting back to "" disables it again.
                setSaveEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        String circleName = getIntent().getStringExtra("circleName");
        if(!TextUtils.isEmpty(circleName)){
            // The watcher is already attached, so this setText also runs afterTextChanged and
            // enables save for a prefilled name.
            circleNameEdit.setText(circleName);
        }

        setSaveVisible(true);
        // This sets the initial state when nothing was prefilled, because the watcher only fires
        // on a change.
        setSaveEnabled(circleNameEdit.getText().length()>0);
        orgManager = HandlerRegistry.getInstance().getCircleApiClient();

    }

    @Override
    public String getSaveTitle() {
        return getString(R.string.action_submit);
    }

    @Override
    protected void onSaveClicked() {
        String circleName = circleNameEdit.getText().toString();
        // Save is normally disabled for empty text, but this check still stops an empty name from
        // being sent and shows a toast instead.
        if(TextUtils.isEmpty(circleName)){
            contextHelper.showToast(R.string.org_name_not_empty, Toast.LENGTH_SHORT);
            return;
        }
        // No result is returned here; the outcome comes back later through onEvent.
        orgManager.createOrganization(this, circleName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onEvent(RespEventCreateOrg event) {
        if(event.isSuc()){
            // The success toast uses the field's current text as the formatted name.
            ToastHelper.showToast(this, getString(R.string.org_add_org_succes, circleNameEdit.getText().toString()), Toast.LENGTH_LONG);
            finish();
        }else {
            if(TextUtils.isEmpty(event.getErrMsg())) {
                contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            }else {
                contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }
}
