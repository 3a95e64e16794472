/*
 * Shows the device contacts in a sectioned list with pinned headers, an index bar for jumping
 * between sections, and a search list that is inflated on first use. onCreate sets the subclass
 * layout and wires the index bar, then asks for contact permission through a pre-permission
 * dialog. Granting leads to loadContacts; skipping leads to an error dialog that offers a retry or
 * a help page. A successful load builds the section map, creates or updates the subclass section
 * adapter, and passes the result to onContactsLoaded. Search filters the section adapter's
 * contacts into a search adapter, which the subclass also supplies.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.tasks.LoadContactsTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.models.entities.ContactSectionMap;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ContactBaseAdapter;
import com.belvinia.mifengapp.mifeng.ui.apdaters.PinnedContactAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.QuickSelectionBar;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public abstract class BaseContactListActivity extends BaseMimiActivity {
    /**
     * static fields
     *************************************************** */
    private static final Logger logger = LoggerFactory.getLogger(BaseContactListActivity.class);

    /***************************************************
     * instance fields
     ************************************************** */

    protected PinnedHeaderListView listView;
    protected ListView searchListView;
    protected PinnedContactAdapter adapter;
    protected ContactBaseAdapter searchAdapter;
    /**
     * Filters in place as the query changes. Hiding the search only makes its list invisible, so
     * the inflated view and adapter are kept for the next search.
     */
    private MimiSearchView.SearchListener searchListener = new MimiSearchView.SearchListener() {

        @Override
        public void onHidden() {
            AppUtils.setVisibilityIfChanged(searchListView, View.INVISIBLE);
        }

        @Override
        public void onSubmit(String query) {
        }

        @Override
        public void onTextChanged(String query) {
            // Before the first load there is nothing to filter, so typing does nothing.
            if (adapter != null) {
                // Only the query is lowercased; the contact fields are compared as stored.
                query = query.toLowerCase();
                List<Contact> results = new ArrayList<>();
                for (Contact c : adapter.getContacts()) {
                    // A contact matches when the query's characters appear in order in its name,
                    // number or sort key, not necessarily next to each other.
                    if (containsInOrder(query, c.getDisplayName())
                            || containsInOrder(query, c.getPhoneNumber())
                            || containsInOrder(query, c.getSortKey())) {
                        results.add(c);
                    }
                }

                searchAdapter.setContacts(results);
            }
        }
    };

    /**
     * Built on the first non-empty load only; later loads reuse it and ignore the new contact
     * lists.
     */
    private ContactSectionMap contactSectionMap;
    private FileHelper fileHelper;
    private LoadContactsTask contactLoader;
    /**
     * Starts as whether the contact prompt was already shown; loadContacts uses it to request a
     * single full upload the first time contacts are loaded.
     */
    private boolean permissionGranted;
    private QuickSelectionBar quickSelectionBar;

    /***************************************************
     * abstract fields and methods
     ************************************************** */

    protected abstract int getLayoutId();

    protected abstract ContactBaseAdapter createListAdapter();

    protected abstract PinnedContactAdapter createSectionAdapter(ContactSectionMap map);

    protected String getErrorMessage() {
        return getString(R.string.dialog_msg_contact_error);
    }

    /**
     * The dialog is not cancelable, so the user must either leave the screen or choose the repair
     * action.
     */
    private void showPermissionDialog() {
        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        dialog.setMessage(getErrorMessage())
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.repair_permission_denied, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first repair tap marks the prompt as shown and retries loading;
                        // later taps open the help web page with the path contacts instead.
                        if (!PrePermissionHelper.isContactPermissionPrompted()) {
                            PrePermissionHelper.markContactPermissionPrompted();
                            loadContacts();
                        } else {
                            WebViewActivity.startWithPath(BaseContactListActivity.this, "contacts");
                        }
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void saveRecentContacts() {
        // The write runs on a new thread, off the UI thread. Any failure, including one while
        // reading the adapter, is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileHelper.writePrivate("recent_contacts", adapter.getRecentContacts());
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views.
        setContentView(getLayoutId());
        initViews();
        fileHelper = AppFacade.instance().getFileHelper();

        quickSelectionBar.setOnItemSelectedListener(new QuickSelectionBar.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // The section adapter converts the index-bar position into the rows before that
                // section, to which the list adds its header views.
                listView.setSelection(listView.getHeaderViewsCount() + adapter.getSectionForPosition(index));
            }
        });
        // The index bar is shown when the list's bottom edge moves down and hidden when it moves
        // up; layout passes that keep the bottom unchanged leave it as it is.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.VISIBLE);
                } else if (bottom < oldBottom) {
                    AppUtils.setVisibilityIfChanged(quickSelectionBar, View.INVISIBLE);
                }
            }
        });

        permissionGranted = PrePermissionHelper.isContactPermissionPrompted();
        // Created before the permission dialog, so loadContacts, onActivityResult and onDestroy
        // all find it set.
        contactLoader = new LoadContactsTask(this, eventBus, fileHelper, contextHelper);

        PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, eventBus, new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                loadContacts();
            }

            @Override
            public void onSkipped() {
                showPermissionDialog();
            }
        });
    }

    private void initViews() {
        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        quickSelectionBar = (QuickSelectionBar) findViewById(R.id.quick_selection_bar);
    }

    private void initSearchList() {
        // A ViewStub can be inflated only once, which is why callers check searchListView for null
        // before calling this.
        searchListView = (ListView) ((ViewStub) findViewById(R.id.stub)).inflate();
        searchAdapter = createListAdapter();
        searchListView.setAdapter(searchAdapter);
    }

    /**
     * Subsequence test: walks the text once and advances in the query on each equal character. For
     * example, query jn in john matches j, skips o and h, matches n and returns true, while nj
     * returns false. An empty query never enters the loop and returns false, as does a null
     * argument.
     */
    private boolean containsInOrder(String query, String text) {
        if (query == null || text == null) {
            return false;
        }
        int i = 0;
        for (int j = 0; i < query.length() && j < text.length(); j++) {
            if (query.charAt(i) == text.charAt(j)) {
                i++;
            }
            if (i == query.length()) return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addSearchAction(getString(R.string.search_contact), searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menuItem) {
        // Opening search needs loaded contacts, and each time it starts from the full, unfiltered
        // list.
        if ("menuSearch".equals(menuItem.getKey()) && adapter != null) {
            if (searchListView == null) {
                initSearchList();
            }
            AppUtils.setVisibilityIfChanged(searchListView, View.VISIBLE);
            searchAdapter.setContacts(adapter.getContacts());
        }
    }

    @Override
    protected void onDestroy() {
        if (contactLoader != null) {
            contactLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request code 7, the loader is run again directly.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            contactLoader.execute();
        }
    }

    private void loadContacts() {
        // Triggers one full contact upload per activity instance, and only if the prompt had not
        // been shown when onCreate ran.
        if (!permissionGranted) {
            //permission granted for the first time, the system upload once
            permissionGranted = true;
            ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
        }

        contactLoader.startLoading(new LoadContactsTask.ContactsListener() {
            @Override
            public void onLoaded(List<Contact> contacts, List<Contact> recentContacts) {
                // An empty or missing list is treated like a denied permission: the error dialog
                // opens and subclasses get a null map.
                if (AppUtils.isNullOrEmpty(contacts)) {
                    showPermissionDialog();
                    onContactsLoaded(null);
                } else {
                    if (contactSectionMap == null) {
                        contactSectionMap = buildSectionMap(contacts, recentContacts);
                    }

                    // The first load creates and attaches the section adapter; later loads hand
                    // the map to the existing adapter again.
                    if (adapter == null) {
                        adapter = createSectionAdapter(contactSectionMap);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setSectionMap(contactSectionMap);
                    }
                    quickSelectionBar.setIndexer(contactSectionMap.getHeadersIndexer());
                    onContactsLoaded(contactSectionMap);
                }
            }

            @Override
            public void onFailed() {
                // A failed load also leads to the error dialog, but onContactsLoaded is not
                // called.
                showPermissionDialog();
            }
        });
    }

    /**
     * methods to be overridden
     */
    protected void onContactsLoaded(ContactSectionMap contactSectionMap) {
    }

    /**
     * Hook for subclasses; the default builds a map from both lists and returns what update()
     * returns.
     */
    protected ContactSectionMap buildSectionMap(List<Contact> contacts, List<Contact> recentContacts) {
        return new ContactSectionMap(contacts, recentContacts).update();
    }
}
