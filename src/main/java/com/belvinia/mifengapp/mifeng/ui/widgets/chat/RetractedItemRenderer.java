/*
 * Renders a retracted-message notice as a single line of text, without the avatar and bubble shell
 * used by the other renderers.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgAuthorRetracted;

public class RetractedItemRenderer implements ChatItemRenderer {
    private LayoutInflater inflater;
    public RetractedItemRenderer(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(ChatMessage item, View convertView, ViewGroup parent) {
        // A recycled view is assumed to come from this renderer: its plain tag is cast to
        // RetractedHolder without a check, so a view from another renderer would fail here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item_author_retracted, parent, false);
            convertView.setTag(new RetractedHolder(convertView));
        }
        // The message content must be a ChatMsgAuthorRetracted. Its info text is rebound on every
        // call, so a recycled row drops the old text.
        ChatMsgAuthorRetracted content = (ChatMsgAuthorRetracted) item.getChatMsgItem();
        RetractedHolder holder = (RetractedHolder) convertView.getTag();
        holder.infoView.setText(content.getInfo());
        return convertView;
    }

    public static class RetractedHolder {
        private TextView infoView;

        RetractedHolder(View convertView) {
            this.infoView = (TextView) convertView.findViewById(R.id.info);
        }

    }
}
