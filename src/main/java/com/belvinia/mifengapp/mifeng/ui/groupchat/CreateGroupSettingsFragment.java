/*
 * Builds the permission step of group-chat creation: a two-item radio group that decides whether
 * joining is limited to the circle, and a checkbox that shows or hides a free-text validation
 * question. All state lives in the GroupChatInfo owned by the hosting CreateGroupChatActivity.
 * onCreateView only builds the views, and onActivityCreated fetches that shared info and loads it
 * into them. After that, the radio and checkbox listeners and the text watcher write each change
 * straight back into the info, and onPause stores the final question, cleared when validation is
 * off.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCheckBoxItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCustomView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionRadioGroupView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionRadioItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class CreateGroupSettingsFragment extends BaseGroupChatFragment implements SectionCheckBoxItemView.CheckBoxItemListener, SectionRadioItemView.RadioItemListener {

    private SectionRadioGroupView permissionGroup;
    private SectionRadioItemView limitedItem;
    private SectionRadioItemView allowedItem;

    private SectionCheckBoxItemView validationCheckBox;
    private EditText questionEdit;

    private SectionListView validationContainer;
    private SectionCustomView validationQuestionView;

    /**
     * Shared with the host activity rather than copied. It is assigned in onActivityCreated, and
     * every listener below writes into it, so none of them may run before that point.
     */
    private GroupChatInfo groupInfo;

    @Override
    public boolean validateInput() {
        // Nothing on this step can block moving on; every choice has a valid default.
        return true;
    }

    @Override
    public String getNextStepText() {
        return getResources().getString(R.string.create_group_chat_initiate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View permissionView = inflater.inflate(R.layout.create_group_permission, null);

        limitedItem = (SectionRadioItemView) permissionView.findViewById(R.id.create_group_chat_permission_limited);
        allowedItem = (SectionRadioItemView) permissionView.findViewById(R.id.create_group_chat_permission_allowed);
        limitedItem.setListener(this);
        allowedItem.setListener(this);

        permissionGroup = (SectionRadioGroupView) permissionView.findViewById(R.id.create_group_chat_permission_container);
        // Both items must be registered with the group so that selectItem can switch between them
        // and keep exactly one selected.
        permissionGroup.addItem(limitedItem);
        permissionGroup.addItem(allowedItem);

        validationContainer = (SectionListView) permissionView.findViewById(R.id.create_group_chat_validation_container);
        validationCheckBox = (SectionCheckBoxItemView) permissionView.findViewById(R.id.create_group_chat_validation);
        validationCheckBox.setListener(this);
        validationQuestionView = (SectionCustomView) permissionView.findViewById(R.id.create_group_chat_validation_question);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) validationQuestionView.getLayoutParams();
        // Fixes the question row at 88dp converted to pixels with the base class's display
        // metrics; at density 2.0 that is about 176 px.
        param.height = AppUtils.dipToPxWithMetrics(displayMetrics, 88.0F);

        // The editor is built in code with no background and zero padding so that it fills the
        // custom section without a frame of its own. Top gravity keeps the text at the top of the
        // tall row.
        questionEdit = new EditText(getActivity());
        questionEdit.setHint(getResources().getString(R.string.create_group_chat_validation_question_hint));
        questionEdit.setBackgroundDrawable(null);
        questionEdit.setGravity(Gravity.TOP);
        questionEdit.setPadding(0, 0, 0, 0);
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole text into the shared info, so the activity sees the
                // current question without waiting for onPause.
                groupInfo.setValidationQuestion(s.toString());
            }
        });
        validationQuestionView.setView(questionEdit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return permissionView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be CreateGroupChatActivity. The info is fetched here and not in
        // onCreateView, and every later listener depends on it.
        groupInfo = ((CreateGroupChatActivity) getActivity()).getGroupChatInfo();

        int limitedResId = R.string.create_group_chat_permission_limited;
        // Circle feeds get their own wording. The circle description is formatted into whichever
        // string is chosen.
        if (groupInfo.getCircleSelectorType().getFeedType() == FeedType.CIRCLE) {
            limitedResId = R.string.create_group_chat_permission_limited_for_circle;
        }
        limitedItem.setName(getResources().getString(limitedResId, groupInfo.getCircleDesc()));

        permissionGroup.selectItem(groupInfo.isCircleLimited() ? limitedItem : allowedItem);
        validationCheckBox.setChecked(groupInfo.isValidationNeeded());
        AppUtils.setVisibilityIfChanged(validationQuestionView, groupInfo.isValidationNeeded() ? View.VISIBLE : View.GONE);
        // Dividers are recomputed after the visibility change so that they match the rows actually
        // shown.
        validationContainer.refreshDividers();
        if (groupInfo.isValidationNeeded()) {
            // This setText fires the text watcher, which writes the same text back into the info;
            // this is harmless because groupInfo is already set.
            questionEdit.setText(groupInfo.getValidationQuestion());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // With validation off, the question is reset to an empty string, so an earlier question is
        // not kept after the box is unchecked.
        groupInfo.setValidationQuestion(groupInfo.isValidationNeeded() ? questionEdit.getText().toString() : "");
    }

    // 问题验证事件处理
    @Override
    public void onCheckChanged(SectionCheckBoxItemView view, boolean checked) {
        // Updates the flag first, then shows the question row only while checked, and refreshes
        // dividers for the new row count.
        groupInfo.setValidationNeeded(checked);
        AppUtils.setVisibilityIfChanged(validationQuestionView, checked ? View.VISIBLE : View.GONE);
        validationContainer.refreshDividers();
    }

    @Override
    public void onRadioSelected(SectionRadioItemView view, boolean isSelected) {
        // Routes selection through the group so that the other item is deselected. Circle limiting
        // is true only for the limited item, whatever isSelected says.
        permissionGroup.selectItem(view);
        groupInfo.setCircleLimited(view == limitedItem);
    }

}
