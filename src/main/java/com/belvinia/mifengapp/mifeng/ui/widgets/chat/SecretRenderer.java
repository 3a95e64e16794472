/*
 * Fills the shared share-item layout for a shared secret: a title chosen by share kind, the secret
 * text with emoticons, and up to two images. Survey secrets with two option images show both;
 * otherwise one secret image is shown unless its URL is a background path. Clicking the row
 * launches the secret's screen using the secret id stored in the view's plain tag, which requires
 * the renderer's context to be an Activity.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSecret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 富文本条目渲染，显示秘密图片以及附加的秘密内容
 *
 * @see ChatMsgSecret
 */
public class SecretRenderer extends ShareItemRenderer {

    public SecretRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
    }

    @Override
    protected void bindShareItem(ChatMessage chatMessage, View convertView, ShareHolder holder) {

        final ChatMsgSecret shareChatItem = (ChatMsgSecret) chatMessage.getChatMsgItem();
        // Default share title. A bibi share takes precedence over a poll, which is recognised by a
        // non-null options list.
        String title = context.getString(R.string.message_title_share_secret);
        if (shareChatItem.isBibiShare()) {
            title = context.getString(R.string.share_my_bibi_to_you);
        } else if (chatMessage.getChatMsgItem() != null &&
                ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions() != null) {
            title = context.getString(R.string.message_title_share_poll);
        }
        holder.titleView.setText(title);
        EmoticonHelper.setEmoticonText(holder.contentView, shareChatItem.getSecretContent());
        // The icons container starts hidden with both image views visible; the branches below
        // reveal the container, and hide the second image when only one is needed. In a survey
        // whose options list or first option is null, the container stays hidden.
        AppUtils.setVisibility(holder.iconsContainer, View.GONE);
        AppUtils.setVisibility(holder.imageView, View.VISIBLE);
        AppUtils.setVisibility(holder.image2View, View.VISIBLE);
        if (chatMessage.isSecretSurvey()) {
            if (chatMessage.getChatMsgItem() != null
                    && ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions() != null
                    && ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(0) != null) {
                // Both of the first two options must carry an image for the two-image layout;
                // otherwise the secret's own image is used, as in a non-survey item.
                if (((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(0).getImage() != null
                        && ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().size() > 1
                        && ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(1) != null
                        && ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(1).getImage() != null) {
                    AppUtils.setVisibility(holder.iconsContainer, View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(0).getImage().getUrl(),
                            holder.imageView, imageOptions);
                    ImageLoader.getInstance().displayImage(
                            ((ChatMsgSecret) chatMessage.getChatMsgItem()).getOptions().get(1).getImage().getUrl(),
                            holder.image2View, imageOptions);
                } else if (!AppUtils.isBackgroundPath(shareChatItem.getSecretImageUrl())) {
                    AppUtils.setVisibility(holder.iconsContainer, View.VISIBLE);
                    AppUtils.setVisibility(holder.image2View, View.GONE);
                    ImageLoader.getInstance().displayImage(shareChatItem.getSecretImageUrl(), holder.imageView, imageOptions);
                }
            }
        } else {
            // A background-path URL produces no image and leaves the icons container hidden.
            if (!AppUtils.isBackgroundPath(shareChatItem.getSecretImageUrl())) {
                AppUtils.setVisibility(holder.iconsContainer, View.VISIBLE);
                AppUtils.setVisibility(holder.image2View, View.GONE);
                ImageLoader.getInstance().displayImage(shareChatItem.getSecretImageUrl(), holder.imageView, imageOptions);
            }
        }
        convertView.setOnClickListener(openSecretListener);
        // The plain tag carries the secret id for openSecretListener.
        convertView.setTag(shareChatItem.getSecretId());
    }

    View.OnClickListener openSecretListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String secretId = (String) v.getTag();
            // The cast fails unless the renderer was created with an Activity context.
            SecretActivity.launchDefault((Activity) context, secretId, FeedType.ALL, false);
        }
    };

}
