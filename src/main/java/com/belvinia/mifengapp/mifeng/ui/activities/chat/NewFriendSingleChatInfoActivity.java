/*
 * Shows the info screen for a single chat with a new friend, using its own layout. After the base
 * onCreate it puts the block-other checkbox into line-match mode, and its add-friend action opens
 * the invite screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;

public class NewFriendSingleChatInfoActivity extends AbsSingleChatInfoActivity {
	private ChatInfoItemCheckBox blockOtherCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blockOtherCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
		blockOtherCheckBox.setLineMatch(true);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_new_friend_single_chat_info;
	}

	public void clickOnAddFriend(View view) {
		InviteActivity.start(this);
	}
}
