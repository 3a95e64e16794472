/*
 * Lets the user pick contacts to share a secret with, reusing the multi-select contact screen with
 * select-all turned off and a notice header added. Confirming with no selection shows a toast.
 * Otherwise the selection is added to recent contacts, saved, and uploaded with the id of the
 * secret from the launch intent. On success the screen returns RESULT_OK with the number of shared
 * contacts, finishes, and asks the chat sync manager to reload the chat list.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ContactsUploadTask;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.activities.AbsMultiSelectContactActivity;

import java.util.ArrayList;

public class ShareSecretContactListActivity extends AbsMultiSelectContactActivity {

    /**
     * Started for a result with request code 52. The secret travels as a serializable "secret"
     * extra that loadContacts reads back.
     */
    public static void startWithSecret(Activity context, Secret secret) {
        Intent intent = new Intent(context, ShareSecretContactListActivity.class);
        intent.putExtra("secret", secret);
        context.startActivityForResult(intent, 52);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextStepButton.setText(R.string.confirm);
    }

    @Override
    public void addHeaderView(ViewGroup contentView) {
        TextView tipView = new TextView(this);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.share_contact_notice_message);
        tipView.setTextColor(getResources().getColor(R.color.dark_gray));
        // The notice spans the full width at the fixed notice-height dimension.
        contentView.addView(tipView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.notice_message_height)));
    }

    @Override
    protected boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public void clickOnNextStep(View view) {
        if (selectionAdapter.getSelectedCount() == 0) {
            contextHelper.showToast(R.string.toast_none_selection, Toast.LENGTH_SHORT);
            return;
        } else {
            // Copies the current selection into a new list before adding it to the recent
            // contacts.
            selectionAdapter.addRecentContacts(new ArrayList(selectionAdapter.getSelectedContacts()));
        }
        saveRecentContacts();
        loadContacts();
    }

    private void loadContacts() {
        Secret secret = (Secret) getIntent().getSerializableExtra("secret");
        // A missing secret extra shows the failure toast and uploads nothing.
        if (secret != null) {
            new ContactsUploadTask(this) {
                @Override
                protected void onDataReceived(JsonNode data, JsonNode root) {
                    Intent intent = new Intent();
                    // The count is read from the adapter's selection at the moment the upload
                    // succeeds.
                    intent.putExtra("shared_contact_num", selectionAdapter.getSelectedCount());
                    setResult(RESULT_OK, intent);
                    finish();
                    HandlerRegistry.getInstance().getChatSyncManager().loadChatList();
                }
            }.uploadContacts(selectionAdapter.getSelectedContacts(), secret.getId());
        } else {
            contextHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        }
    }
}
