/*
 * Binds system chat messages into the SystemMessageRenderer holder and hides the content when the
 * item or its text is missing. For friend-deleted notices, the last six characters become a
 * tappable link. The link asks the friend handler to check the friendship for this chat id.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSys;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

public class SysMessageChatItem extends SystemMessageRenderer {
	public SysMessageChatItem(Context context) {
		super(context);
	}

	@Override
	protected void bindHolder(ChatMessage chatMessage, SystemMessageHolder holder) {
		ChatMsgSys message = (ChatMsgSys) chatMessage.getChatMsgItem();
		final String chatId = chatMessage.getChatId();
		// The content is hidden early when the item is missing.
		if (message == null) {
			holder.contentView.setVisibility(View.GONE);
			return;
		}
		String content = message.getContent();
		if ((TextUtils.isEmpty(content))) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			if ("FRIEND_DELETED_TO_SENDER".equals(message.getMobileSysChatMessageType())) {
				// The link covers the last 6 characters, so content of length 20 gets a span from
				// 14 to 20. Content shorter than 6 characters gives a negative start, which
				// setSpan rejects with an exception.
				int startIndex = content.length() - 6;
				int endIndex = content.length();
				SpannableString ss = new SpannableString(content);
				ss.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The context must be a BaseMimiActivity here. The chat id is passed
						// together with the "cid" string.
						HandlerRegistry.getInstance().getFriendHandler().checkFriend((BaseMimiActivity) context, chatId, "cid");
					}
				};
				ss.setSpan(new LinkClickableSpan(l), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod routes touches on the text to ClickableSpan.onClick. Without
				// it, the span would be drawn but would not respond to taps.
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.contentView.setText(ss);
			} else {
				holder.contentView.setText(content);
			}
		}
	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan. updateDrawState applies the link color and
	 * turns off ClickableSpan's own underline, so the visible underline comes only from the
	 * separate UnderlineSpan.
	 */
	class LinkClickableSpan extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener clickListener;

		public LinkClickableSpan(View.OnClickListener listener) {
			this.clickListener = listener;
		}

		@Override
		public void onClick(View v) {
			this.clickListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}
}
