package com.belvinia.mifengapp.mifeng.services2;

import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.models.entities.chat.AnonymousLetterSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgBibi;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgEmoticon;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgImgBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSecret;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendImpressionSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendRegSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SendMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatDetailData;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatMessageResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushNotification;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushType;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NotificationCountHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.models.observers.ChatObserver;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserBase;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserFactory;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatParserBase;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatParserFactory;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.models.storages.chat.ChatSessionStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.GroupApplicationChatMessageResp;
import com.belvinia.mifengapp.mifeng.network.domain.LoadDetailResp;
import com.belvinia.mifengapp.mifeng.network.domain.LoadHistoryMessagesResp;
import com.belvinia.mifengapp.mifeng.network.domain.LoadNewMessagesResp;
import com.belvinia.mifengapp.mifeng.network.domain.MessageStatusResp;
import com.belvinia.mifengapp.mifeng.network.domain.NewLikeCountResp;
import com.belvinia.mifengapp.mifeng.network.domain.PreviewResp;
import com.belvinia.mifengapp.mifeng.network.domain.PreviewsResp;
import com.belvinia.mifengapp.mifeng.network.domain.RetractedResp;
import com.belvinia.mifengapp.mifeng.network.domain.SendMessageResp;
import com.belvinia.mifengapp.mifeng.network.domain.SendSummonsResp;
import com.belvinia.mifengapp.mifeng.network.domain.SingleChatMsgResp;
import com.belvinia.mifengapp.mifeng.push.ClickedReport;
import com.belvinia.mifengapp.mifeng.push.PushReportManager;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileChatPreview;
import com.belvinia.mifengapp.servermodels.MobileChatTextMessage;
import com.belvinia.mifengapp.servermodels.MobileChatUserMessage;
import com.belvinia.mifengapp.servermodels.MobileGroupApplicationAggregatePreview;
import com.belvinia.mifengapp.servermodels.MobileGroupApplicationChat;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.belvinia.mifengapp.servermodels.MobileGroupSingleChat;
import com.belvinia.mifengapp.servermodels.MobileKnockAggregatePreview;
import com.belvinia.mifengapp.servermodels.MobilePreview;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSysNotificationPreview;
import com.qualeto.android.soundtouch.VoicePaths;
import com.qualeto.android.soundtouch.WavToAmrConverter;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSyncManager extends BasePresenter {
    private static final Logger logger = LoggerFactory.getLogger(ChatSyncManager.class);
    private PreferencesHelper preferencesHelper2;
    private NotificationCountHelper notificationCountHelper;
    private UserService userService;
    private boolean appInForeground = true;
    private String currentChatId = null;
    private MobileChatMessageParserFactory messageParserFactory;
    private MobileChatParserFactory chatParserFactory;
    public static boolean syncEnabled = true;
    public long lastUnreadCountTime = 0;
    public int cachedUnreadCount = 0;
    long lastChatDetailTime;
    long lastPersistTime = 0;
    public ChatSyncManager() {
        String[] cmds = {
                "chat/previews",
                "chat/remark-previews",
                "chat/preview",
                "chat/inputting",
                "chat/summons",
                "chat/message",
                "chat/message/like",
                "chat/message/unlike",
                "chat/message/new_like_count",
                "chat/messages/status",
                "status",
                "chat/new-messages",
                "chat/delete-messages",
                "chat/message/retract",
                "chat/history-messages",
                "chat/history-previews",
                "chat/history-previews/scopedUser",
                "chat/detail",
                "chat/messages",
                "chat/group/application/previews",
        };

        for (String cmd : cmds) {
            ApiClient.register(cmd, this);
        }

        preferencesHelper2 = AppFacade.instance().getPreferencesHelper();
        notificationCountHelper = AppFacade.instance().getNotificationCountHelper();
        userService = AppFacade.instance().getUserService();

        messageParserFactory = new MobileChatMessageParserFactory();
        chatParserFactory = new MobileChatParserFactory();
    }

    public void postChatListRefresh() {
        notifyObserversWith(new ObserverResult(ChatObserver.Event.UPDATE_PREVIEWS, null));
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        String cmd = request.getCmd();
        if ("chat/previews".equals(cmd)) {
            handlePreviews(request, response);
        } else if ("chat/remark-previews".equals(cmd)) {
            handleRemarkPreviews(request, response);
        } else if ("chat/history-previews".equals(cmd) ||
                "chat/history-previews/scopedUser".equals(cmd)) {
            handleHistoryPreviews(request, response);
        } else if ("chat/preview".equals(cmd)) {
            handlePushPreview(request, response);
        } else if ("chat/summons".equals(cmd)) {
            handleSummonsResult(request, response);
        } else if ("chat/message".equals(cmd)) {
            handleSendResult(request, response);
        } else if ("chat/messages".equals(cmd)) {
            if (request.getRequestId().equals("loadSingleChatMessage")) {
                handleSingleChatMessages(request, response);
            } else if (request.getRequestId().equals("loadGroupApplicationChatMessage")) {
                handleGroupApplicationMessages(request, response);
            }
        } else if ("chat/message/new_like_count".equals(cmd)) {
            handleNewLikeCount(request, response);
        } else if ("chat/messages/status".equals(cmd)) {
            handleMessageStatus(request, response);
        } else if ("status".equals(cmd)) {
            handleAppStatus(request, response);
        } else if ("chat/new-messages".equals(cmd)) {
            handleNewMessages(request, response);
        } else if ("chat/history-messages".equals(cmd)) {
            handleHistoryMessages(request, response);
        } else if ("chat/detail".equals(cmd)) {
            handleChatDetail(request, response);
        } else if ("chat/group/application/previews".equals(cmd)) {
            handleGroupApplicationPreviews(request, response);
        } else if ("chat/delete-messages".equals(cmd)) {
            handleDeleteResult(request, response);
        } else if ("chat/message/retract".equals(cmd)) {
            handleRetractResult(request, response);
        }

        boolean unauthorized = NeedAuthenticatorActivity.launchIfValidationNeeded(context, response.getStatusCode());
        if (unauthorized) {
            return;
        }
    }

    private void downloadVoiceMessages(String chatId, List<ChatMessage> chatMsgList) {
        if (!AppUtils.isNullOrEmpty(chatMsgList)) {
            for (ChatMessage chatMessage : chatMsgList) {
                if (chatMessage.getType() == 9) {
                    ChatMsgVoice voiceMsg = (ChatMsgVoice)chatMessage.getChatMsgItem();
                    String localFileName = AppUtils.toHashKey(voiceMsg.getVoiceUrl());
                    voiceMsg.setLocalPath(localFileName);
                    autoDownloadVoice(chatMessage);
                }
            }
        }
    }

    private void renameVoiceFile(ChatMessage newMsg, ChatMessage oldMsg) {
        ChatMsgVoice oldVoiceMsg = (ChatMsgVoice)oldMsg.getChatMsgItem();
        ChatMsgVoice newVoiceMsg = (ChatMsgVoice)newMsg.getChatMsgItem();
        String localFileName = AppUtils.toHashKey(newVoiceMsg.getVoiceUrl());
        newVoiceMsg.setLocalPath(localFileName);
        String voiceDir =  VoicePaths.getVoiceDirectory();
        FileHelper.rename(voiceDir + oldVoiceMsg.getLocalPath(),
                voiceDir + newVoiceMsg.getLocalPath());
    }

    private void autoDownloadVoice(ChatMessage newMsg) {
        String netName = AppUtils.getActiveNetworkName(context);
        if ("wifi".equalsIgnoreCase(netName)) {
            VoicePlayer.getInstance().playVoice(newMsg, false);
        }
    }

    private List<ChatMessage> parseMessages(List<MobileChatMessage> mobileChatMsgList, MobileChat chat) {
        return parseMessages(mobileChatMsgList, chat == null ? "" : chat.getChatId());
    }

    private List<ChatMessage> parseMessages(List<MobileChatMessage> mobileChatMsgList, String chatId) {
        List<ChatMessage> chatMsgList = new ArrayList<ChatMessage>();
        if (!AppUtils.isNullOrEmpty(mobileChatMsgList) && chatId != null) {
            for (MobileChatMessage mobileChatMsg : mobileChatMsgList) {
                MobileChatMessageParserBase parser = messageParserFactory.getParser(mobileChatMsg);
                if (parser != null) {
                    ChatMessage chatMessage = parser.parse(mobileChatMsg, chatId);
                    chatMsgList.add(chatMessage);
                }
            }
        }
        return chatMsgList;
    }

    private ChatMessage parseMessage(MobileChatMessage mobileChatMsg, MobileChat chat) {
        return parseMessage(mobileChatMsg, chat == null ? "" : chat.getChatId());
    }

    private ChatMessage parseMessage(MobileChatMessage mobileChatMsg, String chatId) {
        MobileChatMessageParserBase parser = messageParserFactory.getParser(mobileChatMsg);
        if (parser != null) {
            ChatMessage chatMessage = parser.parse(mobileChatMsg, chatId);
            return chatMessage;
        }
        return null;
    }

    private void handleSingleChatMessages(ApiRequest request, JsonResponse response) {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>)request.getBody();
        int event = (Integer)body.get("event");

        if (response.getStatusCode() == 0) {
            try {
                SingleChatMsgResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(),
                        SingleChatMsgResp.class);

                String chatId = null;
                if (resp.getChat() != null) {
                    chatId = resp.getChat().getChatId();
                    updateChatFromDetail(resp.getChat(), resp.getLoginUser(), null, false);
                }
                List<ChatMessage> singleChatMsgList = parseMessages(resp.getMessages(), resp.getChat());
                saveMessages(chatId, singleChatMsgList, false, false);
                if (chatId != null && !AppUtils.isNullOrEmpty(singleChatMsgList)) {
                    appFacade.getChatSessionStorage().updateChatSessionLastUpdateTime(chatId,
                            singleChatMsgList.get(singleChatMsgList.size() - 1).getTime(), true);
                }

                SingleChatMessageResult result = new SingleChatMessageResult();
                result.setSupportChat(resp.isSupportChat());
                result.setAnonymousUser(ScopedUser.parseScopedUser(resp.getAnonymousUser()));
                result.setAvatarId(resp.getAvatarId());
                result.setLoginUser(ScopedUser.parseScopedUser(resp.getLoginUser()));
                result.setMessages(singleChatMsgList);
                result.setSystemAlert(resp.getSystemAlert());
                result.setKnockNotice(resp.getKnockNotice());

                if (resp.getChat() != null) {
                    MobileChatParserBase chatParser = chatParserFactory.getParser(resp.getChat());
                    ChatBase singleChat = chatParser.parseItem(resp.getChat());

                    result.setChat(singleChat);
                }

                notifyObserversWith(new ObserverResult(event,
                        new BaseResponse(response.getStatusCode(), null, result)));
            } catch (Exception e) {
                logger.error(AppUtils.getStackTraceString(e));
                notifyObserversWith(new ObserverResult(event,
                        new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, null, null)));
            }
        } else {
            notifyObserversWith(new ObserverResult(event, new BaseResponse(response.getStatusCode(),
                    response.getErrMsg(), null)));
        }
    }

    private void handleGroupApplicationMessages(ApiRequest request, JsonResponse response) {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>)request.getBody();
        int event = (Integer)body.get("event");

        if (response.getStatusCode() == 0) {
            try {
                GroupApplicationChatMessageResp resp = appFacade.getJacksonMapper().fromJson(response.getJsonData().toString(),
                        GroupApplicationChatMessageResp.class);
                if (resp.getValidationQuestion() != null) {
                    GroupChatMessageResult result = new GroupChatMessageResult();
                    result.setValidationQuestion(resp.getValidationQuestion());
                    result.setSupportChat(resp.isSupportChat());
                    result.setAnonymousUser(ScopedUser.parseScopedUser(resp.getAnonymousUser()));
                    result.setLoginUser(ScopedUser.parseScopedUser(resp.getLoginUser()));
                    notifyObserversWith(new ObserverResult(event,
                            new BaseResponse(response.getStatusCode(), null, result)));
                } else {
                    List<ChatMessage> singleChatMsgList = new ArrayList<>();
                    if (!AppUtils.isNullOrEmpty(resp.getMessages())) {
                        singleChatMsgList = parseMessages(resp.getMessages(), resp.getChat());
                    }

                    String chatId = null;
                    if (resp.getChat() != null) {
                        chatId = resp.getChat().getChatId();
                        updateChatFromDetail(resp.getChat(), resp.getLoginUser(), null, false);
                    }

                    downloadVoiceMessages(chatId, singleChatMsgList);
                    if (chatId != null && !AppUtils.isNullOrEmpty(singleChatMsgList)) {
                        appFacade.getChatSessionStorage().updateChatSessionLastUpdateTime(chatId,
                                singleChatMsgList.get(singleChatMsgList.size() - 1).getTime(), true);
                    }

                    SingleChatMessageResult result = new SingleChatMessageResult();
                    result.setSupportChat(resp.isSupportChat());
                    result.setLoginUser(ScopedUser.parseScopedUser(resp.getLoginUser()));
                    result.setMessages(singleChatMsgList);

                    if (resp.getChat() != null) {
                        MobileChatParserBase chatParser = chatParserFactory.getParser(resp.getChat());
                        ChatBase singleChat = chatParser.parseItem(resp.getChat());

                        result.setChat(singleChat);
                    }

                    notifyObserversWith(new ObserverResult(event,
                            new BaseResponse(response.getStatusCode(), null, result)));
                }
            } catch (Exception e) {
                logger.error(AppUtils.getStackTraceString(e));
                notifyObserversWith(new ObserverResult(event,
                        new BaseResponse(JsonResponse.STATUS_PARSE_ERROR, null, null)));
            }
        } else {
            notifyObserversWith(new ObserverResult(event, new BaseResponse(response.getStatusCode(),
                    response.getErrMsg())));
        }
    }

    private void handleSendResult(ApiRequest req, JsonResponse resp) {
        @SuppressWarnings("unchecked")
        Map<String, Object> reqBody = (Map<String, Object>)req.getBody();
        ChatMessage msg = (ChatMessage) reqBody.get("chatMessage");
        BaseResponse result = new BaseResponse(resp.getStatusCode(), resp.getErrMsg());

        boolean success = resp.getStatusCode() == 0;
        msg.setStatus(success ? 0 : 2);

        Log.e("handleSend",resp.getStatusCode()+"    "+msg.getStatus());
        try {
            SendMessageResp sendMsgResp = jacksonMapper.fromJson(resp.getJsonData().toString(),
                    SendMessageResp.class);
            MobileChatUserMessage mMsg = sendMsgResp.getMessage();
            List<MobileChatUserMessage> mMsgList = sendMsgResp.getMessages();

            if (req.getParams().containsKey("picture")
                    && req.getMethod() != ApiRequest.HttpMethod.GIF_POST) {
                org.apache.commons.io.FileUtils
                        .deleteQuietly((File) req.getParams().get("picture"));
            }

            if (mMsg != null) {
                String chatId = msg.getChatId();
                ChatMessage userMsg = parseMessage(mMsg, chatId);
                if (userMsg.isVoice()) {
                    renameVoiceFile(userMsg, msg);
                }
                msg.update(userMsg);
                msg.setStatus(0);
                appFacade.getChatMessageStorage().updateChatMessage(msg);
            } else if (mMsgList != null){
                List<MobileChatMessage> userMsgList = new ArrayList<MobileChatMessage>();
                userMsgList.addAll(mMsgList);
                List<ChatMessage> chatMsgList = parseMessages(userMsgList, msg.getChatId());
                if (chatMsgList != null) {
                    for (ChatMessage chatMsg : chatMsgList) {
                        msg.update(chatMsg);
                        chatMsg.setStatus(0);
                        appFacade.getChatMessageStorage().updateChatMessage(msg);
                    }
                }
            }
            if(mMsg instanceof MobileChatTextMessage){
                EmoticonHelper.recordRecentEmoticons(((MobileChatTextMessage)mMsg).getContent());
            }
            appFacade.getChatMessageStorage().moveToLastPos(msg.getChatId(), msg);

            SendMessageResult sendResult = new SendMessageResult(msg.getChatId());
            result.setData(sendResult);
        } catch (Exception e) {
            msg.setStatus(2);
            SendMessageResult sendResult = new SendMessageResult(msg.getChatId());
            result.setData(sendResult);
        }

        notifyObserversWith(new ObserverResult(ChatObserver.Event.SEND_MESSAGE, result));
        String chatId = msg.getChatId();

        if (chatId != null && !success) {
            if (appFacade.getChatSessionStorage().getChatSessionById(chatId) == null) {
                return;
            }
            ChatBase chatBase = appFacade.getChatStorage().getChatById(chatId);
            Intent intent = null;
            if (chatBase instanceof SingleChatBase) {
                intent = SingleChatActivity.createIntent(context, (SingleChatBase)chatBase, false, true);
            } else if (chatBase instanceof GroupChat) {
                intent = GroupChatActivity.createIntent(context, chatId);
            } else if (chatBase instanceof GroupApplicationChat) {
                intent = GroupApplicationChatActivity.createIntent(context, (GroupApplicationChat)chatBase, true);
            }
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int notificationId = (int) System.currentTimeMillis();
            intent.putExtra("notificationId", notificationId);
            if (MainApplication.isActive()) {
                notificationHelper.notifyCommon(context, intent, context.getString(R.string.message_send_failed_notification_message), 409);
            } else {
                if (!isCurrentChat(chatId)) {
                    notificationHelper.notifyCommon(context, intent, context.getString(R.string.message_send_failed_notification_message), 409);
                }
            }
        }
    }

    private void handleSummonsResult(ApiRequest req, JsonResponse resp) {
        @SuppressWarnings("unchecked")
        Map<String, Object> reqBody = (Map<String, Object>)req.getBody();
        String chatId = (String) reqBody.get("chatId");

        BaseResponse result = new BaseResponse(resp.getStatusCode(), resp.getErrMsg());

        if (resp.getStatusCode() == 0) {
            try {
                SendSummonsResp sendSummonsResp = jacksonMapper.fromJson(resp.getJsonData().toString(),
                        SendSummonsResp.class);

                MobileChatMessage mMsg = sendSummonsResp.getMessage();
                ChatMessage msg = parseMessage(mMsg, chatId);

                List<ChatMessage> chatMsgList = appFacade.getChatMessageStorage().getChatMessagesByChatId(chatId);
                chatMsgList.add(msg);
                appFacade.getChatMessageStorage().updateChatMessage(msg);
                appFacade.getChatMessageStorage().moveToLastPos(msg.getChatId(), msg);

                result.setData(msg);
            } catch (JsonParseException e) {
                logger.error("parse data err");
            }
        }

        notifyObserversWith(new ObserverResult(ChatObserver.Event.SEND_SUMMONS, result));
    }

    private void handlePushPreview(ApiRequest req, JsonResponse resp) {
        @SuppressWarnings("unchecked")
        Map<String, Object> reqBody = (Map<String, Object>)req.getBody();

        PushNotification notification = (PushNotification) reqBody.get("pushNotification");
        String chatId = (String) reqBody.get("chatId");
        PushType pushType = (PushType) reqBody.get("pushType");

        boolean success = resp.getStatusCode() == 0;
        if (success) {
            try {
                String chatData = resp.getJsonData().toString();
                PreviewResp previewResp = jacksonMapper.fromJson(chatData,
                        PreviewResp.class);
                MobileChatPreview mPreview = previewResp.getPreview();

                updateSessionFromPreview(chatId, mPreview, pushType);
                saveLatestMessages(mPreview);
                if (!isNotifyEnabled(mPreview.getChat())) {
                    TypeReference<Set<String>> type = new TypeReference<Set<String>>(){};
                    Set<String> cachedGroupChatNotification =
                            preferencesHelper2.getPrivate(type, "group_chat_notification", null);
                    if (cachedGroupChatNotification == null) {
                        cachedGroupChatNotification = new HashSet<String>();
                    }
                    cachedGroupChatNotification.add(mPreview.getChat().getChatId());
                    preferencesHelper2.savePrivate(cachedGroupChatNotification, "group_chat_notification");
                }
                postChatListRefresh();
            } catch (JsonParseException e) {
                logger.error("parse data err");
            }
        }

        if (notification != null) {
            notificationCountHelper.checkAndUpdateNotification(
                    notification.getPushType().name(), notification.getChatId(), notification.getNotificationId());
            notificationHelper.notifyChatOnBackground(context,
                    notification.getNotifyIntent(), notification.getMessage(),
                    notification.getNotificationId(), notification.getChatId());
        } else if (success) {
            notificationHelper.notifyChatOnForeground(context, chatId);
        }

        persistUnreadCount();
    }

    private void handlePreviews(ApiRequest req, JsonResponse resp) {
        @SuppressWarnings("unchecked")
        Map<String, Object> reqBody = (Map<String, Object>)req.getBody();
        boolean loadChatFromPush = (Boolean)reqBody.get("loadChatFromPush");

        boolean success = resp.getStatusCode() == 0;
        List<MobilePreview> chatList = null;
        if (success) {
            try {
                String chatData = resp.getJsonData().toString();
                PreviewsResp previewsResp = jacksonMapper.fromJson(chatData,
                        PreviewsResp.class);
                chatList = previewsResp.getPreviews();
                long serverTime = previewsResp.getT();
                ServerClock.getInstance().setServerTime(serverTime);
            } catch (Exception e) {
                logger.error(e.toString(), e);
                e.printStackTrace();
            }
        }

        if (loadChatFromPush) {
            PushNotification notification = (PushNotification) reqBody.get("pushNotification");
            String chatId = (String) reqBody.get("chatId");

            if (chatList != null) {
                if (saveSessionsFromPreviews(ChatSession.PageFlags.CHAT, chatList)) {
                    if (notification == null) {
                        notificationHelper.notifyChatOnForeground(context, chatId);
                    }
                }
            }

            if (notification != null) {
                notificationCountHelper.checkAndUpdateNotification(
                        notification.getPushType().name(), notification.getChatId(), notification.getNotificationId());
                notificationHelper.notifyChatOnBackground(context,
                        notification.getNotifyIntent(), notification.getMessage(),
                        notification.getNotificationId(), notification.getChatId());
            }
        } else {
            if (success) {
                if (chatList != null) {
                    saveSessionsFromPreviews(ChatSession.PageFlags.CHAT, chatList);
                }
            }

            String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                    context.getString(R.string.toast_load_chats_failed) : resp.getErrMsg();
            final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);

            notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_CHAT_PREVIEWS, result));
        }

        persistUnreadCount();
    }

    private void handleRemarkPreviews(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        List<MobilePreview> chatList = null;

        if (success) {
            try {
                String chatData = resp.getJsonData().toString();
                PreviewsResp previewsResp = jacksonMapper.fromJson(chatData,
                        PreviewsResp.class);
                chatList = previewsResp.getPreviews();
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        if (success) {
            if (chatList != null) {
                saveSessionsFromPreviews(ChatSession.PageFlags.REMARK, chatList);
            }
        }

        String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                context.getString(R.string.toast_load_chats_failed) : resp.getErrMsg();
        final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);

        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_CHAT_PREVIEWS, result));
    }

    private void handleHistoryPreviews(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        List<MobilePreview> chatList = null;

        if (success) {
            try {
                String chatData = resp.getJsonData().toString();
                PreviewsResp previewsResp = jacksonMapper.fromJson(chatData,
                        PreviewsResp.class);
                chatList = previewsResp.getPreviews();
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        if (success) {
            if (chatList != null) {
                saveSessionsFromPreviews(ChatSession.PageFlags.FRIEND_HISTORY, chatList);
            }
        }

        String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                context.getString(R.string.toast_load_chats_failed) : resp.getErrMsg();
        final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);

        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_CHAT_PREVIEWS, result));
    }
    /***
     * 处理删除会话数据结果
     */
    private void handleDeleteResult(ApiRequest req,JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        if(success){
            BaseResponse result = new BaseResponse(resp.getStatusCode(), null,req.getParams());
            notifyObserversWith(new ObserverResult(ChatObserver.Event.DELE_MESSAGE_CHAT_PREVIEWS, result));
        }else{
            String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                    context.getString(R.string.dele_message_chats_failed) : resp.getErrMsg();
            final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);
            notifyObserversWith(new ObserverResult(ChatObserver.Event.DELE_MESSAGE_CHAT_PREVIEWS, result));
        }
    }

    private void handleRetractResult(ApiRequest req,JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        if(success){
            try{
                RetractedResp deleteResp = jacksonMapper.fromJson(resp.getJsonData().toString(),
                        RetractedResp.class);
                Set<String> ret = new HashSet<String>();
                ret.add(deleteResp.getRetractedMessage().getId());
                String chatId = (String)req.getParams().get("chatId");
                appFacade.getChatMessageStorage().retractedChatMessage(chatId, deleteResp.getRetractedMessage());
                BaseResponse result = new BaseResponse(resp.getStatusCode(),null,deleteResp);
                notifyObserversWith(new ObserverResult(ChatObserver.Event.RETRACT_MESSAGE_CHAT_PREVIEWS, result));
            }
            catch (JsonParseException e){
                e.printStackTrace();
            }
        }else{
            String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                    context.getString(R.string.dele_message_chats_failed) : resp.getErrMsg();
            final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);
            notifyObserversWith(new ObserverResult(ChatObserver.Event.DELE_MESSAGE_CHAT_PREVIEWS, result));
        }
    }

    private void handleGroupApplicationPreviews(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        List<MobilePreview> chatList = null;

        if (success) {
            try {
                String chatData = resp.getJsonData().toString();
                PreviewsResp previewsResp = jacksonMapper.fromJson(chatData,
                        PreviewsResp.class);
                chatList = previewsResp.getPreviews();
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
        }

        if (success) {
            if (chatList != null) {
                saveSessionsFromPreviews(ChatSession.PageFlags.GROUP_APPLICATION, chatList);
            }
        }

        String errorMsg = resp.getStatusCode() == JsonResponse.STATUS_PARSE_ERROR ?
                context.getString(R.string.toast_load_chats_failed) : resp.getErrMsg();
        final BaseResponse result = new BaseResponse(resp.getStatusCode(), errorMsg, null);

        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_GROUP_APPLICATION_CHAT_PREVIEWS, result));
    }

    private void updateSessionFromPreview(String chatId, MobileChatPreview mChatPreview,
                                          PushType type) {
        long lastUpdateTime = mChatPreview.getOrderTime().getTime() > 0 ? mChatPreview.getOrderTime().getTime()
        		: System.currentTimeMillis();

        Long topTime = mChatPreview.getTopTime();
        Integer topLevel = mChatPreview.getTopLevel();
        Date orderTime = mChatPreview.getOrderTime();

        ChatSessionStorage chatSessionStorage = appFacade.getChatSessionStorage();
        ChatSession cSession = chatSessionStorage.getChatSessionById(chatId);
        boolean clearUnreadCountNeeded = type != null && type == PushType.NEARBY_KNOCK;
        boolean isGroupApplicationMessage = mChatPreview.getChat() instanceof MobileGroupApplicationChat;
        long unreadCountIncrement = mChatPreview.getUnreadMsgCount();
        updateChatFromDetail(mChatPreview.getChat(), null,null, false);

        if (cSession != null) {
            unreadCountIncrement = mChatPreview.getUnreadMsgCount() - cSession.getUnreadCount();
            cSession.setLastUpdateTime(lastUpdateTime);
            cSession.setUnreadCount(mChatPreview.getUnreadMsgCount());
        } else {
            int pageFlag = clearUnreadCountNeeded ?
                    ChatSession.PageFlags.NEARBY_KNOCK : isGroupApplicationMessage ?
                        ChatSession.PageFlags.GROUP_APPLICATION : ChatSession.PageFlags.CHAT;
            cSession = new ChatSession.Builder()
                    .setSessionId(chatId)
                    .setType(ChatSession.ChatSessionType.CHAT)
                    .setPageFlag(pageFlag)
                    .setLastUpdateTime(lastUpdateTime)
                    .setUnreadCount(mChatPreview.getUnreadMsgCount())
                    .setTopLevel(topLevel)
                    .setTopTime(topTime)
                    .setOrderTime(orderTime)
                    .build();
        }
        appFacade.getChatSessionStorage().updateChatSession(cSession);

        if (clearUnreadCountNeeded) {
            ChatSession knockSession = appFacade.getChatSessionStorage().getChatSessionById(ChatSession.SessionId.KNOCK);
            if (knockSession == null) {
                knockSession = new ChatSession.Builder()
                        .setSessionId(ChatSession.SessionId.KNOCK)
                        .setType(ChatSession.ChatSessionType.KNOCK_AGGREGATE)
                        .setPageFlag(ChatSession.PageFlags.CHAT)
                        .setLastUpdateTime(lastUpdateTime)
                        .setUnreadCount(mChatPreview.getUnreadMsgCount())
                        .build();
            } else {
                knockSession.setUnreadCount(unreadCountIncrement + knockSession.getUnreadCount());
                knockSession.setLastUpdateTime(lastUpdateTime);
            }
            appFacade.getChatSessionStorage().updateChatSession(knockSession);
        } else if (isGroupApplicationMessage) {
            ChatSession groupApplicationSession = appFacade.getChatSessionStorage().getChatSessionById(ChatSession.SessionId.GROUP_APPLICATION);
            if (groupApplicationSession == null) {
                loadChatList();
            } else {
                groupApplicationSession.setUnreadCount(unreadCountIncrement + groupApplicationSession.getUnreadCount());
                groupApplicationSession.setLastUpdateTime(lastUpdateTime);
                appFacade.getChatSessionStorage().updateChatSession(groupApplicationSession);
            }
        }
    }

    private void saveLatestMessages(MobileChatPreview mobileChatPreview) {
        MobileChat mobileChat = mobileChatPreview.getChat();

        if (!AppUtils.isNullOrEmpty(mobileChatPreview.getLatestMessages())) {
            List<ChatMessage> chatMessages = parseMessages(mobileChatPreview.getLatestMessages(), mobileChat);
            downloadVoiceMessages(mobileChat.getChatId(), chatMessages);
            appFacade.getChatMessageStorage().addChatMessages(mobileChat.getChatId(), chatMessages,
                    !mobileChatPreview.isAllData());
        } else if (mobileChatPreview.getLastMessage() != null) {
            ChatMessage chatMessage = parseMessage(mobileChatPreview.getLastMessage(), mobileChat);
            List<ChatMessage> chatMessages = new ArrayList<>();
            chatMessages.add(chatMessage);
            downloadVoiceMessages(mobileChat.getChatId(), chatMessages);
            boolean noMore = appFacade.getChatMessageStorage().getMaxIdByChatId(mobileChat.getChatId()) == null;
            appFacade.getChatMessageStorage().addChatMessages(mobileChat.getChatId(), chatMessages,
                    noMore);
        }
    }

    public void onPushReceived(PushType pushType, String chatId, String notifyContent, ChatType pushChatType, boolean show,
                               String trackId, String anonymousId, String msgId) {
        PushReportManager pushReportService = AppFacade.instance().getPushReportService();
        if (isCurrentChat(chatId)) {
            postChatSelected(chatId);
        } else if (MainApplication.isActive()) {
            if (notificationHelper.isChatBlocked(chatId)) {
                return;
            }
            ChatBase chat = createChatBase(chatId, pushChatType);
            Intent intent = null;
            if (chat instanceof SingleChatBase) {
                intent = SingleChatActivity.createIntent(context, (SingleChatBase)chat, false, true);
            } else if (chat instanceof GroupChat){
                intent = GroupChatActivity.createIntent(context, chatId);
            } else if (chat instanceof GroupApplicationChat) {
                intent = GroupApplicationChatActivity.createIntent(context, (GroupApplicationChat)chat, false);
            }
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int notificationId = (int) System.currentTimeMillis();
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("pushTypeName", pushType.name());
            intent.putExtra("trackId", new ClickedReport(trackId, anonymousId, pushType, ""));
            pushReportService.addReport(trackId, anonymousId, true);

            PushNotification notification = null;
            if (show) {
                notification = new PushNotification(notifyContent, notificationId, chatId, pushType, intent);
            }

            loadChatPreviewFromPush(notification, chatId, pushType, null);
        } else {
            loadChatPreviewFromPush(null, chatId, pushType, msgId);
        }
    }

    private void clearBlockedSessions() {
        List<ChatSession> sessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
        for (ChatSession session : sessions) {
            if (org.apache.commons.lang.StringUtils.isNotEmpty(session.getSessionId())) {
                if (notificationHelper.isChatBlocked(session.getSessionId())) {
                    loadChatPreviewFromPush(null, session.getSessionId(), null, null);
                }
            }
        }
    }

    public void setCurrentChatId(String chatId) {
        this.currentChatId = chatId;
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    public boolean isCurrentChat(String chatId) {
        return org.apache.commons.lang.StringUtils.equals(chatId, getCurrentChatId());
    }

    private ChatBase createChatBase(String chatId, ChatType type) {
        ChatBase chat = null;
        if (type == ChatType.SECRET || type == ChatType.GIFT_BOX || type == ChatType.FRIEND) {
            chat = new SecretSingleChat();
        } else if (type == ChatType.ANONYMOUS_LETTER) {
            chat = new AnonymousLetterSingleChat();
        } else if (type == ChatType.GROUP_SINGLE) {
            chat = new GroupSingleChat();
        } else if (type == ChatType.GROUP) {
            chat = new GroupChat();
        } else if (type == ChatType.NEARBY) {
            chat = new NearbySingleChat();
        }  else if (type == ChatType.FRIEND_REG) {
            chat = new FriendRegSingleChat();
        } else if (type == ChatType.FRIEND_IMPRESSION) {
            chat = new FriendImpressionSingleChat();
        } else if (type == ChatType.GROUP_APPLICATION) {
            chat = new GroupApplicationChat();
        }

        chat.setChatId(chatId);
        return chat;
    }

    private void postChatSelected(String chatId) {
        notifyObserversWith(new ObserverResult(ChatObserver.Event.RECV_MESSAGE,
                new BaseResponse(0, null, chatId)));
    }

    public void onChatViewed(String chatId) {
        ChatSession chatSession = appFacade.getChatSessionStorage().getChatSessionById(chatId);
        ChatBase chat = appFacade.getChatStorage().getChatById(chatId);
        ChatMessage message = appFacade.getChatMessageStorage().getLastChatMessageByChatId(chatId);
        if (chat != null && chatSession != null && chat instanceof SingleChatBase && message != null && message
                .isFromLoginUser()) {
            SingleChatBase singleChatBase = (SingleChatBase) chat;
            singleChatBase.setRemainTimeInMs(singleChatBase.getTotalTimeInMs());
            singleChatBase.setLastCalRemainTimeInMs(System.currentTimeMillis());
            appFacade.getChatSessionStorage().updateChatSessionUnreadCount(chatSession.getSessionId(), 0L);
            persistUnreadCount();
        }
        notifyObserversWith(new ObserverResult(ChatObserver.Event.RECV_READ_STATE,
                new BaseResponse(0, null, chatId)));
    }

    public void postChatStatus(String chatId, int status) {
        notifyObserversWith(new ObserverResult(ChatObserver.Event.RECV_SUMMONS,
                new BaseResponse(0, null, new Object[]{chatId, status})));
    }

    public void updateLikedCount(String chatId, String mid, long likedCount) {
        List<ChatMessage> messages = appFacade.getChatMessageStorage().getChatMessagesByChatId(chatId);
        for (ChatMessage msg : messages) {
            if (msg.getMsgId().equals(mid)) {
                msg.setLikedCount(likedCount);
                appFacade.getChatMessageStorage().updateChatMessage(msg);
                break;
            }
        }
        notifyObserversWith(new ObserverResult(ChatObserver.Event.RECV_MESSAGE_LIKED,
                new BaseResponse(0, null, new Object[]{chatId, mid, likedCount})));
        loadNewLikeCount(chatId);
    }

    public void sendSummons(String chatId, String msg, String uuid) {
        Map<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("chatId", chatId);
        reqBody.put("content", msg);
        reqBody.put("localId", uuid);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);

        ApiRequest req = new ApiRequest(ApiRequest.HttpMethod.POST, "chat/summons", "chat/summons", reqBody, params);
        ApiClient.send(req);
    }

    private List<ChatSession> buildChatSessions(int pageFlag, List<? extends MobilePreview> previews) {
        List<ChatSession> chatSessions = new ArrayList<>();
        long t = System.currentTimeMillis();

        for (MobilePreview preview : previews) {
            if(preview.getOrderTime().getTime() > 0) {
                t = preview.getOrderTime().getTime();
            } else {
                t = t - 1;
            }

            chatSessions.add(buildChatSession(pageFlag, t, preview));

            if (preview instanceof MobileKnockAggregatePreview) {
                MobileKnockAggregatePreview aggregatePreview = (MobileKnockAggregatePreview) preview;
                List<MobileChatPreview> knockPreviews = aggregatePreview.getKnockPreviews();

                if (knockPreviews != null) {
                    List<ChatSession> subSessions = buildChatSessions(ChatSession.PageFlags.NEARBY_KNOCK,
                            knockPreviews);
                    chatSessions.addAll(subSessions);
                }
            }
        }
        return chatSessions;
    }

    private ChatSession buildChatSession(int pageFlag, long lastUpdateTime, MobilePreview preview) {
        ChatSession.Builder builder = new ChatSession.Builder();

        builder.setPageFlag(pageFlag).setLastUpdateTime(lastUpdateTime).setUnreadCount(preview.getUnreadMsgCount());
        builder.setTopTime(preview.getTopTime());
        builder.setTopLevel(preview.getTopLevel());

        if (preview instanceof MobileSysNotificationPreview) {
            builder.setSessionId(ChatSession.SessionId.SYS)
                    .setType(ChatSession.ChatSessionType.SYS_NOTIFICATION);
            appFacade.getSysNotificationStorage().updateSysNotification(
                    SysNotification.parseMobileSysNotification(
                            ((MobileSysNotificationPreview) preview).getLastSysNotification()));
        } else if (preview instanceof MobileChatPreview) {
            builder.setSessionId(((MobileChatPreview) preview).getChat().getChatId())
                    .setType(ChatSession.ChatSessionType.CHAT);
        } else if (preview instanceof MobileKnockAggregatePreview) {
            builder.setSessionId(ChatSession.SessionId.KNOCK)
                    .setType(ChatSession.ChatSessionType.KNOCK_AGGREGATE);
        } else if (preview instanceof MobileGroupApplicationAggregatePreview) {
            builder.setSessionId(ChatSession.SessionId.GROUP_APPLICATION)
                    .setType(ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE);
        }

        return builder.build();
    }

    private List<ChatBase> collectChatBases(List<? extends MobilePreview> previews) {
        List<ChatBase> chatBases = new ArrayList<>();

        if (!AppUtils.isNullOrEmpty(previews)) {
            for (MobilePreview preview : previews) {
                if (preview instanceof MobileChatPreview) {
                    MobileChat mobileChat = ((MobileChatPreview) preview).getChat();
                    List<ChatBase> _chatBases = collectChatBase(mobileChat);
                    chatBases.addAll(_chatBases);
                } else if (preview instanceof MobileKnockAggregatePreview) {
                    List<? extends MobilePreview> knockPreviews = ((MobileKnockAggregatePreview) preview).getKnockPreviews();
                    chatBases.addAll(collectChatBases(knockPreviews));
                }
            }
        }

        return chatBases;
    }

    private List<ChatBase> collectChatBase(MobileChat mobileChat) {
        List<ChatBase> chatBases = new ArrayList<>();

        if (mobileChat == null) {
            return chatBases;
        }

        MobileChatParserBase chatParser = chatParserFactory.getParser(mobileChat);
        if (chatParser == null) {
            return chatBases;
        }

        ChatBase chat = chatParser.parseItem(mobileChat);
        chatBases.add(chat);

        if (mobileChat instanceof MobileGroupSingleChat) {
            MobileGroupSingleChat groupSingleChat = (MobileGroupSingleChat) mobileChat;
            List<ChatBase> _chats = collectChatBase(groupSingleChat.getGroupChat());
            if (!AppUtils.isNullOrEmpty(_chats)) {
                chatBases.addAll(_chats);
            }
        }

        return chatBases;
    }

    private void updateChatFromDetail(MobileChat mChat, MobileScopedUser loginUser, MobileScopedUser groupOwner, boolean bannedMemberChanged) {
        if (mChat != null) {
            appFacade.getChatStorage().updateChats(collectChatBase(mChat));
            ChatBase chat = appFacade.getChatStorage().getChatById(mChat.getChatId());
            if (loginUser != null && chat != null) {
                chat.setLoginUserId(loginUser.getId());
                chat.setLoginUserAvatar(loginUser.getAvatar());
            }
            if (groupOwner != null && chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                groupChat.setGroupOwnerAvatar(groupOwner.getAvatar());
                groupChat.setGroupOwnerId(groupOwner.getId());
                groupChat.setHasNewChatMemberBan(bannedMemberChanged);
            }
            appFacade.getChatStorage().updateChat(chat);
        }
    }

    private void saveChatsFromPreviews(List<? extends MobilePreview> previews) {
        if (!AppUtils.isNullOrEmpty(previews)) {
            List<ChatBase> chats = collectChatBases(previews);
            appFacade.getChatStorage().updateChats(chats);
        }
    }

    private void saveLatestMessagesFromPreviews(List<? extends MobilePreview> previews) {
        if (!AppUtils.isNullOrEmpty(previews)) {
            for (MobilePreview preview : previews) {
                if (preview instanceof MobileSysNotificationPreview) {
                    appFacade.getSysNotificationStorage().updateSysNotification(
                            SysNotification.parseMobileSysNotification(
                            ((MobileSysNotificationPreview) preview).getLastSysNotification()));
                } else if (preview instanceof MobileChatPreview) {
                    saveLatestMessages((MobileChatPreview) preview);
                } else if (preview instanceof MobileKnockAggregatePreview){
                    saveLatestMessagesFromPreviews(((MobileKnockAggregatePreview) preview).getKnockPreviews());
                }
            }
        }
    }

    private boolean saveSessionsFromPreviews(int pageFlag, List<MobilePreview> chatList) {
        ChatSessionStorage chatSessionStorage = appFacade.getChatSessionStorage();
        TypeReference<Set<String>> groupChatNotificationType = new TypeReference<Set<String>>(){};
        Set<String> cachedGroupChatNotification =
                preferencesHelper2.getPrivate(groupChatNotificationType, "group_chat_notification", null);
        if (cachedGroupChatNotification == null) {
            cachedGroupChatNotification = new HashSet<String>();
        }

        boolean hasUnread = false;
        List<ChatSession> chatSessions = buildChatSessions(pageFlag, chatList);
        ChatSession groupApplicationSession = null;
        for (ChatSession chatSession : chatSessions) {
            ChatSession cSession = chatSessionStorage.getChatSessionById(chatSession.getSessionId());
            if (!isNotifyEnabled(appFacade.getChatStorage().getChatById(chatSession.getSessionId()))) {
                cachedGroupChatNotification.add(chatSession.getSessionId());
            } else if (cSession == null || cSession.getUnreadCount() != chatSession.getUnreadCount()) {
                hasUnread = true;
            }
            if (chatSession.getType() == ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE) {
                groupApplicationSession = chatSession;
            }
        }

        saveChatsFromPreviews(chatList);
        saveLatestMessagesFromPreviews(chatList);
        chatSessionStorage.saveChatSessions(pageFlag, chatSessions);

        preferencesHelper2.savePrivate(cachedGroupChatNotification, "group_chat_notification");
        AppUtils.saveUnreadCount(preferencesHelper2, getUnreadCount());

        if (groupApplicationSession != null && AppUtils.isNullOrEmpty(
                chatSessionStorage.getChatSessions(ChatSession.PageFlags.GROUP_APPLICATION)) &&
                AppUtils.isNullOrEmpty(appFacade.getChatSessionStorage().getChatSessions(
                    ChatSession.PageFlags.GROUP_APPLICATION))) {
            loadGroupApplicationPreviews();
        }

        return hasUnread;
    }

    public boolean isNotifyEnabled(MobileChat chat) {
        if (chat instanceof MobileGroupChat) {
            return !org.apache.commons.lang.BooleanUtils.isFalse(((MobileGroupChat) chat).getNotifyNewMessage());
        }
        return true;
    }

    public boolean isNotifyEnabledById(String chatId) {
        return isNotifyEnabled(appFacade.getChatStorage().getChatById(chatId));
    }

    public boolean isNotifyEnabled(ChatBase chat) {
        if (chat instanceof GroupChat) {
            return !org.apache.commons.lang.BooleanUtils.isFalse(((GroupChat) chat).getNotifyNewMessage());
        }
        return true;
    }

    public int getUnreadCount() {
        long now = System.currentTimeMillis();
        if (now - lastUnreadCountTime > 1000) {
            cachedUnreadCount = 0;
            lastUnreadCountTime = now;
            List<ChatSession> chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
            for (ChatSession chatSession : chatSessions) {
                if (isNotifyEnabled(appFacade.getChatStorage().getChatById(chatSession.getSessionId())) &&
                        chatSession.getUnreadCount() > 0) {
                    cachedUnreadCount += chatSession.getUnreadCount();
                }
            }
        }
        return cachedUnreadCount;
    }

    public long getUnreadCountOf(String chatId) {
        ChatSession chatSession = appFacade.getChatSessionStorage().getChatSessionById(chatId);
        return chatSession != null ? chatSession.getUnreadCount() : 0;
    }

    public Map<String, String> getMaxReadMessageIds() {
        Map<String, String> ret = new HashMap<String, String>();
        List<ChatSession> chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
        for (ChatSession chatSession : chatSessions) {
            if (chatSession.getType() == ChatSession.ChatSessionType.CHAT) {
                ChatBase chat = appFacade.getChatStorage().getChatById(chatSession.getSessionId());
                if (chat != null && chat.getMaxAsReadId() != null) {
                    ret.put(chatSession.getSessionId(), chat.getMaxAsReadId());
                }
            }
        }
        return ret;
    }

    public void sendInputting(String chatId) {
        logError("fixKa", "reportInputting");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);

        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "chat/inputting",
                "chat/inputting", params, null);
        ApiClient.send(request);
    }

    public void notifyInputting(String chatId) {
        logError("fixKa", "notifyInputting");
        notifyObserversWith(new ObserverResult(ChatObserver.Event.INPUTTING,
                new BaseResponse(0, null, chatId)));
    }

    public boolean isMessageRead(ChatMessage chatMessage) {
        return chatMessage.isFromLoginUser() || appFacade.getChatMessageStorage().isVoiceRead(chatMessage.getMsgId());
    }

    public void setVoiceRead(String messageId, long serverTime) {
        appFacade.getChatMessageStorage().setVoiceRead(messageId, serverTime);
    }

    public void clearUnreadCount(String chatId) {
        appFacade.getChatSessionStorage().updateChatSessionUnreadCount(chatId, 0L);
    }

    public void resetRemainTime(String chatId, long time) {
        logError("fixKa", "updateSingleChatRemainTime");
        ChatBase chat = appFacade.getChatStorage().getChatById(chatId);
        if (chat instanceof SingleChatBase) {
            SingleChatBase singleChat = (SingleChatBase) chat;
            singleChat.setLastCalRemainTimeInMs(System.currentTimeMillis());
            singleChat.setRemainTimeInMs(0L);
            appFacade.getChatStorage().updateChat(singleChat);
            appFacade.getChatMessageStorage().deleteChatMessagesByChatId(chatId);
        }
    }

    public void saveChatSession(ChatBase chat) {
        if (chat != null && chat.getChatId() != null) {
            appFacade.getChatStorage().updateChat(chat);

            if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                if (GroupMemberStatus.JOINED != groupChat.getStatus() &&
                        GroupMemberStatus.FORCE_JOINED != groupChat.getStatus()) {
                    return;
                }
            }

            ChatSession chatSession = appFacade.getChatSessionStorage().getChatSessionById(chat.getChatId());
            if (chatSession == null) {
                ChatMessage chatMessage = appFacade.getChatMessageStorage().getLastChatMessageByChatId(chat.getChatId());
                long time = chatMessage != null ? chatMessage.getTime() : System.currentTimeMillis();
                chatSession = new ChatSession();
                chatSession.setSessionId(chat.getChatId());
                chatSession.setType(ChatSession.ChatSessionType.CHAT);
                chatSession.setLastUpdateTime(time);
                if (chat instanceof NearbySingleChat) {
                    chatSession.setPageFlag(ChatSession.PageFlags.NEARBY_KNOCK);
                } else if (chat instanceof GroupApplicationChat) {
                    chatSession.setPageFlag(ChatSession.PageFlags.GROUP_APPLICATION);
                }
            }

            appFacade.getChatSessionStorage().updateChatSession(chatSession);
            appFacade.getChatSessionStorage().updateChatSessionUnreadCount(chatSession.getSessionId(), 0L);
            appFacade.getChatMessageStorage().retainLastChatMessagesInMem(chat.getChatId(), Integer.MAX_VALUE);
        }
    }

    public List<ChatMessage> getChatMessages(String chatId, boolean isFilterOutIncompleteChatMessage) {
        List<ChatMessage> chat = appFacade.getChatMessageStorage().getChatMessagesByChatId(chatId,
                isFilterOutIncompleteChatMessage);

        // put messages not send successfully to end of list
        List<ChatMessage> failedMsgs = new ArrayList<>();
        Iterator<ChatMessage> iterator = chat.iterator();
        while (iterator.hasNext()) {
            ChatMessage msg = iterator.next();
            if (msg.getStatus() != 0) {
                iterator.remove();
                failedMsgs.add(msg);
            }
        }
        chat.addAll(failedMsgs);

        return chat;
    }

    public List<ChatMessage> getAllChatMessages(String chatId) {
        return getChatMessages(chatId, true);
    }

    public ChatMessage getLastVisibleMessage(String chatId) {
        if (chatId == null) {
            return null;
        }
        List<ChatMessage> messageList = appFacade.getChatMessageStorage().getChatMessagesByChatId(chatId, false);
        if (!AppUtils.isNullOrEmpty(messageList)) {
            for (int i = messageList.size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = messageList.get(i);
                int type = chatMessage.getType();
                if (type != 4 && type != 11
                        && type != 12) {
                    return chatMessage;
                }
            }
        }
        return null;
    }

    public ChatMessage createTextMessage(String chatId, ScopedUser fromUser, String text) {
        ChatMessage msg = new ChatMessage();
        msg.setChatId(chatId);
        if (fromUser != null) {
            msg.setUser(fromUser);
        }
        msg.setLocalId("" + System.currentTimeMillis());
        msg.setFromLoginUser(true);
        msg.setTime(System.currentTimeMillis());

        ChatMsgText chatMsgItem = new ChatMsgText();
        chatMsgItem.setContent(EmoticonHelper.toFormattedIds(text));
        msg.setChatMsgItem(chatMsgItem);
        return msg;
    }

    public ChatMessage createImageMessage(String chatId, ScopedUser fromUser, String imgPath, boolean isTransientImage) {
        ChatMessage imgMessage = ChatMessage.genDefaultInstance(chatId, fromUser, true);
        ChatMsgImgBase chatMsgItem;
        int picExifOrientation = BitmapUtils.getExifOrientation(imgPath);
        if (isTransientImage) {
            chatMsgItem = new ChatMsgTransientImg();
            ((ChatMsgTransientImg)chatMsgItem).setLocalPath(imgPath);
            chatMsgItem.setImageExifOrientation(picExifOrientation);
        } else {
            chatMsgItem = new ChatMsgImg();
            ((ChatMsgImg)chatMsgItem).setLocalPath(imgPath);
            chatMsgItem.setImageExifOrientation(picExifOrientation);
        }
        imgMessage.setChatMsgItem(chatMsgItem);

        return imgMessage;
    }

    public ChatMessage createEmoticonMessage(String chatId, ScopedUser fromUser, String emoticonId) {
        ChatMessage emoticonMessage = ChatMessage.genDefaultInstance(chatId, fromUser, true);
        ChatMsgEmoticon chatMsgItem = new ChatMsgEmoticon();
        chatMsgItem.setId(emoticonId);
        emoticonMessage.setChatMsgItem(chatMsgItem);

        return emoticonMessage;
    }

    public ChatMessage createVoiceMessage(String friendId, String imgUrl, long duration,
                                        String localPath, VoiceAudition voiceAudition) {
        ChatMessage voiceMsg = new ChatMessage();
        ChatMsgVoice messageItem = new ChatMsgVoice();
        voiceMsg.setTime(System.currentTimeMillis());
        voiceMsg.setChatId(friendId);
        voiceMsg.setFromLoginUser(true);
        voiceMsg.setLocalId(Long.toString(System.currentTimeMillis()));

        messageItem.setDuration(duration);
        messageItem.setLocalPath(new File(localPath).getName());
        messageItem.setVoiceAudition(voiceAudition);
        voiceMsg.setChatMsgItem(messageItem);
        return voiceMsg;
    }

    public void sendChatMessage(String chatId, ChatMessage msg) {
        ChatBase chat = appFacade.getChatStorage().getChatById(chatId);
        if (chat != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("chatId", chatId);
            if (chat instanceof GroupChat) {
                GroupChat groupChat = (GroupChat) chat;
                SenderRole senderRole = HandlerRegistry.getInstance().getChatGroupHandler()
                        .getCachedSenderRole(groupChat.getChatId());
                if (senderRole == null) {
                    if (groupChat.isOwner()) {
                        senderRole = SenderRole.GROUP_OWNER;
                    } else {
                        senderRole = SenderRole.ANONYMOUS_USER;
                    }
                }
                params.put("senderRole", senderRole.name());
                if (senderRole == SenderRole.GROUP_OWNER) {
                    ScopedUser fakeUser = new ScopedUser(groupChat.getGroupOwnerId(),
                            groupChat.getGroupOwnerAvatar(), null, false);
                    msg.setUser(fakeUser);
                }
            }

            sendMessageRequest(params, msg);
        }
    }

    public void sendMessageRequest(Map<String, Object> params, ChatMessage chatMessage) {
        params.put("localId", chatMessage.getLocalId());

        ApiRequest.HttpMethod httpMethod = ApiRequest.HttpMethod.POST;
        if (chatMessage.isText()) {
            ChatMsgText chatMsgText = (ChatMsgText) chatMessage.getChatMsgItem();
            params.put("content", chatMsgText.getContent());
        } else if (chatMessage.isImage() || chatMessage.isTransientImage()) {
            File realImage = null;
            try {
                String picturePath;
                if (chatMessage.isImage()) {
                    ChatMsgImg item = (ChatMsgImg) chatMessage.getChatMsgItem();
                    picturePath = item.getLocalPath();
                } else {
                    ChatMsgTransientImg item = (ChatMsgTransientImg) chatMessage.getChatMsgItem();
                    picturePath = item.getLocalPath();
                }
                realImage = new File(picturePath);
                if (!com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(realImage)) {
                    realImage = BitmapUtils.compressImage(
                            context, picturePath, context.getResources().getDisplayMetrics().widthPixels);
                    httpMethod = ApiRequest.HttpMethod.MULTIPART_POST;
                } else {
                    httpMethod = ApiRequest.HttpMethod.GIF_POST;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("picture", realImage);
            params.put("transient", chatMessage.isTransientImage());
        } else if (chatMessage.isSecret()) {
            ChatMsgSecret chatMsgSecret = (ChatMsgSecret) chatMessage.getChatMsgItem();
            params.put("secretId", chatMsgSecret.getSecretId());
            params.put("chatId", chatMessage.getChatId());
        } else if (chatMessage.isGroupChat()) {
            ChatMsgGroupChat groupChat = (ChatMsgGroupChat) chatMessage.getChatMsgItem();
            params.put("sharedGroupChatId", groupChat.getChatId());
            params.put("chatId", chatMessage.getChatId());
            params.put("content", "");
            params.put("localId2", chatMessage.getLocalId());
        } else if (chatMessage.isVoice()) {
            ChatMsgVoice voiceMsg = (ChatMsgVoice) chatMessage.getChatMsgItem();

            String voiceDir = VoicePaths.getVoiceDirectory();
            String amrVoice = voiceDir + voiceMsg.getLocalPath();
            WavToAmrConverter.convertToAmr(amrVoice);
            params.put("voice", new File(amrVoice));
            params.put("duration", AppUtils.millisToCeilSeconds(voiceMsg.getDuration()) * 1000L);
            params.put("changedType", voiceMsg.getVoiceAudition().name().toLowerCase());
            httpMethod = ApiRequest.HttpMethod.MULTIPART_POST;
        } else if (chatMessage.isUserInfo()) {
            ChatMsgUserInfo userInfo = (ChatMsgUserInfo) chatMessage.getChatMsgItem();
            params.put("shareUserId", userInfo.getShareUserId());
            params.put("chatId", chatMessage.getChatId());
            params.put("localId2", chatMessage.getLocalId());
        } else if (chatMessage.isGuidance()) {
            ChatMsgGuidance guidance = (ChatMsgGuidance) chatMessage.getChatMsgItem();
            params.put("guidanceId", guidance.getId());
            params.put("chatId", chatMessage.getChatId());
        } else if (chatMessage.isEmoticon()) {
            ChatMsgEmoticon emoticon = (ChatMsgEmoticon) chatMessage.getChatMsgItem();
            httpMethod = ApiRequest.HttpMethod.MULTIPART_POST;
            params.put("emoticonId", emoticon.getId());
            params.put("transient", false);
        } else if (chatMessage.isBibi()) {
            ChatMsgBibi bibi = (ChatMsgBibi) chatMessage.getChatMsgItem();
            params.put("bibiId", bibi.getId());
            params.put("chatId", chatMessage.getChatId());
        }

        chatMessage.setStatus(1);
        appFacade.getChatMessageStorage().addChatMessage(chatMessage);

        Map<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("chatMessage", chatMessage);
        ApiRequest req = new ApiRequest(httpMethod, "chat/message", "chat/message", params, reqBody);
        ApiClient.send(req);
    }

    public void loadSingleChatMessages(Map<String, Object> params) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("event", ChatObserver.Event.RELOAD_SINGLE_CHAT_MESSAGE);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "chat/messages",
                "loadSingleChatMessage", params, body);
        ApiClient.send(request);
    }

    public void loadChatList() {
        loadPreviews(false, new HashMap<String, Object>(), ChatSession.PageFlags.CHAT);
    }

    public void loadRemarkChatList() {
        loadPreviews(false, new HashMap<String, Object>(), ChatSession.PageFlags.REMARK);
    }

    public void loadUserHistoryPreviews(String userId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        body.put("KEY_HISTORY_TYPE", "userId");
        loadPreviews(false, body, ChatSession.PageFlags.FRIEND_HISTORY);
    }

    public void loadScopedUserHistoryPreviews(String userId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        body.put("KEY_HISTORY_TYPE", "scopedUserId");
        loadPreviews(false, body, ChatSession.PageFlags.FRIEND_HISTORY);
    }

    public void loadChatListFromPush(PushNotification notification, String chatId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("pushNotification", notification);
        body.put("chatId", chatId);
        loadPreviews(true, body, ChatSession.PageFlags.CHAT);
    }

    public void loadChatPreviewFromPush(PushNotification notification, String chatId,
                                        PushType pushType, String msgId) {
        if (appFacade.getChatSessionStorage().isEmpty()) {
            loadChatListFromPush(notification, chatId);
        } else {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("pushNotification", notification);
            body.put("chatId", chatId);
            body.put("pushType", pushType);
            body.put("msgId", msgId);
            if (appFacade.getChatSessionStorage().getChatSessionById(chatId) != null) {
                loadNewMessagesForPush(pushType, chatId, msgId, !isCurrentChat(chatId), body);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("chatId", chatId);
                ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "chat/preview",
                        "chat/preview", params, body);
                ApiClient.send(request);
            }
        }
    }

    private void loadPreviews(boolean loadChatFromPush, Map<String, Object> body, int pageFlag) {
        Map<String, Object> params = new HashMap<String, Object>();
        List<ChatSession> chatSessions;
        String request = "chat/previews";
        switch (pageFlag) {
            case ChatSession.PageFlags.REMARK:
                chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.REMARK);
                request = "chat/remark-previews";
                break;
            case ChatSession.PageFlags.GROUP_APPLICATION:
                chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.GROUP_APPLICATION);
                request = "chat/group/application/previews";
                break;
            case ChatSession.PageFlags.FRIEND_HISTORY:
                chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.FRIEND_HISTORY);
                String historyType = (String) body.get("KEY_HISTORY_TYPE");
                if (historyType.equals("userId")) {
                    params.put("userId", body.get("userId"));
                    request = "chat/history-previews";
                } else {
                    params.put("scopedUserId", body.get("userId"));
                    request = "chat/history-previews/scopedUser";
                }
                break;
            default:
                chatSessions = appFacade.getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT);
                break;
        }

        List<String> chatIds = new ArrayList<>();
        List<String> lastMessageIds = new ArrayList<>();
        List<String> maxAsReadMsgIds = new ArrayList<>();
        for (ChatSession session : chatSessions) {
            if (session.getType() == ChatSession.ChatSessionType.CHAT) {
                String lastMessageId = appFacade.getChatMessageStorage().getMaxIdByChatId(session.getSessionId());

                if (org.apache.commons.lang.StringUtils.isNotBlank(lastMessageId)) {
                    chatIds.add(session.getSessionId());
                    lastMessageIds.add(lastMessageId);
                    ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
                    if (chat != null && chat.getMaxAsReadId() != null) {
                        maxAsReadMsgIds.add(chat.getMaxAsReadId());
                    }
                }
            }
        }
        params.put("chatIds[]", org.apache.commons.lang.StringUtils.join(chatIds, ","));
        params.put("minMsgIds[]", org.apache.commons.lang.StringUtils.join(lastMessageIds, ","));
        params.put("maxAsReadMsgIds[]", org.apache.commons.lang.StringUtils.join(maxAsReadMsgIds, ","));
        body.put("loadChatFromPush", loadChatFromPush);
        ApiRequest req = new ApiRequest(ApiRequest.HttpMethod.POST, request, request, params, body);
        ApiClient.send(req);
    }

    public void loadGroupApplicationPreviews() {
        loadPreviews(false, new HashMap<String, Object>(), ChatSession.PageFlags.GROUP_APPLICATION);
    }

    public void loadGroupApplicationMessages(Map<String, Object> params) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("event", ChatObserver.Event.RELOAD_GROUP_APPLICATION_MESSAGE);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "chat/messages",
                "loadGroupApplicationChatMessage", params, body);
        ApiClient.send(request);
    }

    public void toggleLike(ChatMessage chatMessage) {
        if (chatMessage.isUserMessage()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mid", chatMessage.getMsgId());
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("chatMessage", chatMessage);
            boolean requestToLike = !chatMessage.isLikedByCurUser();
            long likedCount = chatMessage.getLikedCount();
            chatMessage.setLikedCount(requestToLike ? likedCount + 1 : likedCount - 1);
            chatMessage.setLikedByCurUser(requestToLike);
            appFacade.getChatMessageStorage().updateChatMessage(chatMessage);
            String request = requestToLike ? "chat/message/like" : "chat/message/unlike";
            ApiRequest req = new ApiRequest(ApiRequest.HttpMethod.POST, request, request, params, body);
            ApiClient.send(req);
        }
    }

    public void loadNewLikeCount(String chatId) {
        if (isCurrentChat(chatId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cid", chatId);
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("chatId", chatId);
            ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET,
                    "chat/message/new_like_count", "chat/message/new_like_count", params, body);
            ApiClient.send(request);
        }
    }

    private void handleNewLikeCount(ApiRequest req, JsonResponse resp) {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>)req.getBody();
        String chatId = (String) body.get("chatId");

        BaseResponse result = new BaseResponse(resp.getStatusCode(),
                resp.getErrMsg());
        if (resp.getStatusCode() == 0) {
            try {
                NewLikeCountResp messageStatusResp = jacksonMapper.fromJson(resp.getJsonData().toString(),
                        NewLikeCountResp.class);
                result.setData(new Object[]{chatId, messageStatusResp.getNewLikeCount()});
            } catch (JsonParseException e) {
                logger.error("parse data err");
                result.setData(null);
            }
        }

        notifyObserversWith(new ObserverResult(ChatObserver.Event.RECV_MESSAGE_LIKE_COUNT, result));
    }

    private void handleMessageStatus(ApiRequest req, JsonResponse resp) {
        if (resp.getStatusCode() == 0) {
            try {
                MessageStatusResp messageStatusResp = jacksonMapper.fromJson(resp.getJsonData().toString(),
                        MessageStatusResp.class);
                BaseResponse result = new BaseResponse(resp.getStatusCode(),
                        resp.getErrMsg());
                String chatId = (String) req.getParams().get("cid");
                Set<String> sysRetractedMsgIds = messageStatusResp.getSysRetractedMessageIds();
                Set<String> sysRemoveMsgIds = messageStatusResp.getAuthorVisibleMessageIds();
                boolean retractedChanged = appFacade.getChatMessageStorage().retractedChatMessages(
                        chatId, sysRetractedMsgIds);
                boolean removedChanged = appFacade.getChatMessageStorage().removeChatMessages(
                        chatId, sysRemoveMsgIds);
                if (retractedChanged || removedChanged) {
                    appFacade.getChatMessageStorage().notifyDataChange(chatId);
                }
            } catch (JsonParseException e) {
                logger.error(e.toString());
            }
        }
    }

    public void reportAppStatus() {
        if (MainApplication.isActive() != appInForeground && userService.isAuthenticated()) {
            logger.info("app run in background:" + (!appInForeground));
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("inBackground", !appInForeground);
            ApiClient.cancel("status");
            ApiClient.send(new ApiRequest(ApiRequest.HttpMethod.POST,
                    "status", "status", params, null));
            if (!MainApplication.isActive()) {
                clearBlockedSessions();
            }
        }
    }

    private void handleAppStatus(ApiRequest req, JsonResponse resp) {
        if (resp.getStatusCode() == 0) {
            appInForeground = (Boolean) req.getParams().get("inBackground");
            reportAppStatus();   // the app may have left or come back while this report was on its way
        } else {
            ThreadHelper.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAppStatus();
                }
            }, 60000L);
        }
        logger.info("update app status isSuc:" + (resp.getStatusCode() == 0));
    }

    public void persistUnreadCount() {
        long now = System.currentTimeMillis();
        if (now - lastPersistTime > 500) {
            lastPersistTime = now;
            AppUtils.saveUnreadCount(preferencesHelper2, getUnreadCount());
        }
    }

    public void retractMessage(String chatId,String messageId){
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("chatId", chatId);
        params.put("messageId",messageId);

        ApiClient.send(new ApiRequest(ApiRequest.HttpMethod.POST, "chat/message/retract", "chat/message/retract" + messageId, params));
    }


    public void deleteMessages(String chatId,ArrayList<ChatMessage>messages){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId",chatId);
        ArrayList<String> messageIdList = new ArrayList<>();
        for(ChatMessage message:messages){
            messageIdList.add(message.getMsgId());
        }
        params.put("messageId[]", org.apache.commons.lang.StringUtils.join(messageIdList, ","));
        ApiClient.send(new ApiRequest(ApiRequest.HttpMethod.POST, "chat/delete-messages", "chat/delete-messages" + chatId, params));
    }

    public void loadNewMessagesForPush(PushType pushType, String chatId, String msgId,
                                       boolean markRead, Object body) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);
        params.put("preview", markRead);
        if (appFacade.getChatSessionStorage().getChatSessionById(chatId) != null) {
            String lastMessageId = appFacade.getChatMessageStorage().getMaxIdByChatId(chatId);
            if (pushType == PushType.MESSAGE_AUTHOR_RETRACTION) {
                lastMessageId = msgId;
                params.put("type", "RETRACTED");
            }
            if (org.apache.commons.lang.StringUtils.isNotBlank(lastMessageId)) {
                ChatBase chat = appFacade.getChatStorage().getChatById(chatId);
                params.put("maxDownloadedMsgId", lastMessageId);
                params.put("maxReadMsgId", chat != null ? chat.getMaxAsReadId() : null);
            }
        }
        ApiClient.send(new ApiRequest(ApiRequest.HttpMethod.GET, "chat/new-messages",
                "chat/new-messages" + chatId, params, body));
    }

    public void loadNewMessages(String chatId, boolean markRead, Object body) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);
        params.put("preview", markRead);
        if (appFacade.getChatSessionStorage().getChatSessionById(chatId) != null) {
            String lastMessageId = appFacade.getChatMessageStorage().getMaxIdByChatId(chatId);
            if (org.apache.commons.lang.StringUtils.isNotBlank(lastMessageId)) {
                ChatBase chat = appFacade.getChatStorage().getChatById(chatId);
                params.put("maxDownloadedMsgId", lastMessageId);
                params.put("maxReadMsgId", chat != null ? chat.getMaxAsReadId() : null);
            }
        }
        ApiClient.send(new ApiRequest(ApiRequest.HttpMethod.GET, "chat/new-messages",
                "chat/new-messages" + chatId, params, body));
    }

    static public void logError(String tag,String message){
        Log.e(tag,message);
    }
    public void loadHistoryMessages(String chatId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);
        String firstMessageId = appFacade.getChatMessageStorage().getMinIdByChatId(chatId);
        Log.e("loadHistoryMessages"," request       chatId:"+chatId+"    minId:"+firstMessageId);
        params.put("maxId", firstMessageId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "chat/history-messages",
                "chat/history-messages" + chatId, params, null);
        ApiClient.send(request);
    }

    public void loadChatDetail(String chatId) {
        long now = System.currentTimeMillis();
        if (now - lastChatDetailTime < 500) {
            return;
        }
        lastChatDetailTime = now;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chatId", chatId);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "chat/detail",
                "chat/detail" + chatId, params, true);
        ApiClient.send(request);
    }

    private void handleNewMessages(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        int addedMessageNum = 0;
        String cid = (String) req.getParams().get("chatId");

        if (success) {
            try {
                LoadNewMessagesResp loadNewMessagesResp = AppFacade.instance().getJacksonMapper().fromJson(
                        resp.getJsonData().toString(), LoadNewMessagesResp.class);
                List<ChatMessage> chatMessages = parseMessages(loadNewMessagesResp.getMessages(), cid);

                saveMessages(cid, chatMessages, loadNewMessagesResp.getAllData() != null ? loadNewMessagesResp.getAllData() : true, false);
                addedMessageNum = chatMessages.size();

                ChatSession currentSession = appFacade.getChatSessionStorage().getChatSessionById(cid);
                if (currentSession != null) {
                    if (!AppUtils.isNullOrEmpty(chatMessages)) {
                        appFacade.getChatSessionStorage().updateChatSessionLastUpdateTime(cid,
                                chatMessages.get(chatMessages.size() - 1).getTime(), false);
                    }
                    ChatBase chat = appFacade.getChatStorage().getChatById(cid);
                    if(chat instanceof SingleChatBase){
                        ((SingleChatBase)chat).setRemainTimeInMs(null);
                        appFacade.getChatStorage().updateChat(chat);
                    }
                    if (loadNewMessagesResp.getUnreadMsgCount() != null) {
                        long deltaUnreadMsgCount = loadNewMessagesResp.getUnreadMsgCount() - currentSession.getUnreadCount();
                        currentSession.setUnreadCount(loadNewMessagesResp.getUnreadMsgCount());

                        if (chat instanceof NearbySingleChat) {
                            ChatSession knockSession = appFacade.getChatSessionStorage().getChatSessionById(ChatSession.SessionId.KNOCK);
                            if (knockSession != null) {
                                knockSession.setUnreadCount(knockSession.getUnreadCount() + deltaUnreadMsgCount);
                                appFacade.getChatSessionStorage().updateChatSession(knockSession);
                            }
                        } else if (chat instanceof GroupApplicationChat) {
                            ChatSession groupApplicationSession = appFacade.getChatSessionStorage().getChatSessionById(ChatSession.SessionId.GROUP_APPLICATION);
                            if (groupApplicationSession != null) {
                                groupApplicationSession.setUnreadCount(groupApplicationSession.getUnreadCount() + deltaUnreadMsgCount);
                                appFacade.getChatSessionStorage().updateChatSession(groupApplicationSession);
                            }
                        }
                    }

                    if (!AppUtils.isNullOrEmpty(chatMessages)) {
                        currentSession.setLastUpdateTime(chatMessages.get(chatMessages.size() - 1).getTime());
                    }
                    appFacade.getChatSessionStorage().updateChatSession(currentSession);
                }
            } catch (JsonParseException e) {
                logger.error(AppUtils.getStackTraceString(e));
            }
        }
        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_NEW_MESSAGES, new BaseResponse(resp.getStatusCode(),
                resp.getErrMsg(), new Object[]{cid, addedMessageNum})));

        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>)req.getBody();
        if (body != null) {
            PushNotification notification = (PushNotification) body.get("pushNotification");

            if (notification != null) {
                notificationCountHelper.checkAndUpdateNotification(
                        notification.getPushType().name(), notification.getChatId(), notification.getNotificationId());
                notificationHelper.notifyChatOnBackground(context,
                        notification.getNotifyIntent(), notification.getMessage(),
                        notification.getNotificationId(), notification.getChatId());
            } else if (success) {
                notificationHelper.notifyChatOnForeground(context, cid);
            }
        }

        persistUnreadCount();
    }

    private void handleHistoryMessages(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        boolean endReached = false;
        int loadedNum = 0;
        String chatId = (String) req.getParams().get("chatId");

        if (success) {
            try {
                LoadHistoryMessagesResp loadHistoryMessagesResp = AppFacade.instance().getJacksonMapper().fromJson(
                        resp.getJsonData().toString(), LoadHistoryMessagesResp.class);
                List<ChatMessage> chatMessages = parseMessages(loadHistoryMessagesResp.getMessages(), chatId);

                saveMessages(chatId, chatMessages, loadHistoryMessagesResp.isAllData(), true);
                endReached = loadHistoryMessagesResp.isAllData();
                loadedNum = chatMessages.size();
            } catch (JsonParseException e) {
                logger.error(AppUtils.getStackTraceString(e));
            }
        }
        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_HISTORY_MESSAGES, new BaseResponse(resp.getStatusCode(),
                resp.getErrMsg(), new Object[]{chatId, loadedNum, endReached})));
    }

    private void handleChatDetail(ApiRequest req, JsonResponse resp) {
        boolean success = resp.getStatusCode() == 0;
        String cid = (String) req.getParams().get("chatId");
        Object result = cid;

        Boolean checkExpired = (Boolean)req.getBody();

        if (success) {
            try {
                LoadDetailResp loadDetailResp = AppFacade.instance().getJacksonMapper().fromJson(
                        resp.getJsonData().toString(), LoadDetailResp.class);

                updateChatFromDetail(loadDetailResp.getChat(), loadDetailResp.getLoginUser(),
                        loadDetailResp.getGroupOwner(), loadDetailResp.isHasNewChatMemberBan());

                List<ChatMessage> chatMessages = parseMessages(loadDetailResp.getMessages(), cid);
                if (!AppUtils.isNullOrEmpty(chatMessages)) {
                    appFacade.getChatSessionStorage().updateChatSessionLastUpdateTime(cid,
                            chatMessages.get(chatMessages.size() - 1).getTime(), false);
                }
                if (loadDetailResp.getChat() instanceof MobileGroupChat) {
                    GroupChatDetailData data = new GroupChatDetailData();
                    data.setAllData(loadDetailResp.getAllData());
                    data.setGroupOwner(ScopedUser.parseScopedUser(loadDetailResp.getGroupOwner()));
                    data.setLoginUser(ScopedUser.parseScopedUser(loadDetailResp.getLoginUser()));
                    data.setAnonymousUser(ScopedUser.parseScopedUser(loadDetailResp.getAnonymousUser()));
                    data.setNewMsgCount(loadDetailResp.getMessages().size());
                    data.setNewLikeCount(loadDetailResp.getNewLikeCount());
                    data.setTransfigurationQuota(loadDetailResp.getTransfigurationQuota());
                    data.setVip(loadDetailResp.isVip());
                    data.setChatId(cid);
                    data.setMsg(loadDetailResp.getMsg());
                    data.setShowBar(((MobileGroupChat) loadDetailResp.getChat()).isShowBar());
                    data.setWarningMessage(((MobileGroupChat) loadDetailResp.getChat()).getWarningMessage());
                    result = data;
                } else {
                    appFacade.getChatMessageStorage().deleteChatMessagesByChatId(cid);
                    SingleChatDetailData data = new SingleChatDetailData();
                    data.setAllData(loadDetailResp.getAllData());
                    data.setLoginUser(ScopedUser.parseScopedUser(loadDetailResp.getLoginUser()));
                    data.setAnonymousUser(ScopedUser.parseScopedUser(loadDetailResp.getAnonymousUser()));
                    data.setAvatarId(loadDetailResp.getAvatarId());
                    data.setNewMsgCount(loadDetailResp.getMessages().size());
                    MobileChatParserBase chatParser = chatParserFactory.getParser(loadDetailResp.getChat());
                    ChatBase singleChat = chatParser.parseItem(loadDetailResp.getChat());
                    data.setChat(singleChat);
                    result = data;
                }

                boolean allData = loadDetailResp.getAllData() == null ? true : loadDetailResp.getAllData();
                saveMessages(cid, chatMessages,
                        !org.apache.commons.lang.BooleanUtils.isTrue(checkExpired) ? allData : false, false);
            } catch (JsonParseException e) {
                result = null;
                logger.error(AppUtils.getStackTraceString(e));
            }
        }

        notifyObserversWith(new ObserverResult(ChatObserver.Event.LOAD_CHAT_DETAIL, new BaseResponse(resp.getStatusCode(),
                resp.getErrMsg(), result)));
    }

    private void saveMessages(String chatId, List<ChatMessage> messages, boolean allData, boolean isHistory) {
        if (!AppUtils.isNullOrEmpty(messages)) {
            downloadVoiceMessages(chatId, messages);
            if (isHistory) {
                appFacade.getChatMessageStorage().addHistoryMessages(chatId, messages, true);
            } else {
                appFacade.getChatMessageStorage().addChatMessages(chatId, messages, !allData);
            }
        }
    }
}
