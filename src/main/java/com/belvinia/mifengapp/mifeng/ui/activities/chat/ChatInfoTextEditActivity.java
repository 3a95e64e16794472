/*
 * Edits one text setting of a chat (name, description or remark) in an EditText built in code, and
 * saves it through GroupChatUpdateTask, returning RESULT_OK to the caller on success. The setting
 * type chooses the title. For descriptions it also adds a 250-character limit and a live counter.
 * The text watcher keeps contentValid and the Save menu item in step, so unless empty input is
 * allowed, Save is disabled and greyed while the text is blank. A failed save leaves the screen
 * open with the text intact.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatUpdateTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

public class ChatInfoTextEditActivity extends BaseMimiActivity {
	private int titleResId;

	private ChatBase chat;
	private String chatId;
	private GroupChatUpdateTask.GroupSettingType contentType;

	private SpannableString saveTitle;
	private EditText editText;
	private TextView countView;
	private MenuItem saveMenuItem;
	private GroupChatUpdateTask chatInfoUpdater;

	private boolean allowEmpty;
	private boolean contentValid;

	/**
	 * Started for result with request code 15; the type travels as a Serializable extra that
	 * onCreate casts back.
	 */
	public static void start(Activity activity, GroupChatUpdateTask.GroupSettingType type, String chatId, String content, boolean allowEmpty) {
		Intent intent = new Intent(activity, ChatInfoTextEditActivity.class);

		intent.putExtra("contentType", type);
		intent.putExtra("chatId", chatId);
		intent.putExtra("content", content);
		intent.putExtra("allowEmpty", allowEmpty);
		activity.startActivityForResult(intent, 15);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		contentType = (GroupChatUpdateTask.GroupSettingType) bundle.getSerializable("contentType");
		chatId = bundle.getString("chatId");

		// The chat may be missing from local storage; the activity still runs as long as a chat id
		// was passed, and a stored chat's own id is used when one is found.
		chat = appFacade.getChatStorage().getChatById(bundle.getString("chatId"));

		if (chat == null && chatId == null) {
			finish();
			return;
		}

		if (chat != null)
			chatId = chat.getChatId();

		String content = bundle.getString("content");
		this.allowEmpty = bundle.getBoolean("allowEmpty");

		LinearLayout containerLayout = new LinearLayout(this);
		containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// These padding values are raw pixels, not dp.
		containerLayout.setPadding(20, 20, 20, 20);
		editText = new EditText(this);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(content);
		// Puts the cursor at the end of the prefilled text; null content gives position 0.
		editText.setSelection(content == null ? 0 : content.length());
		containerLayout.addView(editText);

		if (contentType == GroupChatUpdateTask.GroupSettingType.TYPE_DESCRIPTION) {
			// Description input is capped at 250 characters, which matches the denominator of the
			// counter.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
			countView = new TextView(this);
			countView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			countView.setGravity(Gravity.RIGHT);
			containerLayout.setOrientation(LinearLayout.VERTICAL);
			// The counter starts from the prefilled length; for example, a 40-character
			// description shows 40/250.
			countView.setText((content == null ? 0 : content.length()) + "/250");
			countView.setTextColor(getResources().getColor(R.color.gery_feed));
			containerLayout.addView(countView);
		}

		setContentView(containerLayout);
		setupActionBar();

		// The watcher is added after setText, so the prefilled text does not set contentValid; the
		// flag first changes on the user's first edit.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// countView exists only for descriptions, so other types skip the counter update.
				if (ChatInfoTextEditActivity.this.countView != null)
					ChatInfoTextEditActivity.this.countView.setText(editable.length() + "/250");

				// With allowEmpty, Save is never toggled and stays as built in
				// onCreateOptionsMenu.
				if (ChatInfoTextEditActivity.this.allowEmpty)
					return;

				contentValid = StringUtils.isNotBlank(editable.toString());

				// Before the menu exists, invalidating it makes onCreateOptionsMenu pick up the
				// new flag; after that, the item is updated in place.
				if (saveMenuItem == null)
					ChatInfoTextEditActivity.this.invalidateOptionsMenu();
				else
					updateSaveMenu();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat_info_text_edit_actions, menu);
		saveMenuItem = menu.findItem(R.id.action_save);

		// Empty-allowed mode shows Save in the enabled color; otherwise the title and enabled
		// state follow contentValid.
		if (allowEmpty)
			saveMenuItem.setTitle(buildSaveTitle(true));
		else
			updateSaveMenu();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void finishOnBack() {
		// Hides the keyboard attached to the edit field before leaving.
		AppUtils.hideSoftInput((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), editText.getWindowToken());
		super.finishOnBack();
	}

	@Override
	public boolean onMenuItemSelected(int i, MenuItem menuItem) {

		boolean result = true;
		switch (menuItem.getItemId()) {
			case R.id.action_save:
				save();
				break;
			default:
				result = super.onMenuItemSelected(i, menuItem);
				break;
		}

		return result;
	}

	private void setupActionBar() {

		// Each setting type gets its own title; any other type falls back to the app name.
		if (contentType == GroupChatUpdateTask.GroupSettingType.TYPE_NAME)
			titleResId = R.string.group_chat_info_item_topic;
		else if (contentType == GroupChatUpdateTask.GroupSettingType.TYPE_DESCRIPTION)
			titleResId = R.string.group_chat_info_item_description;
		else if (contentType == GroupChatUpdateTask.GroupSettingType.TYPE_REMARK) {
			titleResId = R.string.single_chat_info_item_remark;
		}
		else
			titleResId = R.string.app_name;

		setTitle(titleResId);
	}

	private SpannableString buildSaveTitle(boolean enable) {
		int colorId = enable ? R.color.colorPrimary : R.color.action_bar_action_disabled_text;
		// The cast relies on colorText returning a SpannableString; the result is also kept in
		// saveTitle.
		saveTitle = (SpannableString) AppUtils.colorText(getString(R.string.action_save), getResources().getColor(colorId));
		return saveTitle;
	}

	private void updateSaveMenu() {

		// The title is rebuilt only when the state changes. For example, typing a second character
		// into text that is already valid does nothing here.
		if (saveMenuItem.isEnabled() != contentValid) {
			saveMenuItem.setTitle(buildSaveTitle(contentValid));
			saveMenuItem.setEnabled(contentValid);
		}
	}

	private void save() {

		if (chatInfoUpdater == null)
			chatInfoUpdater = new GroupChatUpdateTask(this);

		// Leading and trailing whitespace is trimmed before sending.
		String content = StringUtils.trim(editText.getText().toString());
		chatInfoUpdater.startUpdate(chatId, content, contentType,
				new GroupChatUpdateTask.GroupChatUpdateCallback() {

					@Override
					public void onSuccess(ChatBase chat) {

						// A returned chat replaces the stored copy before the caller receives
						// RESULT_OK.
						if (chat != null)
							appFacade.getChatStorage().updateChat(chat);

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}

					// Failure leaves the activity open with its text, so the user can press Save
					// again.
					@Override
					public void onFailure() {

					}
				});
	}
}
