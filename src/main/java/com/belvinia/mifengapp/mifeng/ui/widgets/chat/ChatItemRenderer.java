package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;

/**
 * 渲染聊天记录条目
 */
public interface ChatItemRenderer {

    /**
     * 返回一个单独聊天记录显示的View
     *
     * @param chatMessage 用于渲染View显示的聊天记录
     * @param convertView 复用的View，可能为null
     * @param parent      传递给渲染子类，子类不要使用该参数，只用于调用
     *                    {@link android.view.LayoutInflater#inflate(int, ViewGroup, boolean)}时提供LayoutParams的<code>ViewGroup</code>
     * @return 用于聊天记录显示物件
     */
    View getView(ChatMessage chatMessage, View convertView, ViewGroup parent);

}
