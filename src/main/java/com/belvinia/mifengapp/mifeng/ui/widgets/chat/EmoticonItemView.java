/*
 * Extends the image message row so that tapping an emoticon opens the image viewer over every
 * emoticon image of the same chat, positioned at the tapped one. The message is stored on the
 * row's tag and read back by a single shared click listener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgEmoticon;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

public class EmoticonItemView extends ImageMessageRenderer {

    public EmoticonItemView(Context context, DisplayMetrics displayMetrics) {
        super(context, displayMetrics);
    }

    @Override
    public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {

        View view = super.createItemView(chatMessage, convertView, parent);
        // The plain tag carries the message to emoticonClickListener, which is shared across all
        // rows.
        view.setTag(chatMessage);
        view.setOnClickListener(emoticonClickListener);
        return view;
    }


    private View.OnClickListener emoticonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ChatMessage chatMessage = (ChatMessage) v.getTag();
            ChatMsgEmoticon chatMsgImage = (ChatMsgEmoticon) chatMessage.getChatMsgItem();
            int clickIndex = 0;
            // An emoticon with no URL cannot be matched in the list, so the tap does nothing.
            if (StringUtils.isEmpty(chatMsgImage.getUrl())) {
                return;
            }
            ArrayList<Image> images = AppFacade.instance().getChatMessageStorage().getChatEmoctionImages(chatMessage.getChatId());
            int index = 0;
            // Keeps the index of the last image whose URL equals the tapped one. With URLs [a, b,
            // a] and a tapped, clickIndex ends at 2. With no match it stays 0, so the viewer opens
            // at the first image.
            for (Image image : images) {
                clickIndex = (TextUtils.isEmpty(image.getUrl())
                        || TextUtils.isEmpty(chatMsgImage.getUrl())
                        || !image.getUrl().equals(chatMsgImage.getUrl())) ? clickIndex : index;
                index++;
            }

            ImagesActivity.launchWithList(context, images, clickIndex);
        }
    };
}
