package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.BlockType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.tasks.SetBlockTypeTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemCheckBox;
import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Info screens of single chats, opened by ChatInfoLauncher with the "chatId" extra. The subclass
 * gives the layout; the chat is read from storage, drawn by refreshViews and redrawn whenever
 * storage reports a change to it. A layout may hold the block_other switch, which blocks the
 * converser.
 */
public abstract class AbsSingleChatInfoActivity extends BaseMimiActivity {
    protected SingleChatBase chat;
    private String chatId;
    private SetBlockTypeTask blockTask;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        chatId = getIntent().getStringExtra("chatId");
        chat = (SingleChatBase) appFacade.getChatStorage().getChatById(chatId);
        if (chat == null) {
            finish();
            return;
        }
        refreshViews();
        appFacade.getChatStorage().registerObserver(storageObserver);
    }

    @Override
    protected void onDestroy() {
        appFacade.getChatStorage().unregisterObserver(storageObserver);
        super.onDestroy();
    }

    /**
     * Title from the remark, else the converser's name; the block_other switch, where the layout
     * has one, from the chat's block flag.
     */
    protected void refreshViews() {
        setTitle(StringUtils.isNotEmpty(chat.getRemark()) ? chat.getRemark() : chat.getConverserName());
        ChatInfoItemCheckBox blockOther = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
        if (blockOther != null) {
            blockOther.setChecked(chat.isBlockedByLoginUser());
        }
    }

    /**
     * Called when a block request of this type failed, after its error toast: the switch the user
     * turned shows the wrong state again.
     */
    protected void onBlockTypeChanged(BlockType type) {
        if (type == BlockType.TYPE_OTHER) {
            ChatInfoItemCheckBox blockOther = (ChatInfoItemCheckBox) findViewById(R.id.block_other);
            if (blockOther != null) {
                blockOther.setChecked(!blockOther.isChecked());
            }
        }
    }

    /**
     * The toggle handler of the block_other switch.
     */
    public void clickOnBlockOther(View view) {
        getBlockHelper().startSetBlockType(chat.getChatId(), BlockType.TYPE_OTHER,
                ((ChatInfoItemCheckBox) findViewById(R.id.block_other)).isChecked());
    }

    /**
     * Stores the chat as it is now; storage then reports the change and the views are redrawn.
     */
    protected void saveChat() {
        appFacade.getChatStorage().updateChat(chat);
    }

    protected SetBlockTypeTask getBlockHelper() {
        if (blockTask == null) {
            blockTask = new SetBlockTypeTask(this) {
                @Override
                protected void onDataReceived(JsonNode data, JsonNode rawData) {
                    // The chat keeps the state the server accepted, so the switch shows it when
                    // the screen opens again.
                    if (blockType == BlockType.TYPE_OTHER) {
                        chat.setBlockedByLoginUser(blocked);
                        saveChat();
                    } else if (chat instanceof GroupSingleChat) {
                        ((GroupSingleChat) chat).setAllBlocked(blocked);
                        saveChat();
                    }
                }

                @Override
                protected void onOwnException(Exception e) {
                    super.onOwnException(e);
                    onBlockTypeChanged(blockType);
                }

                @Override
                protected void onClientError(int errorType, int errorCode, String errorMsg) {
                    super.onClientError(errorType, errorCode, errorMsg);
                    onBlockTypeChanged(blockType);
                }
            };
        }
        return blockTask;
    }

    private BaseStorage.DataChangeObserver storageObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData data) {
            if (StringUtils.equals(chatId, data.getId())) {
                SingleChatBase stored = (SingleChatBase) appFacade.getChatStorage().getChatById(chatId);
                if (stored != null) {
                    chat = stored;
                    refreshViews();
                }
            }
        }
    };
}
