/*
 * Lets the user verify membership of an organization by email. The user types a local part and
 * picks the domain from the organization's allowed list, shown as an "@domain" suffix. Next is
 * enabled once the prefix is non-empty; pressing it stores the combined, trimmed address and asks
 * the shared OrganizationValidator to validate it. Results come back through an observer attached
 * only between onResume and onPause. Status 0 moves on to code entry with the stored address, and
 * other failure codes show a toast. With no domains the input is hidden, and a hint for
 * supplementing email domains is shown instead.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.OrganizationValidator;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.observers.OrgValidationObserver;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseNextActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EmailValidationActivity extends BaseNextActivity {
    private OrganizationV2 organization;
    private List<String> domains;
    private String email;
    private EditText emailPrefixEdit;
    private TextView emailSuffixView;
    private AlertDialog domainDialog;
    private OrganizationValidator emailApi;
    private OrgValidationObserver validationObserver;

    public static void start(Context context, OrganizationV2 organization, ArrayList<String> emails) {
        Intent intent = new Intent(context, EmailValidationActivity.class);
        intent.putExtra("org", organization);
        // The list holds bare domains; the activity prepends "@" itself when it displays them.
        intent.putStringArrayListExtra("emails", emails);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Bundle extras = getIntent().getExtras();
        organization = (OrganizationV2) extras.getSerializable("org");
        domains = extras.getStringArrayList("emails");
        // The validator comes from a shared registry rather than this activity, which is why the
        // observer is attached and detached around resume and pause.
        emailApi = HandlerRegistry.getInstance().getOrganizationValidator();
        setContentView(R.layout.activity_email_validation);
        initViews();
        validationObserver = new OrgValidationObserver() {
            @Override
            protected void onValidateEmail(OrgValidationResult result) {
                super.onValidateEmail(result);
                // Status 0 forwards the organization id and the email field set in onNextClicked,
                // so that field must be assigned before the request is sent.
                if (result.getStatusCode() == 0) {
                    EmailValidationCodeActivity.start(EmailValidationActivity.this, organization.getId(), email);
                } else if (result.getStatusCode() == -1) {
                } else {
                    // Prefers the server's error message and falls back to a generic failure
                    // string when that message is empty.
                    contextHelper.showToast(StringUtils.isEmpty(result.getErrMsg()) ? getString(R.string.toast_email_validation_failed) : result.getErrMsg(), Toast.LENGTH_SHORT);
                }
            }

        };
    }

    private void initViews() {
        ((TextView) findViewById(R.id.org_name)).setText(organization.getName());
        // Null and an empty list are treated alike: both switch the screen to the empty-domain
        // layout and leave the suffix view without a click handler.
        boolean emailDomainsEmpty = domains == null || domains.size() == 0;
        emailPrefixEdit = (EditText) findViewById(R.id.email_prefix);
        emailPrefixEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluates the next button on every edit, and that check in turn consults
                // isNextEnabled.
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        emailSuffixView = (TextView) findViewById(R.id.email_suffix);
        if (!emailDomainsEmpty) {
            emailSuffixView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is built on the first tap and then reused, so its items reflect
                    // the domain list as it was then. For domains a.com and b.org the items read
                    // "@a.com" and "@b.org".
                    if (domainDialog == null) {
                        CharSequence[] domainNames = new CharSequence[domains.size()];
                        int i = 0;
                        for (String domain : domains) {
                            String name = "@" + domain;
                            domainNames[i++] = name;
                        }
                        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(EmailValidationActivity.this, displayMetrics, eventBus);
                        builder.setItems(domainNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The tapped index maps straight back into domains, because the
                                // items were built in the same order.
                                emailSuffixView.setText("@" + domains.get(i));
                            }
                        });

                        domainDialog = builder.create();
                    }
                    domainDialog.show();
                }
            });
            // Preselects the first domain, so a suffix is shown whenever the list is non-empty.
            emailSuffixView.setText("@" + domains.get(0));
        }
        ((TextView) findViewById(R.id.domian_empty)).setText(getString(R.string.email_domains_empty_hint, organization.getName()));
        findViewById(R.id.suplement_email_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupplementEmailActivity.start(EmailValidationActivity.this, organization);
            }
        });

        AppUtils.setVisibilityIfChanged(findViewById(R.id.empty_email_domain_layout), emailDomainsEmpty ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(findViewById(R.id.email_input_layout), emailDomainsEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean isNextEnabled() {
        // The null check covers calls made before initViews assigns the field; after that, only a
        // non-empty prefix enables the button.
        return emailPrefixEdit != null && emailPrefixEdit.length() != 0;
    }

    @Override
    protected String getNextLabel() {
        return getString(R.string.next_step);
    }

    @Override
    protected void onNextClicked() {
        // The field keeps the trimmed address, so the success branch forwards the same form the
        // request uses.
        email = (emailPrefixEdit.getText().toString() + emailSuffixView.getText()).trim();
        emailApi.validateEmail(organization.getId(), email);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here means results that arrive while paused are not delivered to this screen.
        if (emailApi != null) emailApi.deleteObserver(validationObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches on every resume, pairing with the removal in onPause.
        if (emailApi != null) emailApi.addObserver(validationObserver);
    }
}
