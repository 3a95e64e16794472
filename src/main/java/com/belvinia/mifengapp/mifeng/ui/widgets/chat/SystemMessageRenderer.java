/*
 * Renders system-style chat rows. getView inflates chat_item_system only when no row is recycled
 * and caches a SystemMessageHolder in the view's tag. It then makes the content TextView visible
 * again and hands the holder to the subclass's bindHolder to fill in.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;

public abstract class SystemMessageRenderer implements ChatItemRenderer {
  protected AppFacade appFacade = AppFacade.instance();

  protected Context context;
  protected LayoutInflater inflater;

  /**
   * @param context 上下文
   */
  public SystemMessageRenderer(
          Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
    SystemMessageHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.chat_item_system, parent, false);
      holder = new SystemMessageHolder(convertView);
      convertView.setTag(holder);
    } else {
      // A non-null convertView is taken to be a row this method built earlier, so its tag must be
      // a SystemMessageHolder; a row inflated from another layout would fail this cast.
      holder = (SystemMessageHolder)convertView.getTag();
    }
    // Visibility is reset on every bind, so a subclass that hides the content for one message does
    // not leave it hidden when the row is recycled for the next.
    holder.contentView.setVisibility(View.VISIBLE);
    bindHolder(chatMessage, holder);
    return convertView;
  }

  /**
   * Subclasses fill the holder's views from the message; the holder's content view is already
   * visible when this is called.
   */
  protected abstract void bindHolder(ChatMessage chatMessage, SystemMessageHolder holder);

  /**
   * 控件Holder
   */
  public static class SystemMessageHolder {
    protected TextView contentView;

    SystemMessageHolder(View convertView) {
      contentView = (TextView) convertView.findViewById(R.id.content);
    }
  }

  public interface ContentClickListener {
    void onContentClick(View v, String contentId);
  }
}
