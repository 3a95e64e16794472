/*
 * Fills the shared radio permission screen with two options, no restriction or restriction to the
 * organization passed in the fragment arguments, and returns the choice on the first tap without a
 * dialog.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.ui.widgets.ExtentedRadioGroup;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CreateGroupRadio;

import java.util.Arrays;
import java.util.List;

public class OrgPermissionFragment extends RadioPermissionBaseFragment {

    /**
     * Read in onAttach, so the arguments must carry an OrganizationV2 under "org" before
     * attaching.
     */
    private OrganizationV2 organization; // fragment传递过来的序列化字段
    private List<String> radioItems;
    private String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        organization = (OrganizationV2) getArguments()
                .getSerializable("org");
        // COMPANY uses the company title; every other organization type uses the school title.
        title = getString(
                organization.getType() == OrganizationType.COMPANY ? R.string.company : R.string.school
        );

        // Position 0 is the no-restriction option and position 1 is the organization's name.
        radioItems = Arrays.asList(getString(R.string.org_none_permission), organization.getName());
    }

    @Override
    protected int getDefaultPosition() {
        // The caller can preselect a position under "extra_org_radio_pos"; the default is 0.
        return getActivity().getIntent().getIntExtra("extra_org_radio_pos", 0);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected List<String> getRadioItems() {
        return radioItems;
    }

    @Override
    protected CharSequence getDialogMessage() {
        return getString(R.string.org_org_limit_dialog_title,
                radioGroup.getCheckedRadio().getText());
    }

    @Override
    protected ExtentedRadioGroup.OnRadioClickListener getCheckedListener() {
        return new ExtentedRadioGroup.OnRadioClickListener() {

            @Override
            public void onRadioClick(CreateGroupRadio radio, int position) {
                Intent intent = new Intent();
                // Any nonzero position returns the checked radio's label, which is the
                // organization name, under "extra_org". Position 0 returns an intent with no
                // extra, still with RESULT_OK.
                if (radioGroup.getCheckedPostion() != 0) {
                    intent.putExtra("extra_org",
                            radioGroup.getCheckedRadio().getText());
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        };
    }

}
