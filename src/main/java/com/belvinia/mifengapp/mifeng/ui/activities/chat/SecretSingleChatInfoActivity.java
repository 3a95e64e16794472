/*
 * Shows the info screen for a one-to-one chat that began from a secret post, on top of the shared
 * single-chat info screen. Each refreshViews call first binds the views, then runs the base
 * refresh, and then fills in four things: the origin label (survey or plain secret), the
 * friend-request row for the current apply status, the secret's image, and its text. The block-all
 * checkbox is hidden, but its checked state is still kept in step with block-type changes and is
 * read when the block-all click handler runs.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SecretSingleChatInfoActivity extends AbsSingleChatInfoActivity {
	private TextView fromText;
	private ImageView secretImageView;
	private TextView secretContentText;
	private ChatInfoItemCheckBox blockAllCheckBox;
	private TextView addFriendText;
	private LinearLayout alreadyAddLayout;
	private TextView addFriendToastText;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_secret_single_chat_info;
	}

	@Override
	protected void refreshViews() {
		// Views are looked up again before every refresh, so the fields are bound before the code
		// below uses them. This also hides the toast text each time; the DISABLE branch then shows
		// it again.
		initViews();
		super.refreshViews();
		SecretSingleChat secretChat = ((SecretSingleChat) chat);
		// A chat counts as a survey when it is flagged as one or when it carries at least one
		// survey option. A null or empty option list falls through to the plain secret label.
		if (((SecretSingleChat) chat).isSurvey()
				|| (secretChat.getSecretSurveyOptions() != null && secretChat.getSecretSurveyOptions().size() > 0)) {
			fromText.setText(R.string.from_message_single_secret_survey);
		} else {
			fromText.setText(R.string.single_chat_info_item_from_secret);
		}
		blockAllCheckBox.setVisibility(View.GONE);
		// There are three states. DISABLE shows the greyed pending label with no click handler.
		// ENABLE shows a clickable request label. Any other status, including null, hides the
		// whole row.
		if (secretChat.getMobileApplyFriendStatus() == ButtonStatusEnum.DISABLE) {
			alreadyAddLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("申请好友中");
			addFriendText.setTextColor(ContextCompat.getColor(this, R.color.gery_feed));
			addFriendToastText.setVisibility(View.VISIBLE);
			// Removes any listener left by an earlier ENABLE refresh, so the greyed label cannot
			// send a second request.
			addFriendText.setOnClickListener(null);
		} else if (secretChat.getMobileApplyFriendStatus() == ButtonStatusEnum.ENABLE) {
			alreadyAddLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("申请好友");
			addFriendText.setTextColor(ContextCompat.getColor(this, R.color.title_color));
			addFriendToastText.setVisibility(View.GONE);
			addFriendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerRegistry.getInstance().getFriendHandler()
							.checkFriend(SecretSingleChatInfoActivity.this, chat.getChatId(), "cid");
				}
			});
		} else {
			alreadyAddLayout.setVisibility(View.GONE);
		}

		String secretImageUrl = secretChat.getSecretImageUrl();

		ImageLoader.getInstance().displayImage(secretImageUrl, secretImageView);
		// Text is black over the default background and white over any other image, so it stays
		// readable.
		secretContentText.setTextColor(AppUtils.isDefaultBackground(secretImageUrl) ? Color.BLACK : Color.WHITE);
		secretContentText.setText(secretChat.getSecretContent());
		blockAllCheckBox.setChecked(secretChat.isAllBlocked());
	}

	private void initViews() {
		fromText = (TextView) findViewById(R.id.from);
		secretImageView = (ImageView) findViewById(R.id.secret_image);
		secretContentText = (TextView) findViewById(R.id.secret_content);
		blockAllCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_all);
		alreadyAddLayout = (LinearLayout) findViewById(R.id.already_add);
		addFriendText = (TextView) findViewById(R.id.add_friend);
		addFriendToastText = (TextView) findViewById(R.id.add_friend_toast);
		addFriendToastText.setVisibility(View.GONE);
	}

	@Override
	protected void onBlockTypeChanged(BlockType blockType) {
		super.onBlockTypeChanged(blockType);
		// Only TYPE_ALL changes touch this box. The box is flipped rather than set to a given
		// value, so each such change is treated as a toggle of its current state.
		if (blockType == BlockType.TYPE_ALL) {
			blockAllCheckBox.setChecked(!blockAllCheckBox.isChecked());
		}
	}

	/**
	 * Takes the clicked View, which is the form Android expects for handlers named in a layout's
	 * onClick attribute.
	 */
	public void clickOnSecret(View view) {
		SecretActivity.launchDefault(this, ((SecretSingleChat) chat).getSecretId(), FeedType.ALL, false);
	}

	public void clickOnBlockAll(View view) {
		// Sends the box's current checked state as the requested all-block value for this chat.
		getBlockHelper().startSetBlockType(chat.getChatId(), BlockType.TYPE_ALL, blockAllCheckBox.isChecked());
	}
}
