/*
 * Sets up the single-chat info screen for a friend on the shared secret-chat layout. refreshViews
 * first looks up its views, lets the parent refresh, then hides the secret image, the secret
 * layout, the "from" text and the block-all checkbox, and appends a hidden history-chat row to the
 * add layout. Blocking all goes through the block helper with the checkbox's current state, and
 * the checkbox flips only when onBlockTypeChanged reports TYPE_ALL.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.HistoryChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 单聊（好友）信息
 */
public class FriendChatInfoActivity extends AbsSingleChatInfoActivity {
    private ImageView secretImage;
    private TextView fromText;
    private RelativeLayout secretLayout;
    private LinearLayout addLayout;
    private DiscoverItemView historyChatItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secret_single_chat_info;
    }

    private ChatInfoItemCheckBox blockAllCheckBox;


    @Override
    protected void refreshViews() {
        // The fields are looked up before the parent refresh and the rest of this method use them.
        initViews();
        super.refreshViews();
        fromText.setText(getText(R.string.from_message_friend));
        secretImage.setVisibility(View.GONE);
        secretLayout.setVisibility(View.GONE);

        // Converts a 48dp row height to pixels; for example, a density of 2.0 gives 96 px.
        int height = AppUtils.dipToPxWithMetrics(displayMetrics, 48.0f);
        LinearLayout.LayoutParams historyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        historyChatItem = (DiscoverItemView) LayoutInflater.from(this).inflate(R.layout.discover_list_item, null);
        historyChatItem.setText(getString(R.string.history_chat));
        historyChatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens history for the conversation partner, tagged "FROM_CHAT".
                HistoryChatListActivity.start(FriendChatInfoActivity.this, chat.getConverserId(), "FROM_CHAT");
            }
        });


        // Both views are hidden, but the history row is still added to the layout below.
        fromText.setVisibility(View.GONE);
        historyChatItem.setVisibility(View.GONE);

        addLayout.addView(historyChatItem, historyParams);
    }

    private void initViews() {
        fromText = (TextView) findViewById(R.id.from);
        secretImage = (ImageView) findViewById(R.id.secret_image);
        blockAllCheckBox = (ChatInfoItemCheckBox) findViewById(R.id.block_all);

        secretLayout = (RelativeLayout) findViewById(R.id.secret_layout);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);

        // The block-all checkbox is hidden on this screen.
        blockAllCheckBox.setVisibility(View.GONE);
    }


    @Override
    protected void onBlockTypeChanged(BlockType type) {
        super.onBlockTypeChanged(type);
        if (type == BlockType.TYPE_ALL) {
            // The checkbox is flipped when TYPE_ALL changes, instead of being set from a stored
            // value.
            blockAllCheckBox.setChecked(!blockAllCheckBox.isChecked());
        }
    }

    public void clickOnSecret(View view) {

    }

    public void clickOnBlockAll(View view) {
        // Sends the checkbox's current state for TYPE_ALL; the checkbox itself changes only in
        // onBlockTypeChanged.
        getBlockHelper().startSetBlockType(this.chat.getChatId(), BlockType.TYPE_ALL, blockAllCheckBox.isChecked());
    }
}
