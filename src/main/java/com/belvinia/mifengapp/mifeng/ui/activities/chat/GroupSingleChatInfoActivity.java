/*
 * Shows the info screen for a one-to-one chat that belongs to a group chat. Each refresh rebinds
 * the views and reads the parent group chat from local chat storage; when it is found, a "from
 * group" row shows the group's name and a rounded icon. The block-all checkbox mirrors the chat's
 * all-blocked flag. Clicking it asks the inherited block helper to change the block type, and
 * onBlockTypeChanged flips the checkbox when a TYPE_ALL change arrives. Tapping the group icon
 * opens the parent group chat.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class GroupSingleChatInfoActivity extends AbsSingleChatInfoActivity {
	private LinearLayout fromLayout;
	private TextView fromText;
	private ImageView groupIcon;
	private ChatInfoItemCheckBox blockAllCheckBox;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_group_single_chat_info;
	}

	private void initViews() {
		fromLayout = (LinearLayout) findViewById(R.id.from_layout);
		fromText = (TextView) findViewById(R.id.from);
		groupIcon = (ImageView) findViewById(R.id.group_chat_icon);
		blockAllCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_all);
	}

	@Override
	protected void refreshViews() {
		// Views are looked up again on every refresh, so the fields are always bound before the
		// code below uses them.
		initViews();
		super.refreshViews();
		GroupSingleChat chat = (GroupSingleChat) this.chat;
		// Half the configured icon dimension is passed to roundedDisplayOptions; for example, a 96
		// px dimension gives 48.
		int iconSize = getResources().getDimensionPixelSize(
				R.dimen.single_chat_info_group_chat_icon_size) / 2;
		GroupChat groupChat = (GroupChat) appFacade.getChatStorage()
				.getChatById(chat.getGroupChatId());
		// If the parent group chat is not in local storage, the from row keeps whatever visibility
		// the layout gives it.
		if (groupChat != null) {
			fromLayout.setVisibility(View.VISIBLE);
			fromText.setText(getString(R.string.single_chat_info_item_from_group,
					groupChat.getName()));
			ImageLoader.getInstance().displayImage(groupChat.getIcon(), groupIcon,
					AppUtils.roundedDisplayOptions(iconSize));
		}
		blockAllCheckBox
				.setTitle(R.string.single_chat_info_item_block_all_for_group_chat);
		blockAllCheckBox.setChecked(chat.isAllBlocked());
	}

	@Override
	protected void onBlockTypeChanged(BlockType type) {
		super.onBlockTypeChanged(type);
		// Only a TYPE_ALL change touches this checkbox, and it inverts the displayed state rather
		// than re-reading the chat's flag.
		if (type == BlockType.TYPE_ALL) {
			blockAllCheckBox.setChecked(!blockAllCheckBox.isChecked());
		}
	}

	public void clickOnGroupChatIcon(View view) {
		GroupChatActivity.start(this, ((GroupSingleChat) chat).getGroupChatId());
	}

	public void clickOnBlockAll(View view) {
		// The checkbox's current checked state is sent as the requested value; the visible toggle
		// happens later, in onBlockTypeChanged.
		getBlockHelper().startSetBlockType(chat.getChatId(), BlockType.TYPE_ALL,
				blockAllCheckBox.isChecked());
	}
}
