/*
 * Renders a summons chat message on top of the text message renderer. The parent builds and binds
 * the row first; this class then overwrites the text with the summons content and colors it by
 * sender. Its bindTime override puts the summons system text in the time slot and always shows it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSummons;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SummonsChatItem extends TextMessageRenderer {
	public SummonsChatItem(Context context, DisplayMetrics metrics) {
		super(context, metrics);
	}
	
	@Override
	public View createItemView(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
		// Relies on the parent having tagged the row with a TextMessageHolder under holder_tag.
		// The text and color set here replace whatever the parent bound.
		View containerView = super.createItemView(chatMessage, convertView, parent);
		TextMessageHolder holder = (TextMessageHolder) containerView.getTag(R.id.holder_tag);
		ChatMsgSummons msgSummons = (ChatMsgSummons) chatMessage.getChatMsgItem();
		holder.getTextView().setTextColor(
				chatMessage.isFromLoginUser() ? this.loginUserTextColor : this.converserTextColor);
		holder.getTextView().setText(msgSummons.getContent());
		return containerView;
	}

	@Override
	protected void bindTime(ChatMessage message, BaseChatItemRenderer.ItemHolder holder) {
		ChatMsgSummons summonsMsg = (ChatMsgSummons) message.getChatMsgItem();
		holder.getTimeView().setText(summonsMsg.getSysContent());
		AppUtils.setVisibilityIfChanged(holder.getTimeView(), View.VISIBLE);
	}
}
