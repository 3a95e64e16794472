/*
 * Routes chat results to per-event hook methods that subclasses override; every hook here is
 * empty. update reads the integer event code and BaseResponse from an ObserverResult, then for
 * most events unpacks getData by position or by runtime type before calling a hook. The publisher
 * and this switch must therefore agree on each payload's layout. Status code 0 marks success
 * wherever a case checks it, and LOAD_NEW_MESSAGES calls two hooks in a fixed order.
 */
package com.belvinia.mifengapp.mifeng.models.observers;

import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SendMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatDetailData;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;

import java.util.Observable;
import java.util.Observer;

public class ChatObserver implements Observer {

    /**
     * Event codes matched in update; each constant here has a case, and any code outside this set
     * passes through the switch with no hook called.
     */
    public static class Event {
        public static final int INPUTTING = 1;
        public static final int SEND_MESSAGE = 2;//发送消息
        public static final int LOAD_CHAT_PREVIEWS = 3;//刷新预览列表
        public static final int LOAD_REMARK_CHAT_PREVIEWS = 4;//修改备注后刷新预览列表
        public static final int UPDATE_PREVIEWS = 5;//通用更新聊天预览
        public static final int LOAD_CHAT_PREVIEW = 6;
        public static final int SEND_SUMMONS = 7;
        public static final int RECV_SUMMONS = 8;
        public static final int RECV_MESSAGE = 10;
        public static final int RECV_READ_STATE = 11;//收到对方读取消息
        public static final int RECV_MESSAGE_LIKED = 12;//收到消息被赞消息
        public static final int RECV_MESSAGE_LIKE_COUNT = 13;//仅更新消息赞数

        public static final int LOAD_LIKES = 104;

        public static final int RELOAD_SINGLE_CHAT_MESSAGE=1000;//重载单聊消息记录
        public static final int LOAD_GROUP_APPLICATION_CHAT_PREVIEWS=3000;

        public static final int RELOAD_GROUP_APPLICATION_MESSAGE=3001;
        public static final int DELE_MESSAGE_CHAT_PREVIEWS=3002;

        public static final int RETRACT_MESSAGE_CHAT_PREVIEWS=3003;

        public static final int LOAD_HISTORY_MESSAGES = 2000;//加载群聊历史消息
        public static final int LOAD_CHAT_DETAIL = 2001;//获取聊天详情的回调
        public static final int LOAD_NEW_MESSAGES = 2002;//加载新消息
    }

    @Override
    public void update(Observable observable, Object o) {

        // arg is cast with no type check, so callers must publish an ObserverResult: any other
        // type throws ClassCastException here, and null throws NullPointerException on getEvent.
        ObserverResult observerResult = (ObserverResult) o;
        int event = (int) observerResult.getEvent();
        BaseResponse result = observerResult.getResult();

        switch (event) {
            case Event.DELE_MESSAGE_CHAT_PREVIEWS:
                deletedChatList(result);
                break;
            case Event.RETRACT_MESSAGE_CHAT_PREVIEWS:
                retracedChatList(result);
                break;
            case Event.RELOAD_GROUP_APPLICATION_MESSAGE:
                onReloadGroupApplicationChatMessage(result);
                break;
            case Event.LOAD_HISTORY_MESSAGES:
                // The payload is an Object[] of {group id String, count int, askMore boolean}, and
                // isSuc comes only from status code 0. For example, data {"g1", 20, true} with
                // status 0 calls onLoadGroupChatHistoryMessages(true, "g1", 20, true).
                onLoadGroupChatHistoryMessages((result.getStatusCode() == 0), (String) ((Object[]) result.getData())[0], (int) ((Object[]) result.getData())[1], (boolean) ((Object[]) result.getData())[2]);
                break;
            case Event.LOAD_NEW_MESSAGES:
                // The payload is {chat id String, count int}; the preview refresh always runs
                // after the new-message hook, in that order.
                onLoadChatNewMessage((String) ((Object[]) result.getData())[0], (int) ((Object[]) result.getData())[1]);
                onUpdateChatPreviews();
                break;
            case Event.LOAD_CHAT_DETAIL:
                // The payload's concrete type picks the hook: group detail is checked first, then
                // single detail. Anything else is treated as a failure whose data is the chat id
                // String, and the status code and error message are passed along with it.
                if (result.getData() instanceof GroupChatDetailData) {
                    onLoadGroupChatDetail((GroupChatDetailData) result.getData());
                } else if (result.getData() instanceof SingleChatDetailData) {
                    onLoadSingleChatDetail((SingleChatDetailData) result.getData());
                } else
                    onLoadChatDetailFailed((String) result.getData(), result.getStatusCode(), result.getErrMsg());
                break;
            case Event.RELOAD_SINGLE_CHAT_MESSAGE:
                onReloadSingleChatMessage(result);
                break;
            case Event.LOAD_GROUP_APPLICATION_CHAT_PREVIEWS:
            // These three preview-list events share one hook and read nothing from the result.
            case Event.LOAD_CHAT_PREVIEWS:
            case Event.LOAD_REMARK_CHAT_PREVIEWS:
                onUpdateChatPreviews();
                break;
            case Event.LOAD_CHAT_PREVIEW:
                onUpdateChatPreviews();
                break;
            case Event.UPDATE_PREVIEWS:
                onUpdateChatPreviews();
                break;
            case Event.INPUTTING:
                onInputting((String) result.getData());
                break;
            case Event.SEND_SUMMONS:
                onSendSummons(result);
                break;
            case Event.SEND_MESSAGE:
                // The payload is cast before the status check, so a failed send must still carry a
                // SendMessageResult, because the error hook takes its chat id from it.
                SendMessageResult sendMessageResult = (SendMessageResult) result.getData();
                if (result.getStatusCode() == 0) {
                    onSendMessageSuc(sendMessageResult);
                } else {
                    onSendMessageError(sendMessageResult.getChatId(), result.getStatusCode(), result.getErrMsg());
                }
                break;
            case Event.RECV_MESSAGE:
                onReceivedMsg((String) result.getData());
                break;
            case Event.RECV_SUMMONS:
                // The payload is {chat id String, Integer}; the Integer is unboxed into the int
                // intervalDays parameter.
                Object[] data = (Object[]) result.getData();
                onReceivedSummons((String) data[0], (Integer) data[1]);
                break;
            case Event.RECV_READ_STATE:
                onReceivedReadState((String) result.getData());
                break;
            case Event.RECV_MESSAGE_LIKED:
                // The payload is {chat id String, message id String, Long total}; the Long is
                // unboxed into the long total parameter.
                onReceivedMessageLiked((String) ((Object[]) result.getData())[0], (String) ((Object[]) result.getData())[1], (Long) ((Object[]) result.getData())[2]);
                break;
            case Event.LOAD_LIKES:
                onLoadLikesSuc((String) result.getData());
                break;
            case Event.RECV_MESSAGE_LIKE_COUNT:
                // Reuses the data local declared in the RECV_SUMMONS case, since switch cases
                // share one scope; a null payload skips the hook here.
                data = (Object[]) result.getData();
                if (data != null)
                    onReceivedMessageLikeCount((String) data[0], (Long) data[1]);
                break;


        }
    }

    protected void onInputting(String chatId) {
    }

    protected void onSendMessageSuc(SendMessageResult result) {

    }

    protected void onSendMessageError(String chatId, int statusCode, String errMsg) {

    }

    protected void onUpdateChatPreviews() {

    }

    protected void onSendSummons(BaseResponse result) {

    }

    protected void onReceivedSummons(String chatId, int intervalDays) {

    }

    protected void onReceivedMsg(String from) {

    }

    protected void onReceivedReadState(String chatId) {

    }

    protected void onReceivedMessageLiked(String chatId, String messageId, long total) {

    }

    protected void onReceivedMessageLikeCount(String messageId, long total) {

    }

    protected void onLoadLikesSuc(String result) {

    }

    protected void onReloadSingleChatMessage(BaseResponse result) {
    }


    protected void onLoadSingleChatDetail(SingleChatDetailData result) {

    }

    protected void onLoadGroupChatDetail(GroupChatDetailData result) {

    }

    /**
     * Reached for LOAD_CHAT_DETAIL when the payload is neither detail type; chatId is the payload
     * cast to String.
     */
    protected void onLoadChatDetailFailed(String chatId, int statusCode, String errMsg) {

    }

    protected void onLoadChatNewMessage(String chatId, int count) {

    }

    protected void onLoadGroupChatHistoryMessages(boolean isSuc, String groupId, int count, boolean askMoreFlag) {
    }

    protected void onReloadGroupApplicationChatMessage(BaseResponse result) {

    }

    protected void deletedChatList(BaseResponse result) {
    }

    protected void retracedChatList(BaseResponse result) {
    }
}
