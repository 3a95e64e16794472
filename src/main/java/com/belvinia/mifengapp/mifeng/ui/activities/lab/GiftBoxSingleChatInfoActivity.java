/*
 * Chat-info screen for a gift-box chat. After the base setup it binds its views, puts the
 * block-other item into line-match mode, and fills the header and description from the chat, which
 * must be a GiftBoxChat. A click handler starts the anonymous-letter share flow with the screen's
 * display metrics and event bus.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GiftBoxChat;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.AbsSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.wxapi.WXEntryActivity;

public class GiftBoxSingleChatInfoActivity extends AbsSingleChatInfoActivity {

    private TextView fromText;
    private ChatInfoItemCheckBox blockOtherCheckBox;
    private ImageView secretImage;
    private TextView secretContentText;
    private ChatInfoItemCheckBox blockAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound here before any of the calls below touch them.
        initViews();
        blockOtherCheckBox.setLineMatch(true);
        // The inherited chat is cast without a check, so a chat of any other type fails here with
        // a ClassCastException.
        GiftBoxChat singleChat = (GiftBoxChat) chat;
        fromText.setText(R.string.from_message_gift_box_secret);
        secretContentText.setText(singleChat.getGiftBoxDescription());

    }

    private void initViews() {
        fromText = (TextView) findViewById(R.id.from);
        blockOtherCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
        secretImage = (ImageView) findViewById(R.id.secret_image);
        secretContentText = (TextView) findViewById(R.id.secret_content);
        blockAllCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_all);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gift_box_chat_info;
    }

    public void clickOnStartFromAnonymousLetter(View view){
        // Public with one View argument, the shape a layout onClick attribute calls; the argument
        // is unused.
        WXEntryActivity.sendAnonymousLetterAfterShare(this, getResources().getDisplayMetrics(), eventBus);
    }

    public void clickOnSecret(View view){
    }
}
