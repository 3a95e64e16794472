/*
 * Edits whether joining a group chat requires answering a validation question, and what that
 * question is. onCreate loads the GroupChat from chat storage using the "chatId" extra and copies
 * its validation flag and question into the views. Every text edit is written straight into that
 * GroupChat. On save, the checkbox state and the text go through GroupChatSettingTask; when the
 * update succeeds, the returned chat replaces the local one, is stored, and the screen closes. If
 * the chat also limits gender or needs a password, the first checkbox change shows a confirmation
 * dialog instead of toggling the question area.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatSettingTask;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCheckBoxItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCustomView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.GroupChatTextHelper;

public class SetGroupChatPermissionActivity extends BaseSaveActionActivity implements SectionCheckBoxItemView.CheckBoxItemListener {

	private SectionCheckBoxItemView validationCheckBox;
	private SectionCustomView validationQuestionView;
	private EditText questionEdit;
	/**
	 * Set before the first dialog is shown, so the dialog appears at most once per screen. Later
	 * checkbox changes only show or hide the question area.
	 */
	private boolean dialogShown;
	private GroupChat groupChat;
	private TextSizedAlertDialogBuilder validationDialog;
	private GroupChatSettingTask permissionUpdater;
	private TextView permissionText;
	private SectionListView validationContainer;

	/**
	 * Starts for a result with request code 39. The chatId must name a group chat held in chat
	 * storage, because onCreate casts the stored chat and dereferences it.
	 */
	public static void start(Activity activity, String chatId) {
		Intent intent = new Intent(activity, SetGroupChatPermissionActivity.class);
		intent.putExtra("chatId", chatId);
		activity.startActivityForResult(intent, 39);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_permission);
		setSaveVisible(true);
		setSaveEnabled(true);
		permissionText = (TextView) findViewById(R.id.permission);
		validationContainer = (SectionListView) findViewById(R.id.create_group_chat_validation_container);

		validationCheckBox = (SectionCheckBoxItemView) findViewById(R.id.create_group_chat_validation);
		validationCheckBox.setListener(this);
		validationQuestionView = (SectionCustomView) findViewById(R.id.create_group_chat_validation_question);
		((LinearLayout.LayoutParams) validationQuestionView.getLayoutParams()).height = AppUtils.dipToPxWithMetrics(
			displayMetrics, 88f);
		// The EditText is built in code with no background or padding and with top gravity, so
		// text starts at the top of the 88dp box.
		questionEdit = new EditText(this);
		questionEdit.setHint(getResources().getString(R.string.create_group_chat_validation_question_hint));
		questionEdit.setBackgroundDrawable(null);
		questionEdit.setGravity(Gravity.TOP);
		questionEdit.setPadding(0, 0, 0, 0);
		questionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is attached before groupChat is loaded, so groupChat must be
				// assigned before the setText call further down, which also fires this callback.
				groupChat.setValidationQuestion(s.toString());
			}
		});
		validationQuestionView.setView(
				questionEdit,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		validationContainer.refreshDividers();
		groupChat = (GroupChat) appFacade.getChatStorage().getChatById(getIntent().getStringExtra("chatId"));
		validationCheckBox.setChecked(groupChat.isValidationNeeded());
		setValidationVisible(groupChat.isValidationNeeded());
		questionEdit.setText(groupChat.getValidationQuestion());
		permissionText.setText(GroupChatTextHelper.getPermissionDesc(getResources(), groupChat));
	}

	@Override
	public void onSaveClicked() {
		// Sends the checkbox state and the current text. The local chat is replaced and stored
		// only once onUpdated runs; only then does the screen finish.
		getPermissionUpdater().updateValidation(groupChat, validationCheckBox.isCheckBoxChecked(),
				questionEdit.getText().toString(), new GroupChatSettingTask.GroupChatListener() {
					@Override
					public void onUpdated(GroupChat groupChat) {
						SetGroupChatPermissionActivity.this.groupChat = groupChat;
						permissionText.setText(GroupChatTextHelper.getPermissionDesc(getResources(),
								SetGroupChatPermissionActivity.this.groupChat));
						// Stores the chat returned by the server, so other screens that read chat
						// storage see the new settings.
						appFacade.getChatStorage().updateChat(SetGroupChatPermissionActivity.this.groupChat);
						finish();
					}
				});
	}

	@Override
	public void onCheckChanged(SectionCheckBoxItemView itemView, boolean isChecked) {
		// Example: the chat needs a password and no dialog has been shown yet. The dialog opens
		// and the question area is left as it was. Cancel unchecks the box and hides the area.
		// Confirm calls back into this method with dialogShown now true, so the else branch shows
		// the area.
		if (!dialogShown && (groupChat.getLimitedGender() != null || groupChat.isNeedPassword())) {
			dialogShown = true;
			showValidationDialog();
		} else {
			setValidationVisible(isChecked);
		}
	}

	/**
	 * Created on first save and reused for later saves.
	 */
	private GroupChatSettingTask getPermissionUpdater() {
		if (permissionUpdater == null) {
			permissionUpdater = new GroupChatSettingTask(this);
		}
		return permissionUpdater;
	}

	private void showValidationDialog() {
		// The dialog is built once and cached, so its message reflects the chat's password and
		// gender settings as they were on first display.
		if (validationDialog == null) {
			validationDialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
			Resources resources = getResources();
			// Lists the active restrictions: password alone, gender alone, or password, a
			// separator, then gender when both apply.
			StringBuilder builder = new StringBuilder();
			if (groupChat.isNeedPassword()) {
				builder.append(resources.getString(R.string.password));
			}
			if (groupChat.getLimitedGender() != null) {
				if (groupChat.isNeedPassword()) {
					builder.append("、");
				}
				builder.append(resources.getString(R.string.gender));
			}
			validationDialog.setMessage(getResources().getString(R.string.dialog_message_group_chat_validation,
					builder.toString()));
			validationDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					validationCheckBox.setChecked(false);
					setValidationVisible(false);
				}
			});
			validationDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming switches the shown permission text to the no-restriction
					// description before the question area is made visible.
					permissionText.setText(R.string.group_chat_info_permission_non);
					onCheckChanged(validationCheckBox, true);
				}
			});
		}
		validationDialog.show();
	}

	private void setValidationVisible(boolean isVisible) {
		AppUtils.setVisibilityIfChanged(validationQuestionView,
				isVisible ? View.VISIBLE : View.GONE);
		// Dividers are refreshed after each visibility change, so separators match the rows that
		// are shown.
		validationContainer.refreshDividers();
	}
}
