/*
 * Shows one permission-editing fragment, chosen by the "extraPermissionType" extra, in a single
 * container. The gender and organization types hide the save action; the password type keeps it
 * visible but starts it disabled. Fragments are tagged with their type name and reused when
 * already present. Pressing save returns a result only for the password type, carrying the entered
 * password and its hint.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.groupchat.GenderPermissionFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.OrgPermissionFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.PasswordPermissionFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;

public class CreateGroupChatForPermissionActivity extends BaseSaveActionActivity {
    /**
     * The enum names double as fragment tags in showPermissionFragment.
     */
    public enum PermissionType {
        GENDER, ORGANIZATION, PASSWORD;
    }

    private PasswordPermissionFragment passwordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat_for_permission);
        // A missing extra yields null, which showPermissionFragment dereferences when building the
        // tag.
        PermissionType type = (PermissionType) getIntent().getSerializableExtra("extraPermissionType");
        showPermissionFragment(type);
    }

    @Override
    public String getSaveTitle() {
        // The save action is labeled with the "done" string.
        return getString(R.string.action_done);
    }

    private Fragment currentFragment;

    private void showPermissionFragment(PermissionType type) {
        // An existing fragment with this tag is reused. The save-action setup is therefore
        // repeated in the else branches, because the switch runs only for new fragments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(type.toString());
        if (fragment == null) {
            switch (type) {
                case GENDER:
                    setSaveVisible(false);
                    fragment = new GenderPermissionFragment();
                    break;
                case ORGANIZATION:
                    setSaveVisible(false);
                    Bundle bundle = new Bundle();
                    fragment = new OrgPermissionFragment();
                    // The organization fragment gets the user's organization under the "org"
                    // argument.
                    bundle.putSerializable("org", userService.getMyOrganizationV2());
                    fragment.setArguments(bundle);
                    break;
                case PASSWORD:
                    setSaveEnabled(false);
                    fragment = new PasswordPermissionFragment();
                    passwordFragment = (PasswordPermissionFragment) fragment;
                    break;
            }
        } else if (type == PermissionType.PASSWORD) {
            setSaveEnabled(false);
            passwordFragment = (PasswordPermissionFragment) fragment;
        } else {
            setSaveVisible(false);
        }
        currentFragment = fragment;
        // Registering the fragment under the type's tag is what lets the lookup above find it
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, type.toString()).commit();
    }

    @Override
    public void onSaveClicked() {
        // Only the password fragment produces a result; for the other types, save does nothing
        // here.
        if (currentFragment instanceof PasswordPermissionFragment) {
            Intent i = new Intent();
            // The caller reads the result from the "extra_password" and "extra_password_hint"
            // extras.
            i.putExtra("extra_password", passwordFragment.getPassword());
            i.putExtra("extra_password_hint", passwordFragment.getPasswordPrompt());
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
