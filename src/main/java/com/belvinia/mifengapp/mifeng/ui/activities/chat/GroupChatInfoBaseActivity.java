/*
 * Abstract base for screens that show a group chat's details. onCreate resolves the chat id, reads
 * any cached chat from storage, and on the main thread draws it if present and then requests a
 * fresh load through ChatGroupHandler. Two observers are registered before that load and removed
 * in onDestroy: one toggles the progress indicator and shows an error toast, the other reloads the
 * chat and calls refreshViews when storage reports a change to this chat. Subclasses supply
 * refreshViews and may override resolveChatId.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.os.Bundle;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ChatGroupHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;
import com.belvinia.mifengapp.mifeng.models.observers.GroupChatObserver;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Page description : 群聊资料页面基类
 */
public abstract class GroupChatInfoBaseActivity extends BaseImageHandlerActivity {
    private String chatId;
    /**
     * May be null when nothing is cached for the id; it is reloaded from storage on each matching
     * change.
     */
    protected GroupChat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatGroupHandler = HandlerRegistry.getInstance().getChatGroupHandler();
        // Observers are added before loadChat is called so its start, success and error events are
        // not missed.
        chatGroupHandler.addObserver(groupChatObserver);

        appFacade.getChatStorage().registerObserver(dataObserver);

        chatId = resolveChatId();
        chat = (GroupChat) appFacade.getChatStorage().getChatById(chatId);

        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Views are drawn from cached data only when some exists; loadChat is requested
                // either way.
                if (chat != null) {
                    refreshViews();
                }
                chatGroupHandler.loadChat(chatId);
            }
        });
    }

    /**
     * A chat id in the intent's data URI, as the cid query parameter, takes priority over the
     * chatId extra; null is returned when neither is set.
     */
    protected String resolveChatId() {
        String chatId = null;
        if (getIntent().getData() != null) {
            chatId = getIntent().getData().getQueryParameter("cid");
        }
        if (chatId == null) {
            chatId = getIntent().getStringExtra("chatId");
        }

        return chatId;
    }

    @Override
    protected void onDestroy() {
        chatGroupHandler.deleteObserver(groupChatObserver);
        appFacade.getChatStorage().unregisterObserver(dataObserver);
        super.onDestroy();
    }

    private ChatGroupHandler chatGroupHandler;
    private GroupChatObserver groupChatObserver = new GroupChatObserver() {
        @Override
        protected void onLoadGroupChatStart(GroupChatResult groupChatResult) {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected void onLoadGroupChatSuccess(GroupChatResult groupChatResult) {
            setProgressBarIndeterminateVisibility(false);
        }

        // Shows the server's error message when one is given, otherwise a generic load-failed
        // message.
        @Override
        protected void onLoadGroupChatError(GroupChatResult groupChatResult) {
            setProgressBarIndeterminateVisibility(false);

            String errMsg = groupChatResult.getErrMsg();
            if (!StringUtils.isEmpty(errMsg)) {
                contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
            } else {
                contextHelper.showToast(R.string.toast_load_failed, Toast.LENGTH_SHORT);
            }
        }
    };

    private BaseStorage.DataChangeObserver dataObserver = new BaseStorage.DataChangeObserver() {
        @Override
        public void onDataChanged(BaseStorage.StorageNotifyData notifyData) {
            // chat is reloaded and the views redrawn only when the check against chatId and
            // the notified id passes.
            if (StringUtils.equals(chatId, notifyData.getId())) {
                chat = (GroupChat) appFacade.getChatStorage().getChatById(chatId);

                refreshViews();
            }
        }
    };

    /**
     * Called whenever chat has been set or reloaded, so implementations should read their data
     * from chat.
     */
    protected abstract void refreshViews();

    protected String getChatId() {
        return chatId;
    }
}
