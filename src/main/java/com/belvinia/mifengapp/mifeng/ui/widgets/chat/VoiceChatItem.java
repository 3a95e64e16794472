/*
 * Renders a chat list row for a voice message and sets its send and download markers.
 * createItemView reuses a recycled row only when it already carries a VoiceItemHolder. It then
 * mirrors the layout to the sender's side, sizes the bubble from the clip length and picks a still
 * or animated icon from the voice item's status. bindSendStatus combines the message's send status
 * with the voice item's download status and shows at most one of the loading, failed or unread
 * markers. Read state comes from the ChatSyncManager taken from HandlerRegistry at construction.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class VoiceChatItem extends BaseChatItemRenderer {

    /**
     * Narrowest bubble width in pixels, 80 dp converted with the display metrics; a zero-length
     * clip gets exactly this width.
     */
    private int minWidth;

    private int selfTextColor;
    private int otherTextColor;

    private ChatSyncManager messageHelper;

    public VoiceChatItem(Context context, DisplayMetrics metrics) {
        super(context, metrics);
        Resources resources = context.getResources();
        selfTextColor = resources.getColor(R.color.chat_text_converser);
        otherTextColor = resources.getColor(R.color.chat_text_converser);
        messageHelper = HandlerRegistry.getInstance().getChatSyncManager();
        minWidth = AppUtils.dipToPxWithMetrics(metrics, 80);
    }

    /**
     * A recycled view is reused only if its holder_tag holds a VoiceItemHolder, since the list may
     * hand over rows built by other renderers; otherwise the voice layout is inflated unattached
     * and gets a fresh holder.
     */
    @Override
    public View createItemView(ChatMessage message, View convertView, final ViewGroup parent) {
        View rootView;
        VoiceItemHolder holder;

        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof VoiceItemHolder)) {
            rootView = inflater.inflate(R.layout.chat_item_voice, parent, false);
            holder = new VoiceItemHolder(rootView);
            rootView.setTag(R.id.holder_tag, holder);
        } else {
            rootView = convertView;
            holder = (VoiceItemHolder) rootView.getTag(R.id.holder_tag);
        }

        ChatMsgVoice item = (ChatMsgVoice) message.getChatMsgItem();
        long duration = item.getDuration();
        holder.durationText.setTextColor(message.isFromLoginUser() ? selfTextColor : otherTextColor);
        // The label is the second count from AppUtils.millisToCeilSeconds followed by a
        // double-prime mark.
        holder.durationText.setText(String.valueOf(AppUtils.millisToCeilSeconds(duration)) + "″");

        RelativeLayout.LayoutParams durationTextParams = (RelativeLayout.LayoutParams) holder.durationText.getLayoutParams();
        RelativeLayout.LayoutParams playIconParams = (RelativeLayout.LayoutParams) holder.playIcon.getLayoutParams();
        // Each branch adds its own rules and clears the opposite side's rules with a 0 argument,
        // because a recycled row may still carry the mirrored layout of a message from the other
        // party; the icon padding is swapped the same way.
        if (message.isFromLoginUser()) {
            playIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            playIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            durationTextParams.addRule(RelativeLayout.ALIGN_TOP, holder.playIcon.getId());
            durationTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.playIcon.getId());
            durationTextParams.addRule(RelativeLayout.LEFT_OF, holder.playIcon.getId());
            durationTextParams.addRule(RelativeLayout.RIGHT_OF, 0);
            holder.playIcon.setImageResource(R.drawable.ic_voice_login_user_play_3);
            holder.playIcon.setPadding(
                    AppUtils.dipToPxWithMetrics(metrics, 4),
                    AppUtils.dipToPxWithMetrics(metrics, 12),
                    AppUtils.dipToPxWithMetrics(metrics, 6),
                    AppUtils.dipToPxWithMetrics(metrics, 12)
            );
        } else {
            playIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            playIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            durationTextParams.addRule(RelativeLayout.ALIGN_TOP, holder.playIcon.getId());
            durationTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.playIcon.getId());
            durationTextParams.addRule(RelativeLayout.LEFT_OF, 0);
            durationTextParams.addRule(RelativeLayout.RIGHT_OF, holder.playIcon.getId());
            holder.playIcon.setImageResource(R.drawable.ic_voice_converser);
            holder.playIcon.setPadding(
                    AppUtils.dipToPxWithMetrics(metrics, 6),
                    AppUtils.dipToPxWithMetrics(metrics, 12),
                    AppUtils.dipToPxWithMetrics(metrics, 4),
                    AppUtils.dipToPxWithMetrics(metrics, 12)
            );
        }

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Width grows linearly from minWidth toward contentMaxWidth over 60 seconds, multiplying
        // before the integer division; with minWidth 200, contentMaxWidth 800 and 15 s the width
        // is 200 + 15 * 600 / 60 = 350, and at 60 s it equals contentMaxWidth.
        params.width = minWidth + AppUtils.millisToCeilSeconds(duration) * (contentMaxWidth - minWidth) / 60;
        rootView.setLayoutParams(params);

        // The unkeyed tag holds the message while the keyed holder_tag still holds the holder, so
        // both are available on recycling.
        rootView.setTag(message);

        // INIT restores the side's static icon; PLAYING swaps in the side's play drawable and
        // starts it through AppUtils.startAnimationDrawable; any other status keeps the icon
        // chosen in the branch above.
        switch (item.getStatus()) {
            case INIT:
                if (message.isFromLoginUser()) {
                    holder.playIcon.setImageResource(R.drawable.ic_voice_login_user_play_3);
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_voice_converser);
                }
                break;
            case PLAYING:
                if (message.isFromLoginUser()) {
                    holder.playIcon.setImageResource(R.drawable.play_voice_login_user);
                } else {
                    holder.playIcon.setImageResource(R.drawable.play_voice_converser);
                }
                AppUtils.startAnimationDrawable(holder.playIcon);
                break;
            default:
                break;
        }

        return rootView;
    }

    /**
     * Send markers apply only to messages from the logged-in user, and a download state on either
     * side replaces them.
     */
    @Override
    public void bindSendStatus(ChatMessage chatMessage, StatusHolder holder) {
        ChatMsgVoice messageItem = (ChatMsgVoice) chatMessage.getChatMsgItem();
        boolean showLoading = false;
        boolean showFailedIcon = false;

        if (chatMessage.isFromLoginUser()) {
            showLoading = chatMessage.getStatus() == ChatMessage.STATUS_SENDING;
            showFailedIcon = chatMessage.getStatus() == ChatMessage.STATUS_FAILED;
        }

        // the download state of the voice overrides the send state
        switch (messageItem.getStatus()) {
            case DOWNLOADING:
                showLoading = true;
                showFailedIcon = false;
                break;
            case FAILED:
                showLoading = false;
                showFailedIcon = true;
                break;
            default:
                break;
        }

        AppUtils.setVisibilityIfChanged(holder.loadingBar, showLoading ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(holder.failedIcon, showFailedIcon ? View.VISIBLE : View.GONE);
        // The unread dot needs an incoming message that ChatSyncManager reports unread, with
        // neither other marker shown.
        AppUtils.setVisibilityIfChanged(holder.unreadIcon, !chatMessage.isFromLoginUser() && !messageHelper.isMessageRead(chatMessage) && !showLoading && !showFailedIcon ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled failed icon always carries the message it currently
        // shows.
        holder.failedIcon.setTag(R.id.chat_message_tag, chatMessage);
    }

    /**
     * Holds the duration text and play icon found once per inflated row, so rebinding skips
     * repeated findViewById lookups.
     */
    public static class VoiceItemHolder {
        private TextView durationText;
        private ImageView playIcon;

        VoiceItemHolder(View rootView) {
            durationText = (TextView) rootView.findViewById(R.id.duration);
            playIcon = (ImageView) rootView.findViewById(R.id.play_voice);
        }
    }
}
