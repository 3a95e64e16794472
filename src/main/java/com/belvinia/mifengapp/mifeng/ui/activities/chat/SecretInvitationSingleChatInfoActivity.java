/*
 * Single-chat info screen for secret invitation chats: it hands its own layout to the base
 * activity through getLayoutResId and, after the base onCreate, binds the block-other checkbox and
 * sets its line match to true.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;

public class SecretInvitationSingleChatInfoActivity extends AbsSingleChatInfoActivity {

    private ChatInfoItemCheckBox blockOtherCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        blockOtherCheckBox.setLineMatch(true);
    }

    private void initViews() {
        blockOtherCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secret_invitation_single_chat_info;
    }
}
