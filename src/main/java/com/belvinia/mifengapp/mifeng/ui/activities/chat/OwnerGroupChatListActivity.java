/*
 * Shows the group chats the user owns as a sectioned list with scrolling headers. onCreate
 * registers two observers, and onDestroy removes both. One watches the group chat handler for
 * "loadOwnerGroupChat" results and drives the progress spinner, the sections, the empty view or an
 * error toast. The other watches chat storage and removes or updates a single group chat when its
 * stored record changes. The list is requested at the end of onCreate and again when request code
 * 20 returns RESULT_OK. The empty view's button opens a circle selector, and the chosen circle
 * starts group creation after a quota lookup.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.GroupChatHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.GroupQuotaTask;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.DialogFactory;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.PinnedGroupChatAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleSelectorPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class OwnerGroupChatListActivity extends BaseMimiActivity {
	private PinnedGroupChatAdapter groupChatAdapter;
	private PinnedHeaderListView listView;
	private GroupChatHandler groupChatObservable;
	private Observer observer;
	private View emptyView;
	private CircleSelectorPopup createDialog;

	/**
	 * Looks up the changed id in chat storage and ignores anything that is not a GroupChat. A
	 * group whose status is DISMISSED or QUITED is removed from the adapter; any other group is
	 * updated in place.
	 */
	private BaseStorage.DataChangeObserver dataChangeObserver = new BaseStorage.DataChangeObserver() {
		@Override
		public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
			ChatBase chat = appFacade.getChatStorage().getChatById(
					notifyData.getId());
			if (chat instanceof GroupChat) {
				GroupChat groupChat = (GroupChat) chat;
				boolean removed = GroupMemberStatus.DISMISSED == groupChat
						.getStatus()
						|| GroupMemberStatus.QUITED == groupChat.getStatus();
				if (removed) {
					getGroupChatAdapter().removeChat(groupChat);
				} else {
					getGroupChatAdapter().updateChat(groupChat);
				}
			}
		}
	};

	private void startCreateGroupChat(final FeedCircleSelection selection) {
		// If the user may not create a group chat, a toast is shown and nothing else happens.
		// Otherwise a quota is fetched, and the create screen opens with that quota and the chosen
		// circle.
		if (!userService.canCreateGroupChat()) {
			contextHelper.showToast(R.string.error_create_group_chat, Toast.LENGTH_SHORT);
			return;
		}
		new GroupQuotaTask(this).requestQuota(false,
				new GroupQuotaTask.QuotaListener() {
					@Override
					public void onQuotaLoaded(int quota) {
						CreateGroupChatActivity.startCreateGroupChat(OwnerGroupChatListActivity.this, quota, selection);
					}
				});
	}

	public void clickOnGroup(View view) {
		GroupChat groupChat = (GroupChat) view.getTag(R.id.group_chat_tag);
		GroupChatActivity.start(this, groupChat.getChatId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();
		setContentView(R.layout.activity_owner_group_chat_list);
		listView = (PinnedHeaderListView) findViewById(R.id.list_view);
		// Section headers scroll away with the list instead of staying pinned.
		listView.setPinHeaders(false);
		// The adapter is created on first use, which adds the footer before the adapter is
		// attached.
		listView.setAdapter(getGroupChatAdapter());
		groupChatObservable = HandlerRegistry.getInstance().getGroupChatHandler();
		observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (data instanceof ObserverResult) {
					ObserverResult result = (ObserverResult) data;
					if (StringUtils.equals("loadOwnerGroupChat",
							(String) result.getEvent())) {
						BaseResponse response = result.getResult();
						// -1: request in progress, 0: success
						if (response.getStatusCode() == -1) {
							setProgressBarIndeterminateVisibility(true);
						} else if (response.getStatusCode() == 0) {
							setProgressBarIndeterminateVisibility(false);
							SectionMap sections = (SectionMap) response.getData();
							groupChatAdapter.setSections(sections);
							// The empty view is shown only when there are no sections; a count of
							// 3, for example, sets it to GONE.
							AppUtils
									.setVisibilityIfChanged(getEmptyView(),
											sections.count() == 0 ? View.VISIBLE
													: View.GONE);
						} else {
							// Any status code other than -1 or 0 hides the spinner and shows a
							// load-failed toast.
							setProgressBarIndeterminateVisibility(false);
							contextHelper.showToast(
									R.string.toast_load_group_chat_list_failed,
									Toast.LENGTH_SHORT);
						}
					}
				}
			}
		};
		// Both observers are registered before the list request is sent.
		groupChatObservable.addObserver(observer);
		appFacade.getChatStorage().registerObserver(dataChangeObserver);
		groupChatObservable.requestMyGroupChatList();
	}

	private PinnedGroupChatAdapter getGroupChatAdapter() {
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions, and the adapter is created only once.
		if (this.groupChatAdapter == null) {
			listView.addFooterView(LayoutInflater.from(this).inflate(
					R.layout.discover_list_header, null));
			groupChatAdapter = new PinnedGroupChatAdapter(this,
					displayMetrics);
			listView.setAdapter(groupChatAdapter);
		}
		return groupChatAdapter;
	}

	@Override
	protected void returnToFeed() {
		NavigationActivity.startWithTab(this, TabViewHolder.MainTab.CHAT.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A successful result for request code 20 reloads the owned group list from the
			// server.
			if (requestCode == 20) {
				groupChatObservable.requestMyGroupChatList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		groupChatObservable.deleteObserver(observer);
		appFacade.getChatStorage().unregisterObserver(dataChangeObserver);
		super.onDestroy();
	}

	private View getEmptyView() {
		if (emptyView == null) {
			// The stub is inflated and its button wired only on the first call; later calls return
			// the cached view.
			emptyView = ((ViewStub) findViewById(R.id.empty_stub)).inflate();
			((TextView) emptyView.findViewById(R.id.empty_desc))
					.setText(R.string.notice_group_chat_empty_hint_create_group_chat);
			Button button = (Button) emptyView
					.findViewById(R.id.empty_button);
			button.setText(R.string.btn_group_chat_empty_create_group_chat);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The circle selector dialog is built on the first click and reused for every
					// later click.
					if (createDialog == null) {
						createDialog = DialogFactory.createGroupCircleSelector(
								OwnerGroupChatListActivity.this,
								new FeedClickHandler(OwnerGroupChatListActivity.this) {
									@Override
									public void onFeedClicked(View v, FeedCircleSelection data) {
										startCreateGroupChat(data);
									}
								}, false);
					}
					createDialog.show();
				}
			});
		}
		return emptyView;
	}
}
