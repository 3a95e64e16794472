/*
 * A screen for appealing a gender setting. The user types a reason and a contact, and sending
 * posts them with the target gender to "appeal/gender" inside a ProgressDialogTask. The target
 * gender comes from the "gender" extra set by start. The send item is enabled only while the
 * reason box is not blank, re-evaluated after each edit; the contact box does not affect it.
 * Success shows a toast and finishes, while a client error shows its message and, for the
 * forbidden code, sets RESULT_OK.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppealGenderActivity extends BaseMimiActivity {

    private EditText editBox;
    private EditText contactBox;
    private GenderType targetGender;
    /**
     * Null until the menu is created, which refreshSendState checks before touching it.
     */
    private MenuItem sendItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_gender);
        findViews();

        // Requires the "gender" extra, which start always supplies.
        targetGender = (GenderType) getIntent().getExtras().getSerializable("gender");

        editBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the send state after every edit of the reason box.
                refreshSendState();
            }
        });

    }

    private void findViews() {
        editBox = (EditText) findViewById(R.id.edit_box);
        contactBox = (EditText) findViewById(R.id.edit_box_contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_activity_actions, menu);
        sendItem = menu.findItem(R.id.action_send_feedback);
        // isNotBlank treats whitespace-only text as empty, so a reason of "   " leaves send
        // disabled.
        setSendEnabled(StringUtils.isNotBlank(editBox.getText().toString()));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Needs sendItem to be non-null. Both callers ensure this, one by running right after findItem
     * and the other by checking first.
     */
    private void setSendEnabled(boolean enable) {
        sendItem.setEnabled(enable);
        sendItem.setIcon(enable ? R.drawable.ic_send_btn_enabled : R.drawable.ic_send_btn_disabled);
    }

    /**
     * Before the menu exists, invalidating it lets onCreateOptionsMenu apply the state.
     */
    private void refreshSendState() {
        if (sendItem == null)
            invalidateOptionsMenu();
        else
            setSendEnabled(StringUtils.isNotBlank(editBox.getText().toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_send_feedback:
                submitAppeal();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void submitAppeal() {
        new ProgressDialogTask(this) {
            @Override
            public Object call() {
                // The task's call() performs the POST and returns its JSON, whose outcome arrives
                // in onDataReceived or onClientError.
                return buildRequest();
            }

            public JsonNode buildRequest() {
                Map<String, Object> params = new HashMap<>();
                // newGender is sent as the GenderType value itself. Reason and contact are sent as
                // typed, and the contact may be empty.
                params.put("newGender",targetGender);
                params.put("reason",editBox.getText().toString());
               params.put("contact",contactBox.getText().toString());

                return httpHelper.post("appeal/gender", params);
            }

            @Override
            protected void onDataReceived(JsonNode responseData, JsonNode responseError) {
                // Any received response counts as success; responseError is not inspected here.
                ToastHelper.showToast(AppealGenderActivity.this, R.string.toast_appeal_sended, Toast.LENGTH_LONG);
                AppealGenderActivity.this.finish();
            }

            @Override
            protected void onClientError(int code, int errcode, String errMsg) {
                // Only the forbidden code hands the caller's own intent back with RESULT_OK. The
                // screen stays open, and every client error shows its message.
                if (errcode == MobileErrorCode.GENDER_APPEAL_FORBIDDEN.getCode()) {
                    AppealGenderActivity.this.setResult(RESULT_OK, AppealGenderActivity.this.getIntent());
                }
                contextToast.showToast(errMsg, Toast.LENGTH_LONG);
            }
        }.execute();
    }

    /**
     * Starts for a result, so the caller can receive the RESULT_OK set on a forbidden appeal.
     */
    public static void start(Activity context, GenderType genderType) {
        Intent intent = new Intent(context, AppealGenderActivity.class);
        intent.putExtra("gender", genderType);
        context.startActivityForResult(intent, 44);
    }
}
