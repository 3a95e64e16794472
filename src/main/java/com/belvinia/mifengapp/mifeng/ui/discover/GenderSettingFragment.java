/*
 * Gender picker built on the shared radio-permission base fragment. It supplies a title, two radio
 * labels, no default selection and a confirmation message. Each of its two listeners reports the
 * gender mapped from the checked position to the host activity. The host must be a
 * UserProfileActivity that also implements OnGenderSelectedListener. getTitle hides that
 * activity's content, and onDetach shows it again and restores the profile title.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.content.DialogInterface;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.UserProfileActivity;
import com.belvinia.mifengapp.mifeng.ui.groupchat.RadioPermissionBaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.ExtentedRadioGroup;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CreateGroupRadio;

import java.util.Arrays;
import java.util.List;

public class GenderSettingFragment extends RadioPermissionBaseFragment {

    @Override
    protected String getTitle() {
        ((UserProfileActivity) getActivity()).setContentVisible(false);
        return getString(R.string.nearby_info_setting_gender);
    }

    @Override
    protected List<String> getRadioItems() {
        // Label order matters: selectedGender maps position 0 to male and any other position to
        // female.
        return Arrays.asList(getString(R.string.user_gender_male), getString(R.string.user_gender_female));
    }

    @Override
    protected CharSequence getDialogMessage() {
        return getString(R.string.user_gender_dialog_msg, radioGroup.getCheckedRadio().getText());
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    @Override
    protected ExtentedRadioGroup.OnRadioClickListener getCheckedListener() {
        return new ExtentedRadioGroup.OnRadioClickListener() {
            @Override
            public void onRadioClick(CreateGroupRadio radio, int position) {
                ((OnGenderSelectedListener) getActivity()).onGenderSelected(selectedGender());
            }
        };
    }

    @Override
    protected DialogInterface.OnClickListener getPositiveListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((OnGenderSelectedListener) getActivity()).onGenderSelected(selectedGender());
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((UserProfileActivity) getActivity()).setContentVisible(true);
        getActivity().setTitle(R.string.label_user_profile);
    }

    private Gender selectedGender() {
        // Any position other than 0, including a negative one, yields FEMALE; for example position
        // 0 gives MALE and position 1 gives FEMALE.
        return radioGroup.getCheckedPostion() == 0 ? Gender.MALE : Gender.FEMALE;
    }

    public interface OnGenderSelectedListener {
        void onGenderSelected(Gender sex);
    }

}
