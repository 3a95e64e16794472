package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.AbsSingleChatInfoActivity;

/**
 * Chat info screen for anonymous-letter chats: the title and the block-other switch of the base.
 */
public class AnonymousLetterSingleChatInfoActivity extends AbsSingleChatInfoActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_anonymous_letter_single_chat_info;
    }
}
