/*
 * Chat-info screen for a single chat that hands its layout to the base class, switches the
 * block-other item into line-match mode, and opens the friend impression screen from a click
 * handler.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.AbsSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;

public class FriendImpressionSingleChatInfoActivity extends AbsSingleChatInfoActivity {

    private ChatInfoItemCheckBox blockOtherCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup runs only after super.onCreate; if the view is absent from the content view,
        // findViewById returns null and the next call throws.
        blockOtherCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
        blockOtherCheckBox.setLineMatch(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_friend_impression_single_chat_info;
    }

    public void clickOnStartFromFriendImpression(View view){
        FriendImpressionActivity.start(this);
    }
}
