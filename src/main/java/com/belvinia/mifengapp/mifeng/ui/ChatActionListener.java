/*
 * Callback for a chat being clicked or having its checked state toggled, by chat id.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface ChatActionListener {

    void onChatClicked(String chatId);

    void onChatChecked(String chatId, boolean checked);
}
