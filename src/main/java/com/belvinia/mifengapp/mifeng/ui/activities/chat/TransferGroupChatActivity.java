/*
 * Lets the group owner pick a member and hand over ownership of a group chat. The chat is loaded
 * from storage using the "chatId" extra. MemberLoadTask fetches the members and feeds them to the
 * list adapter, and it switches the loading, error and empty views as the request progresses;
 * tapping the error view retries. Tapping a row opens a confirmation popup, then runs
 * GroupTransferTask, then shows a success popup. Dismissing that popup marks the local chat as no
 * longer owned, stores it, and returns RESULT_OK.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.GroupTransferTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.network.domain.InactiveMembersResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.InactiveMemberAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.TransferGroupChatPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.TransferGroupChatSuccessPopup;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferGroupChatActivity extends BaseMimiActivity {

	private static final Logger logger = LoggerFactory.getLogger(TransferGroupChatActivity.class);
	private GroupChat groupChat;
	private InactiveMemberAdapter memberAdapter;
	private ListView memberList;
	private TextView emptyView;
	private ProgressBar loadingView;
	private TextView errorView;
	private ChatGroupHandler memberService;
	/**
	 * One task instance, created lazily, is shared by the first load and by every retry from the
	 * error view.
	 */
	private MemberLoadTask loadTask;

	public static void start(Activity activity, String chatId) {
		Intent intent = new Intent(activity, TransferGroupChatActivity.class);
		intent.putExtra("chatId", chatId);
		// Starts for a result with request code 59. The caller receives RESULT_OK only after a
		// completed transfer.
		activity.startActivityForResult(intent, 59);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_group_chat);
		initViews();
	}

	private void initViews() {
		memberList = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty);
		loadingView = (ProgressBar) findViewById(R.id.loading);
		errorView = (TextView) findViewById(R.id.error);
		groupChat = (GroupChat) appFacade.getChatStorage().getChatById(getIntent().getStringExtra("chatId"));
		// A missing chat is logged and the screen closes without building the list or starting a
		// load.
		if (groupChat == null) {
			logger.error("groupChat can not be null!!!");
			finish();
		} else {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					getLoadTask().execute();
				}
			});
			memberService = HandlerRegistry.getInstance().getChatGroupHandler();
			memberAdapter = new InactiveMemberAdapter(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row's clickable view carries its ScopedUser in its tag. A view with no
					// tag is logged and ignored.
					final ScopedUser scopedUser = (ScopedUser) v.getTag();
					if (scopedUser == null) {
						logger.error("User can not be null!!!");
						return;
					}
					int id = v.getId();
					// Only clicks from the rl_all view start a transfer; clicks from other views
					// do nothing.
					if (id == R.id.rl_all) {
						TransferGroupChatPopup transferGroupChatPopup
								= new TransferGroupChatPopup(TransferGroupChatActivity.this);
						transferGroupChatPopup.show(scopedUser, groupChat.getName());
						transferGroupChatPopup.showAtLocation(memberList, Gravity.CENTER, 0, 0);
						transferGroupChatPopup.setListener(new TransferGroupChatPopup.OnTransferConfirmListener() {
							@Override public void onConfirm() {
								// The transfer request is sent only after the user confirms in the
								// popup, using the chat id and the chosen user's id.
								new GroupTransferTask(TransferGroupChatActivity.this)
										.transferGroup(groupChat.getChatId(),scopedUser.getId(),new GroupTransferTask.TransferListener() {
											@Override public void onTransferred() {
												TransferGroupChatSuccessPopup successPopup =
														new TransferGroupChatSuccessPopup(TransferGroupChatActivity.this);
												successPopup.showAtLocation(memberList, Gravity.CENTER,
														0, 0);
												successPopup.setListener(new TransferGroupChatSuccessPopup.OnTransferDoneListener() {
													// The local chat changes only when the success popup
													// is dismissed. Ownership is cleared, the owner
													// avatar is removed, the transfer flag is set, the
													// chat is stored, and the caller gets RESULT_OK so
													// it can refresh.
													@Override public void onDone() {
														groupChat.setOwner(false);
														groupChat.setGroupOwnerAvatar(null);
														groupChat.setTransferGroupChat(true);
														appFacade.getChatStorage().updateChat(groupChat);
														setResult(Activity.RESULT_OK);
														finish();
													}
												});
											}
										});
								}
						});
					}
				}
			});
			memberList.setAdapter(memberAdapter);
			getLoadTask().execute();
		}
	}

	private MemberLoadTask getLoadTask() {
		if (loadTask == null) {
			loadTask = new MemberLoadTask(this);
		}
		return loadTask;
	}

	private class MemberLoadTask extends HttpAsyncTask {
		@Override
		public Object call() {
			return fetchInactiveMembers();
		}

		protected MemberLoadTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each attempt shows the spinner and hides any earlier error, so a retry starts from a
			// clean state.
			AppUtils.setVisibilityIfChanged(loadingView, View.VISIBLE);
			AppUtils.setVisibilityIfChanged(errorView, View.GONE);
		}

		public JsonNode fetchInactiveMembers() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", groupChat.getChatId());
			// GET request with the group chat id under the "cid" key.
			return httpHelper.get("chat/group/all/user", params);
		}

		@Override
		protected void onDataReceived(JsonNode data, JsonNode extra) throws JsonParseException {
			// Null data leaves the list and the views untouched.
			if (data != null) {
				InactiveMembersResp response = AppFacade.instance().getJacksonMapper()
						.fromJson(data.toString(), InactiveMembersResp.class);
				// The JSON is turned back into a string, mapped to InactiveMembersResp, then
				// converted into the member list the adapter shows.
				List<AppConfigModule.InactiveMember> members = AppConfigModule.InactiveMember.parseInactiveMembers(response.getMembers());
				memberAdapter.setMembers(members);
				// The empty view is attached only after a successful load, so the empty message
				// does not appear while loading.
				memberList.setEmptyView(emptyView);
				AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
				AppUtils.setVisibilityIfChanged(errorView, View.GONE);
			}
		}

		@Override
		protected void onClientError(int code, int statusCode, String content) {
			super.onClientError(code, statusCode, content);
			AppUtils.setVisibilityIfChanged(errorView, View.VISIBLE);
		}

		@Override
		protected void onOwnException(Exception e) {
			super.onOwnException(e);
			AppUtils.setVisibilityIfChanged(errorView, View.VISIBLE);
		}

		@Override
		protected void onNetworkError(Exception e) {
			super.onNetworkError(e);
			AppUtils.setVisibilityIfChanged(errorView, View.VISIBLE);
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			// Hides the spinner at the end of the task, covering the error paths, which only show
			// the error view.
			AppUtils.setVisibilityIfChanged(loadingView, View.GONE);
		}
	}
}
