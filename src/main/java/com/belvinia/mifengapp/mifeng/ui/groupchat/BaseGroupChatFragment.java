/*
 * Base for the steps of the group-chat creation flow. onCreate takes the event bus from the host,
 * which must be a BaseMimiActivity, and creates a toast helper. onResume then pushes the step's
 * title and next-step label to the host when it is a CreateGroupChatActivity. Subclasses override
 * getTitleText and getNextStepText to change those labels, implement validateInput, and reach the
 * shared GroupChatInfo and the created GroupChat through the host.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

public abstract class BaseGroupChatFragment extends BaseFragment {
    protected EventBus activityHelper;
    protected ToastHelper toastHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a BaseMimiActivity.
        activityHelper = ((BaseMimiActivity) getActivity()).getEventBus();
        toastHelper = new ToastHelper(getActivity());
    }

    public String getTitleText() {
        return getResources().getString(R.string.create_group_chat);
    }

    public String getNextStepText() {
        return getResources().getString(R.string.next_step);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        updateNextStep();
    }

    public void updateTitle() {
        if (getActivity() != null && getActivity() instanceof CreateGroupChatActivity) {
            ((CreateGroupChatActivity) getActivity()).setTitleText(getTitleText());
        }
    }

    public void updateNextStep() {
        if (getActivity() != null && getActivity() instanceof CreateGroupChatActivity) {
            ((CreateGroupChatActivity) getActivity()).setNextStepLabel(getNextStepText());
        }
    }

    public abstract boolean validateInput();

    /**
     * Returns null when detached or hosted by another activity, so callers must check the result.
     */
    public GroupChatInfo getGroupChatInfo() {
        if (getActivity() != null && getActivity() instanceof CreateGroupChatActivity) {
            return ((CreateGroupChatActivity) getActivity()).getGroupChatInfo();
        } else {
            return null;
        }
    }

    public GroupChat getGroupChat() {
        if (getActivity() != null && getActivity() instanceof CreateGroupChatActivity) {
            return ((CreateGroupChatActivity) getActivity()).getCreatedGroupChat();
        } else {
            return null;
        }
    }


}
