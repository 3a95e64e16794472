/*
 * Renders a guidance item: a fixed title, the question text with links, and an image, in a layout
 * whose background depends on whether the login user sent it. Both the whole row and the question
 * text open the subject list built from the message's guidance, using the context kept by the base
 * renderer.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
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
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Renders a guidance question item that opens the subject list when clicked.
 */
public class GuidanceRenderer extends BaseChatItemRenderer {

    /**
     * Background for items sent by the login user; otherBgColor covers everyone else.
     */
    protected int ownBgColor;
    protected int otherBgColor;

    public GuidanceRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
        Resources res = context.getResources();
        ownBgColor = res.getColor(R.color.hot_city_bg);
        otherBgColor = res.getColor(R.color.white);
    }

    @Override
    public View createItemView(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
        // The holder is stored under the holder_tag key, leaving the plain tag free; a view whose
        // keyed tag holds something else is replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof GuidanceHolder)) {
            convertView = inflater.inflate(R.layout.chat_item_guidance, parent, false);
            convertView.setTag(R.id.holder_tag, new GuidanceHolder(convertView));
        }
        GuidanceHolder holder = (GuidanceHolder) convertView.getTag(R.id.holder_tag);

        final ChatMsgGuidance chatMsgItem = (ChatMsgGuidance) chatMessage.getChatMsgItem();
        holder.layout.setBackgroundColor(chatMessage.isFromLoginUser() ? ownBgColor : otherBgColor);
        String question = chatMsgItem.getContent();
        // Falls back to the brief content when the full content is null.
        if (question == null) {
            question = chatMsgItem.getBriefContent();
        }
        LinkifyEditable editable = new LinkifyEditable(question, 6);
        holder.content.setText(editable);
        // LinkMovementMethod makes links in the text respond to taps, and the text view then
        // handles its own touches, which is why it gets a separate click listener below.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());

        holder.title.setText("敢不敢回答这个问题");

        ImageLoader.getInstance().displayImage(chatMsgItem.getImageUrl(), holder.image, AppUtils.defaultDisplayOptions());

        // New listeners are set on each bind so a recycled view opens the item it now shows, not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectSecretListActivity.startFromGuidance(context, new Guidance(chatMsgItem));
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectSecretListActivity.startFromGuidance(context, new Guidance(chatMsgItem));
            }
        });

        return convertView;
    }

    protected class GuidanceHolder {
        private TextView title;
        private TextView content;
        private ImageView image;
        private LinearLayout layout;

        GuidanceHolder(View v) {
            title = (TextView) v.findViewById(R.id.title);
            content = (TextView) v.findViewById(R.id.content);
            image = (ImageView) v.findViewById(R.id.image);
            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }
}
