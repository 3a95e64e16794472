/*
 * Adds gallery opening to image messages. The base image renderer builds the view, and one shared
 * click listener reads the message back from the view's tag, loads every image of the same chat
 * and opens the gallery at the clicked image.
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
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImgBase;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ImageRenderer extends ImageMessageRenderer {

    public ImageRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
    }

    @Override
    public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
        View itemView = super.createItemView(chatMessage, convertView, parent);
        // The plain tag carries the message to openGalleryListener, which casts it back on click.
        itemView.setTag(chatMessage);
        itemView.setOnClickListener(openGalleryListener);
        return itemView;
    }

    private View.OnClickListener openGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatMessage message = (ChatMessage) v.getTag();
            ChatMsgImgBase chatItem = (ChatMsgImgBase) message.getChatMsgItem();
            // An item with an empty URL opens nothing.
            if (StringUtils.isEmpty(chatItem.getUrl())) {
                return;
            }
            ArrayList<Image> images = AppFacade.instance().getChatMessageStorage().getChatImages(message.getChatId());
            // The loop keeps the last match. With images a, b, c and the clicked URL b, the
            // gallery opens at index 1; with no match it opens at 0.
            int index = 0;
            int i = 0;
            for (Image img : images) {
                if (!TextUtils.isEmpty(img.getUrl())
                        && !TextUtils.isEmpty(chatItem.getUrl())
                        && img.getUrl().equals(chatItem.getUrl())) {
                    index = i;
                }
                ++i;
            }
            ImagesActivity.launchWithList(context, images, index);
        }
    };

}
