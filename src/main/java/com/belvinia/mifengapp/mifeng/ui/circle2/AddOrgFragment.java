/*
 * Collects an organisation name and asks the circle API client to create it. While the field is
 * edited, the host activity's submit action is enabled only for non-empty text, and onResume
 * restores the title and that enabled state. The fragment registers with the event bus when its
 * view is built and unregisters when the view is destroyed, so a create response is handled only
 * while the view exists. A failed response shows the server message or a generic failure toast. A
 * success shows a confirmation, optionally starts the navigation screen, and finishes the
 * activity.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCreateOrg;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

/**
 * 填写单位名称
 */
public class AddOrgFragment extends BaseCircleFragment implements RespEventCreateOrg.Listener {

    /**
     * Read in submit and in the success handler, so it must be bound in onCreateView before either
     * runs.
     */
    private EditText orgNameInput;
    private boolean aboutGuide;

    /**
     * The name is stored with putSerializable but read back with getString, which works because
     * the value is a String; a null name leaves the field empty.
     */
    public static AddOrgFragment newInstance(String orgName, boolean aboutGuide) {
        AddOrgFragment fragment = new AddOrgFragment();
        Bundle args = new Bundle();
        args.putSerializable("orgName", orgName);
        args.putBoolean("aboutGuide", aboutGuide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBusHelper.register(this);
        aboutGuide = getArguments().getBoolean("aboutGuide");
        View v = inflater.inflate(R.layout.fragment_add_org, null);
        orgNameInput = (EditText) v.findViewById(R.id.org_name);
        orgNameInput.requestFocus();  //获得输入焦点
        orgNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // getHostActivity is null only while the fragment has no activity, and the update
                // is skipped then.
                if (getHostActivity() != null) {
                    getHostActivity().onChatChecked(getString(R.string.org_submit), editable.length() > 0);
                }
            }
        });
        String orgName = getArguments().getString("orgName");
        if (null != orgName) {
            orgNameInput.setText(orgName);
            // Places the cursor after the prefilled text, for example at index 4 for a
            // four-character name.
            orgNameInput.setSelection(orgName.length());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getHostActivity() != null) {
            getHostActivity().onChatClicked(getString(R.string.fragment_title_add_org));
            getHostActivity().onChatChecked(getString(R.string.org_submit),
                    orgNameInput != null && orgNameInput.getText().length() != 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void submit() {
        // Empty input never reaches the server; any non-empty text, even only spaces, is sent as
        // it is.
        if (0 != orgNameInput.getText().length()) {
            circleManager.createOrganization((BaseMimiActivity) getActivity(), orgNameInput.getText().toString());

        } else {
            toaster.showToast(R.string.org_name_not_empty, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEvent(RespEventCreateOrg response) {
        if (!response.isSuc()) {
            if (TextUtils.isEmpty(response.getErrMsg())) {
                toaster.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                toaster.showToast(response.getErrMsg(), Toast.LENGTH_LONG);
            }
        } else {
            // The success message uses the current field text, not the name passed in the
            // arguments.
            ToastHelper.showToast(getActivity(), getString(R.string.org_add_org_succes, orgNameInput.getText().toString()), Toast.LENGTH_LONG);
            // Only when aboutGuide was passed as true does a success also start the navigation
            // screen with load type 0 before the activity finishes.
            if (aboutGuide) {
                NavigationActivity.startWithLoadType(getActivity(), 0);
            }
            getActivity().finish();
        }

    }
}
