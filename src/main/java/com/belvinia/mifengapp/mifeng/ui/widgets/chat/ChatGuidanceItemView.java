/*
 * Renders one chat row for a ChatMsgBibi message as a card with a fixed title, linkified content
 * text and an image. Recycled rows are reused through a GuidanceHolder kept under a keyed view
 * tag. Tapping either the row or its content text opens BibiDetailActivity for the message's id.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgBibi;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class ChatGuidanceItemView extends BaseChatItemRenderer {

    /**
     * Both colors are resolved once in the constructor from resources: highlightColor for messages
     * sent by the logged-in user, normalColor for everyone else.
     */
    protected int highlightColor;
    protected int normalColor;

    public ChatGuidanceItemView(Context context, DisplayMetrics displayMetrics) {
        super(context, displayMetrics);
        Resources res = context.getResources();
        highlightColor = res.getColor(R.color.hot_city_bg);
        normalColor = res.getColor(R.color.white);
    }

    @Override
    public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
        GuidanceHolder convertHolder = null;
        // A recycled view is reused only if its holder tag is a GuidanceHolder. A null
        // convertView, or a row built by another renderer, gets a fresh inflation with a new
        // holder, so the cast just below always finds one.
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof GuidanceHolder)) {
            convertView = inflater.inflate(R.layout.chat_item_guidance, parent, false);
            convertHolder = new GuidanceHolder(convertView);
            convertView.setTag(R.id.holder_tag, convertHolder);
        }

        GuidanceHolder holder = (GuidanceHolder) convertView.getTag(R.id.holder_tag);
        final ChatMsgBibi chatMsgItem = (ChatMsgBibi) chatMessage.getChatMsgItem();
        holder.layoutView.setBackgroundColor(chatMessage.isFromLoginUser() ? highlightColor : normalColor);

        String content = chatMsgItem.getContent();
        // Only null falls back to the brief content; an empty content string is kept and shown as
        // empty.
        if (content == null) {
            content = chatMsgItem.getBriefContent();
        }
        CharSequence buffer = new LinkifyEditable(content, 6);
        holder.contentView.setText(buffer);
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.titleView.setText("来这里哔哔一下？");
        Drawable bgDrawable = ContextCompat.getDrawable(context, R.drawable.ico_bibi_wode);
        holder.layoutView.setBackground(bgDrawable);

        ImageLoader.getInstance().displayImage(chatMsgItem.getImageUrl(), holder.imageView, AppUtils.defaultDisplayOptions());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibiDetailActivity.start(context, chatMsgItem.getId());
            }
        });

        // The content TextView gets its own listener because, once it has a movement method, it
        // handles taps itself and they would not reach the row's listener. Both listeners open the
        // same detail screen.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibiDetailActivity.start(context, chatMsgItem.getId());
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views of chat_item_guidance so that binding a recycled row skips
     * findViewById.
     */
    protected class GuidanceHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView imageView;
        private LinearLayout layoutView;

        GuidanceHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            contentView = (TextView) view.findViewById(R.id.content);
            imageView = (ImageView) view.findViewById(R.id.image);
            layoutView = (LinearLayout) view.findViewById(R.id.layout);
        }
    }
}
