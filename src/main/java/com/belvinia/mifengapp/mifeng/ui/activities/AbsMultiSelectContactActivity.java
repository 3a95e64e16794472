/*
 * Adds multi-selection to the contact list. A section adapter and a search adapter share one set
 * of selected contacts, and a select-all checkbox with its tappable description marks or clears
 * every contact; a counter and a next-step button reflect the state. The parent builds the section
 * adapter through createSectionAdapter once contacts load, and builds the search adapter through
 * createListAdapter when search first opens; both report item clicks back to onClick. After
 * loading, onContactsLoaded enables the next step and applies a checked select-all, and every
 * toggle refreshes the visible lists and the count. Subclasses decide what clickOnNextStep does.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ContactBaseAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.PinnedContactAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.h.MultiSelectContactSectionAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.h.MultiSelectContactAdapter;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class AbsMultiSelectContactActivity extends BaseContactListActivity implements View.OnClickListener {
    /**
     * Owned by this activity and handed to both adapters, so a selection made in either list is
     * seen by the other, and clearing it here clears both.
     */
    private Set<Contact> selectedContacts;
    private FrameLayout headerLayout;
    private TextView selectedCountText;
    protected Button nextStepButton;
    protected CheckBox selectAllCheckBox;
    protected TextView selectAllDesc;

    /**
     * Null until the parent's first non-empty load builds it; while it is null, onClick ignores
     * the next-step button and select-all reverts itself.
     */
    protected MultiSelectContactSectionAdapter selectionAdapter;

    @Override
    protected ContactBaseAdapter createListAdapter() {
        return createSearchAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The initial checked state comes from app config; it only selects anything once
        // onContactsLoaded sees it checked and an adapter exists.
        selectAllCheckBox.setChecked(AppConfigManager.getInstance(this)
                .getConfigModule().isAllContactsInvitationEnabled());
        selectedContacts = new HashSet<>();
        updateSelectedCount();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the select-all pair or the next-step button is treated as a
        // contact item toggle, since both adapters register this activity as their item listener.
        if (v == selectAllCheckBox || v == selectAllDesc) {
            onSelectAllToggled(v);
        } else if (v == nextStepButton) {
            if (selectionAdapter != null) {
                clickOnNextStep(v);
            }
        } else {
            onContactItemToggled(v);
        }
    }

    protected abstract void clickOnNextStep(View v);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_selection;
    }

    protected MultiSelectContactAdapter createSearchAdapter() {
        MultiSelectContactAdapter adapter = new MultiSelectContactAdapter(this, selectedContacts);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    protected void addHeaderView(ViewGroup linearLayout) {
    }

    protected boolean isSelectAllEnabled() {
        return true;
    }

    @Override
    public PinnedContactAdapter createSectionAdapter(ContactSectionMap contactSectionMap) {
        return createContactAdapter(contactSectionMap);
    }

    public MultiSelectContactSectionAdapter createContactAdapter(ContactSectionMap contactSectionMap) {
        selectionAdapter = new MultiSelectContactSectionAdapter(this, contactSectionMap, selectedContacts);
        selectionAdapter.setOnItemClickListener(this);
        return selectionAdapter;
    }

    @Override
    protected void onContactsLoaded(ContactSectionMap contactSectionMap) {
        // A null map means the load found no contacts, so the next step stays disabled.
        nextStepButton.setEnabled(contactSectionMap != null);
        if (selectAllCheckBox.isChecked() && selectionAdapter != null) {
            selectionAdapter.selectAll();
        }
        updateSelectedCount();
    }

    private void initViews() {
        headerLayout = (FrameLayout) findViewById(R.id.list_view_header);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        selectAllDesc = (TextView) findViewById(R.id.select_all_desc);
        selectedCountText = (TextView) findViewById(R.id.num_selected_contacts);
        nextStepButton = (Button) findViewById(R.id.next_step);
        //event listener
        selectAllCheckBox.setOnClickListener(this);
        selectAllDesc.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        addHeaderView(headerLayout);
        // When a subclass turns select-all off, both the checkbox and its description are removed
        // from the layout.
        AppUtils.setVisibilityIfChanged(selectAllCheckBox, isSelectAllEnabled() ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(selectAllDesc, isSelectAllEnabled() ? View.VISIBLE : View.GONE);
    }

    private void updateSelectedCount() {
        // Shows 0 until the section adapter exists.
        selectedCountText.setText(
                getString(R.string.select_num, selectionAdapter == null ? 0 : selectionAdapter.getSelectedCount())
        );
    }

    private void onSelectAllToggled(View v) {
        // A CheckBox click has already flipped its own state, but a click on the description text
        // has not, so it is flipped here to match.
        if (!(v instanceof CheckBox)) {
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        }

        if (selectionAdapter == null) {
            // With no adapter yet nothing can be selected, so the new state is reverted: a
            // checkbox click ends where it started, and a description click ends up flipped twice.
            selectAllCheckBox.toggle();
        } else {
            if (selectAllCheckBox.isChecked()) {
                selectionAdapter.selectAll();
            } else {
                selectedContacts.clear();
            }
            // The search list is refreshed only while it is shown; it is created lazily and may
            // still be null.
            if (searchListView != null && searchListView.getVisibility() == View.VISIBLE) {
                searchAdapter.notifyDataSetChanged();
            }
            updateSelectedCount();
            selectionAdapter.notifyDataSetChanged();
        }
    }

    private void onContactItemToggled(View v) {
        if (searchListView != null && searchListView.getVisibility() == View.VISIBLE) {
            searchAdapter.notifyDataSetChanged();
        }
        updateSelectedCount();
        // Select-all stays checked only when every contact is selected; for example, 5 of 5 checks
        // it and 4 of 5 unchecks it.
        selectAllCheckBox.setChecked(selectionAdapter.getSelectedCount() == selectionAdapter.getContacts().size());
        selectionAdapter.notifyDataSetChanged();
    }
}
