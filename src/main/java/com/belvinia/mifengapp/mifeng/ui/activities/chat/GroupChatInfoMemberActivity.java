/*
 * Builds the group chat details screen for an ordinary member and handles the actions the member
 * can take there. onCreate inflates the layout and caches the item views. refreshViews then fills
 * those views from the inherited chat object. Click handlers either open other screens, or start
 * tasks that are created on first use and then reused. The block task and the notification task
 * flip their check box back when the request fails. The notification and quit tasks keep the
 * private "group_chat_notification" set of chat ids in step with the server.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.SetBlockTypeTask;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemImageView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemTitleView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupChatInfoHeader;
import com.belvinia.mifengapp.mifeng.utils.GroupChatTextHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Group chat info activity for member.
 */
public class GroupChatInfoMemberActivity extends GroupChatInfoBaseActivity {
	/**
	 * View references assigned in findViews. bindChatInfo and the click handlers dereference them,
	 * so they stay null until onCreate has run.
	 */
	private GroupChatInfoHeader header;
	private ChatInfoItemCheckBox notifyCheckBox;
	private ChatInfoItemCheckBox blockCheckBox;
	private ChatInfoItemTitleView inviteView;
	private ChatInfoItemSummaryView circleView;
	private ChatInfoItemImageView qrCodeView;

    private ChatInfoItemTitleView reportView;
	private ChatInfoItemSummaryView masterView;
	private ChatInfoItemSummaryView memberView;
	private ChatInfoItemSummaryView permissionView;

	// Tasks
	private SetBlockTypeTask blockTask;
	/**
	 * Created lazily on the first matching click and reused after that, so each request overwrites
	 * the task's stored chatId and flag before it executes.
	 */
	private NotificationTask notificationTask;
	private QuitGroupTask quitTask;

	/**
	 * Passes the chat id under the "chatId" extra and launches for a result with request code 22,
	 * so the caller can recognise this screen's result by that code.
	 */
	public static void start(Activity activity, String chatId) {
		Intent intent = new Intent(activity, GroupChatInfoMemberActivity.class);
		intent.putExtra("chatId", chatId);
		activity.startActivityForResult(intent, 22);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_info_member);
		findViews();
	}
	
	@Override
	protected void refreshViews() {
		bindChatInfo(chat);
	}

	private void findViews() {
        header = (GroupChatInfoHeader)findViewById(R.id.header);
		notifyCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.notify);
		blockCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block);
		inviteView = (ChatInfoItemTitleView) findViewById(R.id.invite);
		reportView = (ChatInfoItemTitleView) findViewById(R.id.report);
		masterView = (ChatInfoItemSummaryView) findViewById(R.id.master);
		memberView = (ChatInfoItemSummaryView) findViewById(R.id.member);
		permissionView = (ChatInfoItemSummaryView) findViewById(R.id.permission);
		circleView = (ChatInfoItemSummaryView) findViewById(R.id.belong_circle);
		qrCodeView = (ChatInfoItemImageView) findViewById(R.id.qr_code);
	}

	private void bindChatInfo(final GroupChat chat) {
        header.setupViews(chat);
        // Only the LEVEL header item reacts. It opens the group level web page with the chat id
        // appended as the cid query parameter.
        header.setCallback(new GroupChatInfoHeader.HeaderClickListener() {
            @Override
            public void onItemClick(View view, GroupChatInfoHeader.HeaderItem item) {
                if (item == GroupChatInfoHeader.HeaderItem.LEVEL) {
                    WebViewActivity.startWithUrl(GroupChatInfoMemberActivity.this, HostHelper.createDefaultUrl("app/chat/group/level?cid=" + chat.getChatId()), false);
                }
            }
        });
		bindMasterSummary();
		bindMemberSummary();
		bindPermissionSummary();
		showCircleName();
		setupQrCodeClick();
		// BooleanUtils.isTrue maps a null notify flag to unchecked rather than failing on
		// unboxing.
		notifyCheckBox.setChecked(org.apache.commons.lang.BooleanUtils.isTrue(chat.getNotifyNewMessage()));
        reportView.setVisibility(View.VISIBLE);
        reportView.setLineMatch(true);
        inviteView.setLineMatch(false);
		blockCheckBox.setChecked(chat.isAllBlocked());
	}
	
	private void showCircleName() {
		// A null circle name leaves the summary text unchanged, so whatever the view already shows
		// stays in place.
		if (chat.getCircle().getName() != null)
			circleView.setSummaryText(chat.getCircle().getName());
	}

	private void setupQrCodeClick() {
		qrCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chat.isChecking()) {
					ToastHelper.showToast(GroupChatInfoMemberActivity.this,
							R.string.group_ischecking, Toast.LENGTH_LONG);
				} else {
					GroupChatInfoQrCodeActivity.start(
							GroupChatInfoMemberActivity.this, chat);
				}
			}
		});
	}

	private void bindMasterSummary() {
		masterView.setSummaryText(GroupChatTextHelper.getMasterFromDesc(
				this, chat));
	}
	
	private void bindMemberSummary() {
		// The count of members who joined from the circle decides which format is used. For
		// example, 0 gives the plain total, such as 120. A count of 30 with 120 members uses the
		// two-argument string with 120 and 30.
		int count = chat.getMemberFromCircleCount();
		if (count <= 0) {
			memberView.setSummaryText(getString(
					R.string.group_chat_info_member_all, chat.getMemberCount()));
		} else {
			memberView.setSummaryText(getString(
					R.string.group_chat_info_member_all_with_circle,
					chat.getMemberCount(),
					count));
		}
	}
	
	private void bindPermissionSummary() {
		permissionView.setSummaryText(GroupChatTextHelper.getPermissionDesc(
				getResources(), chat, true));
	}

	public void clickOnToggleNotification(View view) {
	    // The box's current state is sent as the requested setting. If the request fails,
	    // NotificationTask flips the box back.
	    if (notificationTask == null) {
	        notificationTask = new NotificationTask(this);
	    }
		notificationTask.update(chat.getChatId(), notifyCheckBox.isChecked());
	}

	public void clickOnBlock(View view) {
		// The box's state at click time is the requested value. Unchecking sends the change
		// straight away. Checking asks for confirmation first.
		if (!blockCheckBox.isChecked()) {
		    // setup block all method
			getBlockTask().startSetBlockType(chat.getChatId(),
					BlockType.TYPE_ALL, blockCheckBox.isChecked());
		} else {
			TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
					this, displayMetrics, eventBus);
			builder.setMessage(R.string.dialog_message_comfirm_block_all);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the dialog, or dismissing it with back, unchecks the box
							// so the screen does not show a block that was never sent.
							blockCheckBox.setChecked(false);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					blockCheckBox.setChecked(false);
				}
			});
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// setup block all method
							getBlockTask().startSetBlockType(chat.getChatId(),
									BlockType.TYPE_ALL,
									blockCheckBox.isChecked());
						}
					});
			builder.show();
		}
	}

	public void clickOnInvite(View view) {
		// While the chat is being checked, inviting is refused with a toast, as with the QR code
		// item.
		if (chat.isChecking()) {
			ToastHelper.showToast(GroupChatInfoMemberActivity.this,
					R.string.group_ischecking, Toast.LENGTH_LONG);
		} else {
			GroupChatInfoInviteActivity.start(this, chat.getChatId());
		}
	}

    public void clickOnReport(View view) {
        ReportDialog reportDialog = new ReportDialog(this, displayMetrics, eventBus);
        // Reports are keyed by "cid" with this chat's id and use the report types defined for
        // group chats.
        reportDialog.showReportDialog("cid", chat.getChatId(), Violation.getReportTypeAboutChatGroup());
    }

	public void clickOnLogout(View view) {
		TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
				this, displayMetrics, eventBus);
		builder.setMessage(R.string.dialog_message_logou_group_chat);
		// A null listener means the cancel button just closes the dialog.
		builder.setNegativeButton(R.string.dialog_button_cancel_logout_group_chat, null);
		builder.setPositiveButton(R.string.dialog_button_confirm_logout_group_chat,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Built on first confirmation and reused after that. quit stores the chat
						// id before executing.
						if (quitTask == null) {
							quitTask = new QuitGroupTask(
									GroupChatInfoMemberActivity.this);
						}
						quitTask.quit(chat.getChatId());
					}
				});
		builder.show();
	}

	private SetBlockTypeTask getBlockTask() {
		if (blockTask == null) {
			// Both failure hooks undo the optimistic toggle: they flip the box and then copy the
			// restored state into chat.allBlocked. In onClientError the flip happens after the
			// base handler has run.
			blockTask = new SetBlockTypeTask(this) {
				@Override
				protected void onOwnException(Exception exception) {
					super.onOwnException(exception);
					blockCheckBox.setChecked(!blockCheckBox.isChecked());
                    chat.setAllBlocked(blockCheckBox.isChecked());
				}

				@Override
				protected void onClientError(int errorType, int errorCode,
						String errorMsg) {
					super.onClientError(errorType, errorCode, errorMsg);
					blockCheckBox.setChecked(!blockCheckBox.isChecked());
                    chat.setAllBlocked(blockCheckBox.isChecked());
				}
			};
		}
		return blockTask;
	}

	private class QuitGroupTask extends ProgressDialogTask {
		private String chatId;

		protected QuitGroupTask(Activity context) {
			super(context);
		}

		/**
		 * The id must be set before execute, because postQuit reads the field rather than taking a
		 * parameter.
		 */
		public void quit(String chatId) {
			this.chatId = chatId;
			execute();
		}

		@Override
		public JsonNode call() {
			return postQuit();
		}

		public JsonNode postQuit() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", chatId);

			// The server call carries only the chat id under "cid".
			return httpHelper.post("chat/group/quit", params);
		}

		@Override
		protected void onOwnException(Exception exception) {
			contextToast.showToast(R.string.toast_logout_group_chat_failed,
					Toast.LENGTH_SHORT);
		}

		@Override
		protected void onDataReceived(JsonNode root, JsonNode data) {
			// The stored set lists chat ids with notifications turned off. After quitting, the id
			// is dropped, and the set is saved only if it actually held that id.
			Set<String> chatMessageNotifications = prefHelper
					.getPrivate(new TypeReference<Set<String>>() {
					}, "group_chat_notification", null);

			if (chatMessageNotifications != null
					&& chatMessageNotifications.remove(chatId)) {
				prefHelper.savePrivate(chatMessageNotifications,
						"group_chat_notification");
			}

			// The chat is kept in storage, marked as quit, while its session and all of its
			// messages are removed. Then the screen closes.
			chat.setStatus(GroupMemberStatus.QUITED);

			app.getChatSessionStorage().removeChatSessionById(chat.getChatId());

			app.getChatStorage().updateChat(chat);

			app.getChatMessageStorage().deleteChatMessagesByChatId(chatId);

			GroupChatInfoMemberActivity.this.finish();
		}
	}

	private class NotificationTask extends ProgressDialogTask {
		private String chatId;
		private boolean notifyNewMessage;

		protected NotificationTask(Activity context) {
			super(context);
		}

		/**
		 * The chat id and the flag are stored on the task before execute, because postNotify reads
		 * both fields.
		 */
		public void update(String chatId, boolean notifyNewMessage) {
			this.chatId = chatId;
			this.notifyNewMessage = notifyNewMessage;
			execute();
		}

		@Override
		public JsonNode call() {
			return postNotify();
		}

		public JsonNode postNotify() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", chatId);
			params.put("notifyNewMessage", notifyNewMessage);

			// This posts to the general "chat" endpoint with the cid and notifyNewMessage
			// parameters.
			return httpHelper.post("chat", params);
		}

		@Override
		protected void onOwnException(Exception exception) {
			contextToast.showToast(R.string.toast_operation_failed,
					Toast.LENGTH_SHORT);
			// Flipping assumes the box still holds the value that was sent, so the screen returns
			// to the state it showed before the click.
			notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
		}

		@Override
		protected void onDataReceived(JsonNode root, JsonNode data) {
			Set<String> chatMessageNotifications = prefHelper
					.getPrivate(new TypeReference<Set<String>>() {
					}, "group_chat_notification", null);

			// A missing preference counts as an empty set, so the first mute creates it.
			if (chatMessageNotifications == null) {
				chatMessageNotifications = new HashSet<String>();
			}

			boolean changed;
			// Turning notifications on removes the id, and turning them off adds it. For example,
			// with {"a"} stored, enabling chat "a" removes it and saves an empty set. Disabling
			// "a" again finds it already present, so add returns false and nothing is saved.
			if (notifyNewMessage) {
				changed = chatMessageNotifications.remove(chatId);
			} else {
				changed = chatMessageNotifications.add(chatId);
			}
			if (changed) {
				prefHelper.savePrivate(chatMessageNotifications,
						"group_chat_notification");
			}

			// The local chat record is updated only after a successful response, which keeps
			// storage consistent with what the server accepted.
			chat.setNotifyNewMessage(notifyNewMessage);
			app.getChatStorage().updateChat(chat);
		}

		@Override
		protected void onClientError(int errorType, int errorCode,
				String errorMsg) {
			// The box is reverted before the base handler reports the error, unlike the block
			// task, which delegates first.
			notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
			super.onClientError(errorType, errorCode, errorMsg);
		}
	}
}
