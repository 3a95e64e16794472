package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSummons;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Single-row bar with a round avatar and one ellipsized line previewing a chat message. Its
 * children are built in code, not inflated from a layout.
 */
public class ChatMoreNewMessageBar extends LinearLayout {
    private TextView textView;
    private ImageView avatarView;
    private DisplayImageOptions imageOptions;

    public ChatMoreNewMessageBar(Context context) {
        this(context, null);
    }

    public ChatMoreNewMessageBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMoreNewMessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        setBackgroundResource(R.drawable.chat_more_message_bar_bg);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int padding = AppUtils.dipToPxWithMetrics(metrics, 10);
        setPadding(padding, 0, padding, 0);

        // Width fills the parent. Height comes from the same dimension ChatMoreUnreadMessageBar
        // uses, so both bars match.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.chat_more_message_bar_height)));

        avatarView = new ImageView(context);
        // 28dp square. The same pixel size feeds the rounded display options below, so the image
        // is prepared at the size it is drawn.
        int avatarSize = AppUtils.dipToPxWithMetrics(metrics, 28);
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
        addView(avatarView);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.DKGRAY);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // MATCH_PARENT width lets the text take the room left after the avatar and the 10dp
        // margin, so long previews are cut with an ellipsis at the end.
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLP.setMargins(AppUtils.dipToPxWithMetrics(metrics, 10), 0, 0, 0);
        textView.setLayoutParams(textLP);
        addView(textView);

        imageOptions = AppUtils.roundedDisplayOptions(avatarSize);
    }

    /**
     * A null message, or a type not matched below, hides the bar. Otherwise the bar shows a
     * preview text and the sender's avatar.
     */
    public void setMessage(ChatMessage input) {
        if (input == null) {
            setVisibility(GONE);
        } else {
            String content = null;
            // The first matching check wins. Each cast relies on the item type implied by the
            // check before it.
            if (input.isGroupChat()) {
                ChatMsgGroupChat msg = (ChatMsgGroupChat) input.getChatMsgItem();
                content = "[群聊]：" + msg.getChatName();
            } else if (input.isSummons()) {
                ChatMsgSummons msg = (ChatMsgSummons) input.getChatMsgItem();
                content = msg.getContent();
            } else if (input.isImage()) {
                content = "[图片]";
            } else if (input.isSecret()) {
                content = "[秘密]";
            } else if (input.isText()) {
                ChatMsgText msg = (ChatMsgText) input.getChatMsgItem();
                content = msg.getContent();
            } else if (input.isTransientImage()) {
                content = "[图片]";
            }

            if (content == null) {
                setVisibility(GONE);
            } else {
                // Emoticon codes in the preview are rendered through the helper rather than shown
                // as raw text.
                EmoticonHelper.setEmoticonText(textView, content);
                ImageLoader.getInstance().displayImage(input.getUser().getAvatar(), avatarView, imageOptions);
                setVisibility(VISIBLE);
            }
        }
    }
}
