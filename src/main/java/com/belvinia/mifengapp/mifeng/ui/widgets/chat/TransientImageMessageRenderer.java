/*
 * Renders a one-time image message by reusing ImageMessageRenderer's row and then switching it on
 * read state. Once the message is read, the read-tips view shows and the image is hidden; before
 * that, only the image shows.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class TransientImageMessageRenderer extends ImageMessageRenderer {
  public TransientImageMessageRenderer(Context context, DisplayMetrics metrics) {
    super(context, metrics);
  }
  @Override
  public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
    View view = super.createItemView(chatMessage, convertView, parent);
    ImageMessageRenderer.ImageHolder holder = (ImageMessageRenderer.ImageHolder)view.getTag(R.id.holder_tag);
    ChatMsgTransientImg chatMsgItem = (ChatMsgTransientImg)chatMessage.getChatMsgItem();

      // INVISIBLE rather than GONE keeps the image's space in the layout, so the row keeps its
      // size after the message is read.
      AppUtils.setVisibilityIfChanged(holder.readTipsView, chatMsgItem.isRead() ? View.VISIBLE : View.GONE);
      AppUtils.setVisibilityIfChanged(holder.imageView,
              chatMsgItem.isRead() ? View.INVISIBLE : View.VISIBLE);

    // The plain tag is replaced with the message itself. The holder lives under the separate
    // holder_tag key, so recycling still finds it.
    view.setTag(chatMessage);
    return view;
  }
}
