package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseContactListActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ContactBaseAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.PinnedContactAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.h.ContactReceiverAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.h.ContactSectionAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;

/**
 * Picks the receiver of an anonymous letter from the phone's contacts. The tapped contact goes
 * back to SendAnonymousLetterActivity as its contact result.
 */
public class AnonymousLetterReceiversActivity extends BaseContactListActivity {

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AnonymousLetterReceiversActivity.class), 0);
    }

    private AdapterView.OnItemClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row carries its Contact as the view tag; section headers carry none.
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getTag() instanceof Contact) {
                    setResult(RESULT_OK, SendAnonymousLetterActivity.buildContactIntent((Contact) view.getTag()));
                    finish();
                }
            }
        };
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menuItem) {
        // The search list is inflated on the first search, so it takes the listener then.
        super.onMenuItemClick(menuItem);
        if (searchListView != null) searchListView.setOnItemClickListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anonymous_letter_receivers;
    }

    @Override
    protected ContactBaseAdapter createListAdapter() {
        return new ContactReceiverAdapter(this);
    }

    @Override
    protected PinnedContactAdapter createSectionAdapter(ContactSectionMap map) {
        return new ContactSectionAdapter(this, map);
    }
}
