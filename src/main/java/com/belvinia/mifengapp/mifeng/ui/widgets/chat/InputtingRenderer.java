/*
 * Renders the typing-indicator row, starting a frame animation on its image each time the row is
 * bound, and hides the send-status views that other chat items show.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 渲染正在输入提示
 */

public class InputtingRenderer extends BaseChatItemRenderer {

    public InputtingRenderer(Context context, DisplayMetrics metrics) {
        super(context, metrics);
    }

    @Override
    public View createItemView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof InputtingHolder)) {
            convertView = inflater.inflate(R.layout.chat_item_inputting, parent, false);
            convertView.setTag(R.id.holder_tag, new InputtingHolder(convertView));
        }
        InputtingHolder holder = (InputtingHolder) convertView.getTag(R.id.holder_tag);
        
        // The background is reassigned on every bind and then started; the cast below requires the
        // inputting drawable to be an AnimationDrawable.
        holder.inputting.setBackgroundResource(R.drawable.inputting);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.inputting.getBackground();
        animationDrawable.start();
        return convertView;
    }

    @Override
    public void bindSendStatus(ChatMessage chatMessage, StatusHolder holder) {
        // Whatever the message's state, both the loading bar and the failure icon stay hidden for
        // this row.
        AppUtils.setVisibility(holder.loadingBar, View.GONE);
        AppUtils.setVisibility(holder.failedIcon, View.GONE);
    }

    private class InputtingHolder {
        private ImageView inputting;

        InputtingHolder(View v) {
            inputting = (ImageView) v.findViewById(R.id.inputting);
        }
    }
}
