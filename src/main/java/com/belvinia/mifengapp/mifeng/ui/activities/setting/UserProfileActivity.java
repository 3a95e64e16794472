/*
 * Lets the user fill in a gender and an organization (company or school) and submit them through a
 * profile update task. On create it loads the stored profile and shows whichever values are
 * already set. Tapping an item opens either a gender picker fragment in the container or the
 * organization picker activity. Each pick is stored in a field and shown on its item, and the save
 * action is enabled once both items hold a value. Saving asks for confirmation, re-reads the
 * profile and sends only the fields the stored profile still lacks; on success it reloads, returns
 * RESULT_OK to the caller and goes back.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProfileUpdateTask;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.discover.GenderSettingFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SelectOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TitleItemView;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

public class UserProfileActivity extends BaseSaveActionActivity implements GenderSettingFragment.OnGenderSelectedListener {

    private TitleItemView genderItemView;
    private TitleItemView orgItemView;

    private View mainView;

    private GenderSettingFragment genderDialogFragment;

    private OrganizationV2 organization;
    private Gender gender;

    private ProfileUpdateTask saveTask;

    private TextSizedAlertDialogBuilder confirmDialog;

    /**
     * Opens the screen for a result with request code 40, so the caller gets RESULT_OK back after
     * a successful save.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        context.startActivityForResult(intent, 40);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        findViews();

        loadProfile();

        // Showing the save action is separate from enabling it, which submitIfComplete does once
        // both values are present.
        setSaveVisible(true);
    }

    private void findViews() {
        genderItemView = ((TitleItemView) findViewById(R.id.item_gender));
        orgItemView = ((TitleItemView) findViewById(R.id.item_org));
        mainView = findViewById(R.id.main);
    }

    /**
     * Fills only the items the stored profile already has, without animation; a missing gender or
     * organization leaves that item empty and its field null.
     */
    private void loadProfile() {
        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                if (userProfile.getGender() != null) {
                    showGender(userProfile.getGender(), false);
                }

                if (userProfile.getAppOrganizationV2() != null) {
                    showOrganization(userProfile.getAppOrganizationV2(), false);
                }
            }
        }, true);
    }

    /**
     * Stores the organization for saving and labels the item by type: COMPANY gets the company
     * title and every other type gets the school title. The organization is also kept as the
     * view's tag.
     */
    public void showOrganization(OrganizationV2 organization, boolean showAnim) {
        this.organization = organization;

        boolean isCompany = organization.getType() == OrganizationType.COMPANY;
        orgItemView.setTitle(getString(isCompany ? R.string.company : R.string.school));
        orgItemView.setValue(organization.getName(), showAnim, false);
        orgItemView.setTag(organization);
    }

    public void showGender(Gender gender, boolean showAnim) {
        this.gender = gender;

        // Any gender other than MALE, not only FEMALE, is shown with the female label.
        int valueId = R.string.user_gender_female;
        if (gender == Gender.MALE) {
            valueId = R.string.user_gender_male;
        }
        genderItemView.setValue(getString(valueId), showAnim, false);
        genderItemView.setTag(gender);
    }


    /**
     * Routes taps by view id: gender opens the in-screen picker, and organization starts
     * SelectOrgActivity, whose pick onActivityResult reads from the "org" extra under request code
     * 32.
     */
    public void onItemClick(View view) {
        switch (view.getId()) {
        case R.id.item_gender:
            showGenderPicker();
            break;
        case R.id.item_org:
            SelectOrgActivity.launch(this);
            break;
        default:
            break;
        }
    }

    private void showGenderPicker() {
        if (genderDialogFragment == null) {
            //当Activity被恢复的时候，FragmentManager可能已经保存了GenderSettingFragment的状态并且重新加载了它
            genderDialogFragment = (GenderSettingFragment) getSupportFragmentManager().findFragmentByTag("tag_gender");
            if (genderDialogFragment == null) {
                genderDialogFragment = new GenderSettingFragment();
            }
        }

        // Replacing into the container under the same tag lets the lookup above find the fragment
        // again, and the back stack entry lets onGenderSelected close the picker with
        // onBackPressed.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, genderDialogFragment, "tag_gender")
                .addToBackStack("")
                .commit();
    }

    /**
     * Guarded because mainView stays null until findViews runs in onCreate.
     */
    public void setContentVisible(boolean visible) {
        if (mainView != null) {
            mainView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the current values stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 32:
                // A null "org" extra keeps the previous organization, but completeness is still
                // checked.
                OrganizationV2 organization = (OrganizationV2) data.getSerializableExtra("org");
                if (organization != null) {
                    showOrganization(organization, true);
                }
                submitIfComplete();
                break;
            default:
                break;
            }

        }
    }

    /**
     * Checks the item views rather than the fields, so values loaded from the stored profile also
     * count toward completeness.
     */
    private void submitIfComplete() {
        if (orgItemView.hasValue() && genderItemView.hasValue()) { //修改完成,可以提交
            setSaveEnabled(true);
        }
    }

    @Override
    public void onGenderSelected(Gender gender) {
        showGender(gender, true);
        // Pops the picker fragment off the back stack before checking completeness.
        onBackPressed();
        submitIfComplete();
    }

    /**
     * The task is created once and reused for later saves. On success it reloads the profile so
     * the items match the server, returns RESULT_OK with the launching intent and leaves through
     * onBackPressed.
     */
    public void saveProfile(Gender gender, OrganizationV2 organization, String job) {
        if (saveTask == null) {
            saveTask = new ProfileUpdateTask(this) {
                @Override
                protected void onDataReceived(JsonNode data, JsonNode root) throws JsonParseException {
                    super.onDataReceived(data, root);
                    loadProfile();
                    setResult(RESULT_OK, getIntent());
                    onBackPressed();
                }
            };
        }
        // Null arguments are passed straight through; onSaveClicked passes null for every field
        // that is already stored, and it always passes null for job.
        saveTask.updateProfile(gender, organization, job);
    }

    @Override
    public void onSaveClicked() {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.JOIN_GROUP_CHAT, "点击个人信息页面[保存]按钮");
        // The builder and its cancel button are made once, but the confirm listener is set again
        // on every click.
        if (confirmDialog == null) {
            confirmDialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            confirmDialog.setNegativeButton(R.string.cancel, null);
        }

        confirmDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSettingsHelper
                        .getInstance()
                        .checkPrivilege(UserProfileActivity.this, new UserSettingsHelper.PrivilegeCallback() {
                            @Override
                            public void onResult(UserProfile userProfile, UserPrivilege userPrivilege) {
                                // Sends a field only when the stored profile lacks it. For
                                // example, with a gender already stored and no organization, this
                                // saves (null, organization, null), so a stored gender is not
                                // overwritten from here.
                                saveProfile(userProfile.getGender() == null ? gender : null,
                                        userProfile.getAppOrganizationV2() == null ? organization : null,
                                        null);
                            }
                        }, false);
            }
        });
        confirmDialog.setMessage(R.string.user_profile_dialog_confirm).show();
    }
}
