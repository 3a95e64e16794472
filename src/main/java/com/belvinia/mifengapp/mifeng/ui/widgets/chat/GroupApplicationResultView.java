/*
 * Renders the system message that reports the result of a group-join application. A non-owner
 * whose application was approved gets a fixed link text appended, and that text becomes a
 * clickable span that hands the group chat id to an optional ContentClickListener. The owner, and
 * any other status, see only the message content.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupApplicationResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupApplicationResultView extends SystemMessageRenderer {

    private ContentClickListener listener;

    public GroupApplicationResultView(Context context) {
        super(context);
    }

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ChatMessage chatMessage, final SystemMessageHolder holder) {
        // The chat is looked up by the message's chat id and cast to GroupApplicationChat, so this
        // renderer assumes it is only used for such chats.
        GroupApplicationChat chat = (GroupApplicationChat) appFacade.getChatStorage().getChatById(chatMessage.getChatId());
        ChatMsgGroupApplicationResult msgGroupJoinResult = (ChatMsgGroupApplicationResult) chatMessage.getChatMsgItem();
        String linkText = "进入群聊";

        // Owner: content only. Non-owner: content plus a space and the link text when the status
        // is APPROVED, otherwise content only.
        String text = chat.isGroupOwner() ? msgGroupJoinResult.getContent() : msgGroupJoinResult.getStatus() == AppConfigModule.GroupChatApplicationStatus.APPROVED ?
                msgGroupJoinResult.getContent() + " " + linkText : msgGroupJoinResult.getContent();
        SpannableStringBuilder buffer = new SpannableStringBuilder(text);

        ResultLinkSpan[] spans = buffer.getSpans(0, buffer.length(), ResultLinkSpan.class);
        for (ResultLinkSpan span : spans) {
            buffer.removeSpan(span);
        }

        // Every occurrence of the link text gets a span, including any inside the content itself,
        // not just the appended one.
        Matcher matcher = Pattern.compile(linkText, Pattern.CASE_INSENSITIVE).matcher(buffer);
        while (matcher.find()) {
            buffer.setSpan(new ResultLinkSpan(matcher.group(), chat.getGroupChatId()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.contentView.setText(buffer);
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class ResultLinkSpan extends ClickableSpan {

        private String text;
        private String groupChatId;

        public ResultLinkSpan(String text, String groupChatId) {
            this.text = text;
            this.groupChatId = groupChatId;
        }

        /**
         * Without a listener the tap does nothing. Before notifying, the widget gets a click flag
         * under linkify_text_click and the group chat id as its plain tag, so the listener can
         * read the target from the view.
         */
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                widget.setTag(R.id.linkify_text_click, true);
                widget.setTag(groupChatId);

                listener.onContentClick(widget, text);
                widget.clearFocus();
            }
        }

        /**
         * Fixed green link color with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.argb(255, 60, 180, 150));
            ds.setUnderlineText(false);
        }
    }
}
