/*
 * Template for single-choice permission screens. Subclasses supply the title, the item labels and
 * the dialog message, and may override the default position and the click listener. onCreateView
 * inflates the shared layout, sets the host activity's title and fills the radio group. When a
 * subclass returns no listener, a tap opens a confirmation dialog whose confirm button uses
 * getPositiveListener.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.ExtentedRadioGroup;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CreateGroupRadio;

import java.util.List;

public abstract class RadioPermissionBaseFragment extends BaseFragment {
    /**
     * Set in onCreateView; subclasses read the checked position and radio from it inside their
     * listeners and dialog messages.
     */
    protected ExtentedRadioGroup radioGroup;
    /**
     * Taken from the host activity, which must be a BaseMimiActivity, and passed to every
     * confirmation dialog.
     */
    private EventBus dialogManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = ((BaseMimiActivity) getActivity()).getEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_group_for_permission_item_gender_and_org, null);
        ((BaseMimiActivity) getActivity()).setTitle(getTitle());
        radioGroup = (ExtentedRadioGroup) view.findViewById(R.id.permission_items_group);

        ExtentedRadioGroup.OnRadioClickListener listener = getCheckedListener();
        // A null listener from the subclass means taps go through the confirmation dialog instead.
        if (listener == null) {
            listener = new ExtentedRadioGroup.OnRadioClickListener() {
                @Override
                public void onRadioClick(CreateGroupRadio radio,
                                         int position) {
                    showConfirmDialog();
                }
            };
        }
        radioGroup.setRadios(getRadioItems(), getDefaultPosition(), listener);

        return view;
    }

    protected void showConfirmDialog() {
        TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(getActivity(), getResources().getDisplayMetrics(), dialogManager);
        dialogBuilder.setMessage(getDialogMessage());
        dialogBuilder.setPositiveButton(R.string.confirm, getPositiveListener());
        // Cancel has no listener of its own.
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    /**
     * Subclasses override this to preselect an item from their launching intent.
     */
    protected int getDefaultPosition() {
        return 0;
    }

    protected ExtentedRadioGroup.OnRadioClickListener getCheckedListener() {
        return null;
    }

    /**
     * Returns null unless overridden, so confirming runs no action of its own.
     */
    protected DialogInterface.OnClickListener getPositiveListener() {
        return null;
    };

    protected abstract String getTitle();

    protected abstract List<String> getRadioItems();

    protected abstract CharSequence getDialogMessage();

}
