/*
 * Shows the group chats of one chatType in a pull-to-refresh list that is fed by results arriving
 * through the base class's observer. The observer keeps only GroupChatListResult objects of the
 * same type. Status -1 starts the refresh animation, any other nonzero status is a failure, and 0
 * carries the list. The empty state is a ViewStub, inflated the first time it is needed. When an
 * organization-type user has no organization, its text and button switch to setting one up. The
 * same-city type never shows the empty state.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatListResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.GroupChatAdapter;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseGroupChatFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表页面
 *
 */
public class GroupChatListFragment extends BaseGroupChatFragment {

    private XListView listView;
    private GroupChatAdapter listAdapter;
    private UserSettingsHelper accountManager;

    private View emptyView;
    private TextView emptyDescView;
    private Button emptyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // accountManager is set only when chatType exists; the observer needs it for the
        // organization check.
        if (chatType != null) {
            accountManager = UserSettingsHelper.getInstance();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chat type in the saved state under "groupChatType".
        outState.putSerializable("groupChatType", chatType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_chat_list_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (XListView) view.findViewById(R.id.list_view);

        listView.setOnRefreshListener(new XListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling to refresh only starts a load; the data comes back later through the
                // observer.
                loadMessages();
            }
        });

        listAdapter = new GroupChatAdapter(getActivity(), displayMetrics);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected Observer createObserver() {
        return new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof GroupChatListResult) {
                    GroupChatListResult result = (GroupChatListResult) data;
                    // True only for the organization type when the user has no organization; it
                    // forces the empty state even when chats exist.
                    boolean orgEmpty = chatType.getId().equals(GroupChatType.ORGANIZATION.getId()) && !accountManager.hasOrganization();
                    // An identity comparison, so results meant for other chat types are ignored.
                    if (chatType == result.getType()) {
                        // -1 marks a load in progress. The spinner starts and any empty state is
                        // hidden.
                        if (result.getStatusCode() == -1) {
                            listView.startRefresh();
                            AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
                        } else if (result.getStatusCode() != 0) {
                            // On failure the same-city type hides its empty views, while every
                            // other type shows the empty state.
                            if (chatType.getId().equals(GroupChatType.SAME_CITY.getId())) {
                                listView.stopRefresh(false);
                                AppUtils.setVisibilityIfChanged(emptyDescView, View.GONE);
                                AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
                            } else {
                                listView.stopRefresh(false);
                                showEmptyView(true, orgEmpty);
                            }
                        } else {
                            // Status 0 replaces the adapter's list. The empty state appears when
                            // the list is null or empty, or when orgEmpty is set.
                            List groupChats = (List) result.getData();
                            listAdapter.setGroupChats(groupChats);
                            listView.stopRefresh(true);
                            showEmptyView(AppUtils.isNullOrEmpty(groupChats), orgEmpty);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any OK result, and also after any result for request code 24, even a
        // cancelled one.
        if (resultCode == Activity.RESULT_OK || requestCode == 24) {
            loadMessages();
        }
    }

    private void showEmptyView(boolean isEmpty, final boolean empty) {
        // A ViewStub can be inflated only once, so the inflated views are cached in fields, and a
        // null field means inflation has not happened yet.
        if (emptyDescView == null || emptyButton == null) {
            emptyView = ((ViewStub) getView().findViewById(R.id.chat_group_empty)).inflate();
            emptyDescView = (TextView) emptyView.findViewById(R.id.empty_desc);
            emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
        }

        // With empty set, the texts come from the chat type; otherwise the generic create-group
        // prompt is used.
        emptyDescView.setText(empty ? chatType.getNoticeResId() : R.string.notice_group_chat_empty_hint_create_group_chat);
        emptyButton.setText(empty ? chatType.getBtnTitleResId() : R.string.btn_group_chat_empty_create_group_chat);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the permission to create first. An organization-type user with no
                // organization is sent to SetOrgActivity, and everyone else starts group creation
                // for this type.
                if (!userService.canCreateGroupChat()) {
                    progressHelper.showToast(R.string.error_create_group_chat, Toast.LENGTH_SHORT);
                } else {
                    if (empty && chatType == GroupChatType.ORGANIZATION) {
                        SetOrgActivity.launch(getActivity(), false);
                    } else {
                        ChatGroupHandler.startCreateGroupChat(getActivity(), chatType);
                    }
                }
            }
        });

        if (chatType.getId().equals(GroupChatType.SAME_CITY.getId())) {
            AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
            AppUtils.setVisibilityIfChanged(emptyDescView, View.GONE);
        } else {
            // Visible when the list is empty or the organization is missing; for example, an
            // organization-type user without an organization who has 3 chats still sees it.
            AppUtils.setVisibilityIfChanged(emptyView, isEmpty || empty ? View.VISIBLE : View.GONE);
        }

    }

}
