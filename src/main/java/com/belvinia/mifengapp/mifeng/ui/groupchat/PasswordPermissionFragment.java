/*
 * Edits a group password and its hint inside CreateGroupChatForPermissionActivity, prefilled from
 * the activity's intent extras. The host's save button is shown while this fragment is attached,
 * and the text watcher enables it. The host then reads the values through getPassword and
 * getPasswordPrompt. The soft keyboard opens shortly after creation and is hidden on pause.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatForPermissionActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class PasswordPermissionFragment extends BaseFragment implements TextWatcher {

    private EditText passwordEdit;
    private EditText passwordPromptEdit;
    /**
     * The starting password, which may be null; it is used to tell whether the user changed
     * anything.
     */
    private String originalPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CreateGroupChatForPermissionActivity) getActivity()).setSaveVisible(true);
        ((BaseMimiActivity) getActivity()).setTitle(R.string.dialog_title_password);
        View view = inflater.inflate(R.layout.create_group_for_permission_item_pasword, null);
        passwordEdit = (EditText) view.findViewById(R.id.password_et);
        passwordPromptEdit = (EditText) view.findViewById(R.id.password_prompt_et);
        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            originalPassword = args.getString("extra_password");
            String hint = args.getString("extra_password_hint");
            passwordEdit.setText(originalPassword);
            // Puts the cursor at the end of the prefilled password; a null password gives position
            // 0.
            passwordEdit.setSelection(originalPassword == null ? 0 : originalPassword.length());
            passwordPromptEdit.setText(hint);
        }
        passwordEdit.addTextChangedListener(this);
        // Deferred 100 ms through the view's message queue, so the keyboard is toggled after
        // onCreateView has returned the view.
        passwordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.toggleSoftInput(passwordEdit);
            }
        }, 100);
        // The same watcher serves both fields.
        passwordPromptEdit.addTextChangedListener(this);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Save is enabled only when the changed text differs from the original, using a null-tolerant
     * comparison, and the password is empty or exactly 4 characters long. For example, with an
     * original of "1234", typing "12345" gives length 5 and disables save, while clearing the
     * field gives "" and enables it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((CreateGroupChatForPermissionActivity) getActivity()).setSaveEnabled(!org.apache.commons.lang.StringUtils.equals(originalPassword, s.toString())
                && (passwordEdit.length() == 0 || passwordEdit.length() == 4));

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Read by the host when saving.
     */
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public String getPasswordPrompt() {
        return passwordPromptEdit.getText().toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the base class's input manager so that the keyboard does not stay open after
        // leaving the screen.
        AppUtils.hideSoftInput(inputMethodManager, passwordEdit.getWindowToken());
    }

    @Override
    public void onDetach() {
        // The save button is hidden again as the fragment detaches; its visibility is tied to this
        // fragment's lifetime.
        super.onDetach();
        ((CreateGroupChatForPermissionActivity) getActivity()).setSaveVisible(false);
    }

}
