/*
 * Lists the chat sessions flagged NEARBY_KNOCK from local session storage. The list stays current
 * through an observer on the chat sync manager, which reloads whenever chat previews update until
 * onDestroy removes it. Long-pressing a row offers a delete dialog; a successful DeleteChatTask
 * removes the session locally and reloads. The "read all" menu action posts to the server in a
 * background task and, on success, marks every knock session read in local storage. Each reload
 * also refreshes the enabled state and coloured title of that menu item.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.DeleteChatTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyUserListActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter3;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class KnockChatListActivity extends BaseMimiActivity {
	private ListView listView;
	private ChatSessionAdapter3 chatAdapter;
	private MenuItem readAllMenuItem;
	private SpannableString enabledTitle;
	private SpannableString disabledTitle;
	private ChatSyncManager chatSessionObservable;
	/**
	 * Registered at the end of onCreate and removed in onDestroy; any preview update rebuilds the
	 * whole list from storage.
	 */
	private ChatObserver chatObserver = new ChatObserver() {
		@Override
		protected void onUpdateChatPreviews() {
			reloadChats();
		}
	};

	public static void start(Context context) {
		context.startActivity(new Intent(context, KnockChatListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knock_chat_list);
		listView = (ListView) findViewById(R.id.list);
		chatSessionObservable = HandlerRegistry.getInstance().getChatSyncManager();
		chatAdapter = new ChatSessionAdapter3(this);
		TextView emptyView = (TextView) ((ViewStub) findViewById(android.R.id.empty))
				.inflate();
		emptyView.setText(R.string.hint_empty_list_knock);
		listView.setEmptyView(emptyView);
		listView.setAdapter(chatAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The session is taken from the row view's tag, not from the adapter position.
				final ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
				TextSizedAlertDialogBuilder alert = new TextSizedAlertDialogBuilder(
						KnockChatListActivity.this, displayMetrics, eventBus);
				alert.setTitle(R.string.dialog_title_chat);
				alert.setItems(new String[]{getString(R.string.delete_chat)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog has a single item, so index 0 is the only case
								// handled.
								switch (which) {
								case 0:
									new DeleteChatTask(KnockChatListActivity.this,
											new DeleteChatTask.DeleteChatListener() {
												@Override
												public void onDeleted(
														String chatId) {
													// The local session is removed, and the list
													// reloaded, only inside the onDeleted callback, not
													// when the delete task starts.
													appFacade
															.getChatSessionStorage()
															.removeChatSessionById(
																	chatId);
													reloadChats();
												}
											}).startDelete(session.getSessionId());
									break;
								}
							}
						});
				alert.show();
				return true;
			}
		});
		// The first load runs before the options menu exists, so updateReadAllMenuItem only asks
		// for a menu rebuild at this point.
		reloadChats();
		chatSessionObservable.addObserver(chatObserver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 only redraws the adapter's current sessions; nothing is reloaded from
		// storage.
		if (requestCode == 9) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nearby_chat_list_activity_actions, menu);
		readAllMenuItem = menu.findItem(R.id.action_read_all);
		updateReadAllMenuItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void finishOnBack() {
		onBackPressed();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.action_read_all) {
			new MarkAllReadTask(this).execute();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * While the menu is not yet created the item is null, so the menu is invalidated;
	 * onCreateOptionsMenu then finds the item and calls back here. With an empty list, for
	 * example, the count is 0 and the item becomes disabled with the disabled colour.
	 */
	private void updateReadAllMenuItem() {
		if (readAllMenuItem == null) {
			invalidateOptionsMenu();
		} else {
			boolean enabled = chatAdapter.getCount() != 0;
			readAllMenuItem.setTitle(readAllTitle(enabled));
			readAllMenuItem.setEnabled(enabled);
		}
	}

	/**
	 * Each title is built lazily on first use and cached in its field, so later reloads reuse the
	 * same SpannableString.
	 */
	private SpannableString readAllTitle(boolean enabled) {
		SpannableString title;
		if (enabled) {
			if (enabledTitle == null) {
				enabledTitle = (SpannableString) AppUtils.colorText(
						getString(R.string.action_read_all), getResources().getColor(
								R.color.action_bar_action_enabled_text));
			}
			title = enabledTitle;
		} else {
			if (disabledTitle == null) {
				disabledTitle = (SpannableString) AppUtils.colorText(
						getString(R.string.action_read_all), getResources().getColor(
								R.color.action_bar_action_disabled_text));
			}
			title = disabledTitle;
		}
		return title;
	}

	public void clickOnChat(View view) {
		ChatSession session = (ChatSession) view.getTag(R.id.chat_preview_tag);
		// A tap opens the chat only when the session carries the NEARBY_KNOCK flag; the last
		// argument is true when the session has unread messages.
		if (AppUtils.hasFlag(session.getPageFlag(), ChatSession.PageFlags.NEARBY_KNOCK)) {
			SingleChatActivity.start(this,
					(SingleChatBase) appFacade.getChatStorage().getChatById(session.getSessionId()),
					session.getUnreadCount() != 0);
		}
	}

	public void clickOnNearby(View view) {
		NearbyUserListActivity.start(this);
	}

	private void reloadChats() {
		chatAdapter.setSessions(appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.NEARBY_KNOCK));
		updateReadAllMenuItem();
	}

	@Override
	protected void onDestroy() {
		chatSessionObservable.deleteObserver(chatObserver);
		super.onDestroy();
	}

	/**
	 * call() posts allRead=true to nearby/knock. onDataReceived marks every knock session read
	 * locally and reloads the list, while onOwnException shows a failure toast.
	 */
	private class MarkAllReadTask extends ProgressDialogTask {
		@Override
		public Object call() {
			return requestMarkAllRead();
		}

		protected MarkAllReadTask(Activity context) {
			super(context);
		}

		public JsonNode requestMarkAllRead() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("allRead", true);
			return httpHelper.post("nearby/knock", params);
		}

		@Override
		protected void onDataReceived(JsonNode node, JsonNode data) {
			app.getChatSessionStorage().setNearbyKnockChatSessionAllRead();
			reloadChats();
		}

		@Override
		protected void onOwnException(Exception ex) {
			ToastHelper.showToast(context, R.string.toast_operation_failed, Toast.LENGTH_SHORT);
		}
	}
}
