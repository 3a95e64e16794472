/*
 * Renders plain-text chat messages. createItemView reuses a row only when its holder_tag slot
 * carries a TextMessageHolder, and otherwise inflates chat_item_text with the inherited inflater.
 * It then colours the text by sender and sets the content as a LinkifyEditable, enabling link
 * clicks.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;

public class TextMessageRenderer extends BaseChatItemRenderer {
  protected int loginUserTextColor;
  protected int converserTextColor;

  public TextMessageRenderer(Context context, DisplayMetrics metrics) {
    super(context, metrics);

    Resources res = context.getResources();
    loginUserTextColor = res.getColor(R.color.chat_text_converser);
    converserTextColor = res.getColor(R.color.chat_text_converser);
  }

  @Override
  public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
    // The instanceof check also catches rows built by other renderers in the same list, which
    // carry a different holder or none; such rows are replaced with a fresh inflation rather than
    // cast.
    if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof TextMessageHolder)) {
      convertView = inflater.inflate(R.layout.chat_item_text, parent, false);
      convertView.setTag(R.id.holder_tag, new TextMessageHolder(convertView));
    }

    TextMessageHolder holder = (TextMessageHolder)convertView.getTag(R.id.holder_tag);
    // The cast assumes the message item is a ChatMsgText, so only text messages may be routed to
    // this renderer.
    ChatMsgText chatMsgItem = (ChatMsgText)chatMessage.getChatMsgItem();
    holder.getTextView().setTextColor(chatMessage.isFromLoginUser() ? loginUserTextColor : converserTextColor);
    // set the new content


    LinkifyEditable linkifyEdit = new LinkifyEditable(chatMsgItem.getContent(), 6);
    holder.getTextView().setText(linkifyEdit);

    // make links clickable
    holder.getTextView().setMovementMethod(LinkMovementMethod.getInstance());
    return convertView;
  }


  /**
   * Caches the message_content TextView so recycled rows skip the findViewById lookup.
   */
  protected class TextMessageHolder {
    private TextView textView;

    TextMessageHolder(View convertView) {
      super();
      textView = (TextView)convertView.findViewById(R.id.message_content);
    }


    public TextView getTextView() {
      return textView;
    }
  }
}
