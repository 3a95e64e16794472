/*
 * Fills the shared radio permission screen with gender options and returns the choice to the
 * calling activity on the first tap. Because it supplies its own click listener, the base class's
 * confirmation dialog is never shown.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.ui.widgets.ExtentedRadioGroup;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CreateGroupRadio;

import java.util.Arrays;
import java.util.List;

public class GenderPermissionFragment extends RadioPermissionBaseFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.nearby_info_setting_gender);
    }

    @Override
    protected List<String> getRadioItems() {
        return Arrays.asList(getResources().getStringArray(R.array.create_group_permission_gender));
    }

    @Override
    protected int getDefaultPosition() {
        // The caller's intent can preselect a position under "extra_gender_radio_pos"; without it
        // the first option is checked.
        return getActivity().getIntent().getIntExtra("extra_gender_radio_pos", 0);
    }

    @Override
    protected CharSequence getDialogMessage() {
        // Puts the checked radio's label into the confirmation text.
        return getString(R.string.org_gender_limit_dialog_title,
                radioGroup.getCheckedRadio().getText());
    }

    @Override
    protected ExtentedRadioGroup.OnRadioClickListener getCheckedListener() {
        return new ExtentedRadioGroup.OnRadioClickListener() {
            @Override
            public void onRadioClick(CreateGroupRadio radio, int position) {
                Intent intent = new Intent();
                // Position 0 returns an intent with no gender extra, position 1 returns MALE and
                // any other position returns FEMALE. The result code is RESULT_OK in every case.
                if (radioGroup.getCheckedPostion() != 0) {
                    intent.putExtra("extra_gender",
                            radioGroup.getCheckedPostion() == 1 ? Gender.MALE
                                    : Gender.FEMALE);
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        };
    }

}
