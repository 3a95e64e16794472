/*
 * Shows the user's group chats as an expandable list of titled sections, each expanded and sorted.
 * initViews builds the list and registers listeners on the shared group chat handler and on chat
 * storage, and onDestroy removes both. Each onResume asks the handler for the list again.
 * chatObserver handles the reply by its status code: -1 shows the progress spinner, 0 copies the
 * returned sections into the map the adapter reads, and any other code shows a failure toast. An
 * action bar item opens the group chat square screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.GroupChatHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.GroupChatExpandableAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;

public class GroupChatListActivity extends BaseMimiActivity {
    /**
     * Holds the section headers and their chat lists; the adapter displays whatever this object
     * holds.
     */
    private SectionMap<String, GroupChat> groupSections = new SectionMap<String, GroupChat>();
    private LinearLayout emptyLayout;
    private ExpandableListView expandableList;
    private GroupChatExpandableAdapter listAdapter;

    private GroupChatHandler groupChatHandler;
    private Observer chatObserver;

    private BaseStorage.DataChangeObserver storageObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notify) {
            ChatBase chat = appFacade.getChatStorage().getChatById(notify.getId());
            if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                if (GroupMemberStatus.DISMISSED != groupChat.getStatus() && GroupMemberStatus.QUITED == groupChat.getStatus()) {
                }
            }
        }
    };

    /**
     * Starts with request code 48, so the caller's onActivityResult can tell this screen's result
     * apart from others.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, GroupChatListActivity.class);
        activity.startActivityForResult(starter, 48);
    }

    /**
     * Reads the GroupChat stored on the clicked view under R.id.group_chat_tag and opens that
     * chat's screen by its id.
     */
    public void clickOnGroup(View view) {
        GroupChat groupChat = (GroupChat) view.getTag(R.id.group_chat_tag);
        String id = groupChat.getChatId();
        GroupChatActivity.start(this, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_list);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume so changes made in other screens show up. The reply arrives
        // through chatObserver. groupChatHandler is set in initViews, which onCreate runs
        // before the first onResume.
        groupChatHandler.requestMyGroupChatList();
    }

    private void initViews() {
        expandableList = (ExpandableListView) findViewById(R.id.expend_list);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        listAdapter = new GroupChatExpandableAdapter();
        listAdapter.setSections(groupSections);

        expandableList.setAdapter(listAdapter);
        // Returning false keeps the default behaviour, so tapping a section header still collapses
        // or expands it.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

        // Returning false marks the child click as not consumed by this listener.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        // The handler comes from the shared registry and outlives this screen, so the observer
        // added below must be removed in onDestroy or it would keep receiving events.
        groupChatHandler = HandlerRegistry.getInstance().getGroupChatHandler();
        chatObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof ObserverResult) {
                    final ObserverResult result = (ObserverResult) data;

                    // Only the "loadOwnerGroupChat" event is handled; other events sent through
                    // the same handler are ignored.
                    if (StringUtils.equals("loadOwnerGroupChat", (String) result.getEvent())) {
                        BaseResponse response = result.getResult();
                        if (response.getStatusCode() == -1) {
                            // request still in progress
                            setProgressBarIndeterminateVisibility(true);
                        } else if (response.getStatusCode() == 0) {
                            setProgressBarIndeterminateVisibility(false);
                            @SuppressWarnings("unchecked")
                            SectionMap<String, GroupChat> groupSections = (SectionMap<String, GroupChat>) response.getData();
                            showGroupChats(groupSections);
                        } else {
                            setProgressBarIndeterminateVisibility(false);
                            contextHelper.showToast(R.string.toast_load_group_chat_list_failed, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };
        groupChatHandler.addObserver(chatObserver);
        appFacade.getChatStorage().registerObserver(storageObserver);
    }

    @Override
    protected void onDestroy() {
        // Removes both listeners registered in initViews before the base class finishes teardown.
        groupChatHandler.deleteObserver(chatObserver);
        appFacade.getChatStorage().unregisterObserver(storageObserver);
        super.onDestroy();
    }

    private void showGroupChats(SectionMap<String, GroupChat> groupSections) {
        // A null or empty result shows the empty-state layout and hides the list, and the previous
        // contents of this.groupSections are left as they were.
        if (groupSections == null || groupSections.count() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);

            // The field is refilled in place rather than replaced, because the adapter was given
            // this same object in initViews.
            this.groupSections.reset();
            // Copies the sections in index order, so the display keeps the response's section
            // order; for example, headers A and B at indexes 0 and 1 stay first and second.
            for (int i = 0; i < groupSections.count(); ++i) {
                List<GroupChat> sortData = groupSections.getData(i);
                // Sorts each non-empty section list in place by GroupChat's natural ordering; null
                // or empty lists are skipped.
                if (sortData != null && sortData.size() > 0) {
                    Collections.sort(sortData);
                }
                this.groupSections.add(groupSections.getHeader(i), groupSections.getData(i));
            }
            // The adapter is notified before the loop below, so getGroupCount already reflects the
            // new sections.
            listAdapter.notifyDataSetChanged();

            // Expands every section, so all chats are visible without tapping a header.
            for (int i = 0; i < listAdapter.getGroupCount(); ++i) {
                expandableList.expandGroup(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This key links the action added here to the check in onMenuItemClick; both places must
        // use the same string.
        String menuFindGroupChatKey = "menuFindGroupChat";
        addActionBarAction(menuFindGroupChatKey, 0, buildFindGroupChatTitle());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menu) {
        super.onMenuItemClick(menu);
        if ("menuFindGroupChat".equals(menu.getKey())) {
            GroupChatSquareActivity.startWithOwnVisible(this, false);
        }
    }

    private SpannableString buildFindGroupChatTitle() {
        // The cast requires colorText to return a SpannableString; the title is tinted with the
        // primary color.
        return (SpannableString) AppUtils.colorText(
                getString(R.string.action_find_group_chat),
                getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list only when a screen started with request code 20 returns RESULT_OK; any
        // other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) {
                groupChatHandler.requestMyGroupChatList();
            }
        }
    }
}
