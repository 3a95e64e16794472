/*
 * Shows an organization's name and lets the user submit an email domain suffix for it. The
 * organization arrives as the serializable "org" extra. onCreate takes the validator from the
 * registry and registers an observer on it. The next button follows whether the suffix field is
 * empty. onNextClicked sends the trimmed suffix with the organization's id, and the observer's
 * onSupplementDomain then closes the screen or shows a toast, depending on the status code.
 * onDestroy removes the observer.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.observers.OrgValidationObserver;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.OrganizationValidator;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseNextActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 补充邮箱后缀
 */
public class SupplementEmailActivity extends BaseNextActivity {

    private OrganizationValidator supplementManager;
    private OrganizationV2 organization;
    private EditText emailSuffixEdit;
    private OrgValidationObserver validationObserver;

    /**
     * The organization is passed as a serializable extra under "org", the key onCreate reads it
     * back from.
     */
    public static void start(Activity activity, OrganizationV2 organization) {
        Intent intent = new Intent(activity, SupplementEmailActivity.class);
        intent.putExtra("org", organization);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supplementManager = HandlerRegistry.getInstance().getOrganizationValidator();
        // Nothing here checks for null, and the name is read from it a few lines below, so callers
        // must always supply an organization through start.
        organization = (OrganizationV2) getIntent().getSerializableExtra("org");

        setContentView(R.layout.activity_suplement_email_suffix);

        emailSuffixEdit = (EditText) findViewById(R.id.email_suffix);

        emailSuffixEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the base class is asked to refresh the next button, so it
                // follows isNextEnabled.
                updateNextButton();
            }
        });

        TextView orgName = (TextView) findViewById(R.id.org_name);
        orgName.setText(organization.getName());

        validationObserver = new OrgValidationObserver() {
            @Override
            protected void onSupplementDomain(OrgValidationResult result) {
                super.onSupplementDomain(result);
                // Status 0 closes the screen and -1 shows nothing. Any other code shows a toast,
                // and StringUtils.isEmpty chooses between the default text and the server message.
                if (result.getStatusCode() == 0) {
                    finish();
                } else if (result.getStatusCode() != -1) {
                    contextHelper.showToast(StringUtils.isEmpty(result.getErrMsg()) ? getString(R.string.toast_email_supplement_failed) : result.getErrMsg(), Toast.LENGTH_SHORT);
                }
            }
        };
        // The validator holds this observer until onDestroy removes it, so results reach this
        // screen only while it exists.
        supplementManager.addObserver(validationObserver);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the base teardown runs, so a late validation result
        // cannot call finish or show a toast on a destroyed screen.
        supplementManager.deleteObserver(validationObserver);
        super.onDestroy();
    }

    @Override
    protected boolean isNextEnabled() {
        // The raw length is used here, so a suffix of only spaces enables the button even though
        // onNextClicked trims it to "".
        return emailSuffixEdit.getText().length() != 0;
    }

    @Override
    protected String getNextLabel() {
        return getString(R.string.action_submit);
    }

    @Override
    protected void onNextClicked() {
        // The suffix is trimmed before sending, so " abc.com " goes out as "abc.com".
        supplementManager.addDomain(organization.getId(), emailSuffixEdit.getText().toString().trim());
    }
}
