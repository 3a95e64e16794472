/*
 * Binds a shared group-chat message into the share card: the description becomes the content, the
 * chat name is formatted into a title string, and the group image is loaded. Tapping the card
 * opens the guest view of that group chat.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;

public class ChatShareGroupView extends ShareItemRenderer {

    /**
     * One listener is shared by all rows. It reads the chat id back from the clicked view's plain
     * tag, which bindShareItem sets, and it needs context to be an Activity for the cast.
     */
    View.OnClickListener guestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String chatId = (String) v.getTag();
            GroupChatInfoGuestActivity.start((Activity) context, chatId);
        }
    };

    public ChatShareGroupView(Context context, DisplayMetrics displayMetrics) {
        super(context, displayMetrics);
    }

    @Override
    protected void bindShareItem(ChatMessage chatMessage, View convertView, ShareHolder convertHolder) {
        ChatMsgGroupChat chatMsgImage = (ChatMsgGroupChat) chatMessage.getChatMsgItem();
        convertHolder.contentView.setText(chatMsgImage.getDescription());
        convertHolder.titleView.setText(context.getResources().getString(R.string.chat_share_group_chat_message_item_title, chatMsgImage.getChatName()));

        ImageLoader.getInstance().displayImage(chatMsgImage.getImageUrl(), convertHolder.imageView, imageOptions);
        // Storing the id on the row rather than in the listener lets the single shared listener
        // serve every recycled row.
        convertView.setTag(chatMsgImage.getChatId());
        convertView.setOnClickListener(guestClickListener);
    }
}
