/*
 * Sends group-chat requests (pin to top, join, load) and turns their responses into local storage
 * updates and GroupChatResult notifications to observers. Each public request method hands
 * networkClient an ApiRequest whose body carries what the matching handler needs back, usually the
 * chat id as a String. onResult then routes each response by command string, and for "chat" also
 * by request id, to a private handler that writes chat or session storage before notifying. It
 * also keeps two small private caches, sender roles per chat and groups joined as a normal user,
 * and it gates the create-group-chat screen on the user's organization or joined circles.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.GroupChatImpact;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatParserFactory;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.GroupChatInfoResp;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * networkClient, appFacade, jacksonMapper, notifyObserversWith, getPrivate and savePrivate are not
 * declared in this class, so they come from BasePresenter.
 */
public class ChatGroupHandler extends BasePresenter{

    public ChatGroupHandler(){
        // Each command string passed here with this handler is one of the commands that onResult
        // below dispatches on.
        networkClient.a("chat/group/join", this);
        networkClient.a("chat/group/quit", this);
        networkClient.a("chat", this);
        networkClient.a("chat/group/ban", this);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        // Commands other than these four fall through and are ignored.
        if ("chat/group/join".equals(request.getCmd())) {
            handleJoinResponse(request, response);
        } else if ("chat/group/quit".equals(request.getCmd())) {
            handleQuitResponse(request, response);
        } else if ("chat".equals(request.getCmd())) {
            // getRequestId is dereferenced, so a "chat" response needs a non-null id: setChatTop
            // uses "top_chat_key" and loadChat uses "chat", which is what separates the two.
            if(request.getRequestId().equals("top_chat_key")) {
                handleTopChatResponse(request,response);
            } else {
                //load chat
                handleChatLoadResponse(request, response);
            }
        } else if ("chat/group/ban".equals(request.getCmd())) {
            // The ban command is parsed exactly like a chat load and is reported to observers as a
            // LOAD event.
            handleChatInfoResponse(request, response);
        }
    }


    /**
     * The local session's top state is written only when the status code is 0. Observers get the
     * code in a TOP result.
     */
    private void handleTopChatResponse(ApiRequest request, JsonResponse response) {
        // The body is the params map built by setChatTop; any other body is dropped without
        // notifying observers.
        if(request.getBody() != null && request.getBody() instanceof Map){
            Map<String, Object> textMessageParams = (Map<String, Object>) request.getBody();
            String cid = (String) textMessageParams.get("cid");
            // Unboxing the Boolean throws a NullPointerException if the map has no "top" entry.
            boolean top = (Boolean) textMessageParams.get("top");
            ChatSession chatSession = appFacade.getChatSessionStorage().getChatSessionById(cid);
            if (chatSession != null && response.getStatusCode() == 0) {
                if (top) {
                    chatSession.setTopLevel(1);
                    // The pin time comes from ServerClock rather than the device clock; clearing
                    // the pin nulls both level and time.
                    chatSession.setTopTime(ServerClock.getInstance().currentTime());
                } else {
                    chatSession.setTopLevel(null);
                    chatSession.setTopTime(null);
                }
                appFacade.getChatSessionStorage().updateChatSession(chatSession);
            }
            // Observers get a TOP result even when the session is not stored locally or the code
            // is non-zero.
            GroupChatResult groupChatResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), cid, GroupChatResult.GroupChatEvent.TOP);
            notifyObserversWith(groupChatResult);
        }
    }

    public void setChatTop(String cid, boolean top) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("top", top);
        // The map is passed as both params and body so that handleTopChatResponse can read cid and
        // top back from the request.
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.POST, "chat", "top_chat_key", params, params));
    }

    public void joinGroupChat(String cid, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        if(password != null) {
            params.put("password", password);
        }
        // The body is the bare cid, which handleJoinResponse casts back to a String; the password
        // is sent only when it is non-null.
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.POST, "chat/group/join", "chat/group/join", params, cid));
    }

    public void removeJoinRoute() {
        networkClient.a("chat/group/join");
    }

    public void loadChat(String cid) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // Observers first get a LOAD result with code -1, an empty message and no chat, then a
        // second LOAD result once the response is handled.
        GroupChatResult chatInfoResult = new GroupChatResult(-1, "", cid, GroupChatResult.GroupChatEvent.LOAD);
        notifyObserversWith(chatInfoResult);
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.GET, "chat", "chat", params, cid));
    }

    /**
     * 获取以前缓存的SenderRole
     */
    public SenderRole getCachedSenderRole(String chatId) {
        // With no cache stored yet, the default empty map makes this return null; it also returns
        // null for any chat without a cached role.
        Map<String, SenderRole> chatSenderRoles = getPrivate(new TypeReference<HashMap<String, SenderRole>>() {}, "cached_chat_sender_roles", new HashMap<String, SenderRole>());
        return chatSenderRoles.get(chatId);
    }

    public void cacheSenderRole(String cid, SenderRole senderRole) {
        // A null cid is ignored and nothing is saved.
        if(cid == null) return;

        Map<String, SenderRole> chatSenderRoles = getPrivate(new TypeReference<HashMap<String, SenderRole>>() {}, "cached_chat_sender_roles", new HashMap<String, SenderRole>());
        if (chatSenderRoles.containsKey(cid)) {
            chatSenderRoles.remove(cid);
        }
        // Any earlier role for the same cid is replaced, and the whole map is written back under
        // the same key that getCachedSenderRole reads.
        chatSenderRoles.put(cid, senderRole);
        savePrivate(chatSenderRoles, "cached_chat_sender_roles");
    }

    public void updateNormalUserGroup(String cid, boolean isQuit) {
        List<String> asNormalUserGroups = getPrivate(AvatarUtils.TypeReferences.listStringTypeRef, "as_normal_user_group_ids", new ArrayList<String>());
        // List.add always returns true, so a join appends cid even if it is already listed; a quit
        // removes only the first occurrence and saves only when one was found.
        boolean saveOk = isQuit ? asNormalUserGroups.remove(cid) : asNormalUserGroups.add(cid);
        if (saveOk) {
            savePrivate(asNormalUserGroups, "as_normal_user_group_ids");
        }
    }

    private void handleJoinResponse(ApiRequest request, JsonResponse response) {
        String cid = (String) request.getBody();
        // The chat is read from storage before the status is checked, so the JOIN result carries
        // the stored chat even when the join failed.
        GroupChat groupChat = (GroupChat) appFacade.getChatStorage().getChatById(cid);
        if(response.getStatusCode() == 0) {
            groupChat.setStatus(GroupMemberStatus.JOINED);
            appFacade.getChatStorage().updateChat(groupChat);
            // After a successful join, a session is regenerated from the updated chat so the group
            // shows up among sessions.
            ChatSession chatSession = ChatSession.genChatSessionByChat(groupChat);
            appFacade.getChatSessionStorage().updateChatSession(chatSession);
        }
        GroupChatResult groupChatResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), cid, groupChat, GroupChatResult.GroupChatEvent.JOIN);
        notifyObserversWith(groupChatResult);

    }

    private void handleQuitResponse(ApiRequest request, JsonResponse response) {
        String cid = (String) request.getBody();
        // Only a successful quit marks the stored chat QUITED and deletes its session; observers
        // get the QUIT result either way.
        if(response.getStatusCode() == 0) {
            GroupChat groupChat = (GroupChat) appFacade.getChatStorage().getChatById(cid);
            groupChat.setStatus(GroupMemberStatus.QUITED);
            appFacade.getChatStorage().updateChat(groupChat);
            appFacade.getChatSessionStorage().removeChatSessionById(cid);
        }
        GroupChatResult groupChatResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), cid, GroupChatResult.GroupChatEvent.QUIT);
        notifyObserversWith(groupChatResult);

    }

    private void handleChatLoadResponse(ApiRequest request, JsonResponse response) {
        // A body that is not a String makes this return silently, with no second LOAD
        // notification.
        if(!(request.getBody() instanceof String)) return;
        String cid = (String) request.getBody();

        try {

            if (response.getStatusCode() == 0) {
                GroupChatInfoResp groupChatInfoResp = jacksonMapper.fromJson(response.getJsonData().toString(),GroupChatInfoResp.class);
                GroupChat groupChat = (GroupChat)new MobileChatParserFactory().getParser(groupChatInfoResp.getChat()).parseItem(groupChatInfoResp.getChat());
                GroupChatResult groupChatResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), groupChat, cid, GroupChatResult.GroupChatEvent.LOAD);
                // The impact is set after the result is built, but the result holds the same
                // GroupChat object, so observers still see it.
                groupChat.setImpact(GroupChatImpact.parseGroupChatImpact(groupChatInfoResp.getImpactInfo()));
                appFacade.getChatStorage().updateChat(groupChat);
                notifyObserversWith(groupChatResult);
            } else {
                GroupChatResult groupChatInfoResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), null, cid, GroupChatResult.GroupChatEvent.LOAD);
                notifyObserversWith(groupChatInfoResult);
            }
        } catch (Exception e) {
            GroupChatResult groupChatInfoResult = new GroupChatResult(JsonResponse.STATUS_PARSE_ERROR, null, null, cid, GroupChatResult.GroupChatEvent.LOAD);
            notifyObserversWith(groupChatInfoResult);
        }
    }

    private void handleChatInfoResponse(ApiRequest request, JsonResponse response) {
        // Mirrors handleChatLoadResponse, except that the body is cast without a type check.
        String cid = (String) request.getBody();
        try {

            if (response.getStatusCode() == 0) {
                GroupChatInfoResp groupChatInfoResp = jacksonMapper.fromJson(response.getJsonData().toString(),GroupChatInfoResp.class);
                GroupChat groupChat = (GroupChat)new MobileChatParserFactory().getParser(groupChatInfoResp.getChat()).parseItem(groupChatInfoResp.getChat());
                GroupChatResult groupChatResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), groupChat, cid, GroupChatResult.GroupChatEvent.LOAD);
                groupChat.setImpact(GroupChatImpact.parseGroupChatImpact(groupChatInfoResp.getImpactInfo()));
                appFacade.getChatStorage().updateChat(groupChat);
                notifyObserversWith(groupChatResult);
            } else {
                GroupChatResult groupChatInfoResult = new GroupChatResult(response.getStatusCode(), response.getErrMsg(), null, cid, GroupChatResult.GroupChatEvent.LOAD);
                notifyObserversWith(groupChatInfoResult);
            }
        } catch (Exception e) {
            GroupChatResult groupChatInfoResult = new GroupChatResult(JsonResponse.STATUS_PARSE_ERROR, null, null, cid, GroupChatResult.GroupChatEvent.LOAD);
            notifyObserversWith(groupChatInfoResult);
        }
    }
    /**
     * 开始创建聊天室
     */
    public static void startCreateGroupChat(final Activity activity, final GroupChatType chatType) {
        // The privilege check delivers the profile asynchronously; a null profile only shows a
        // toast.
        UserSettingsHelper.getInstance().checkPrivilege(activity, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile profile, UserPrivilege userPrivilege) {
                if (profile == null) {
                    ToastHelper.showToast(activity, "获取个人信息失败", 1);
                    return;
                }
                // Organization chats need the user's own organization id to equal the chat type's
                // id; for example, a user in organization "A" who taps a chat type for
                // organization "B" falls through to the last branch.
                if(chatType.getCircleType() == Circle.CircleType.ORGANIZATION){
                    if (profile.getAppOrganizationV2() != null && profile.getAppOrganizationV2().getId() != null
                            && chatType.getId().equals(profile.getAppOrganizationV2().getId())) {
                        FeedCircleSelection circleSelection = new FeedCircleSelection(FeedType.ORGANIZATION, chatType.getCircle());
                        CreateGroupChatActivity.startCreateGroupChat(activity, -1, circleSelection);
                    } else if (profile.getAppOrganizationV2() == null) {
                        showAlert(activity, "您还未加入任何组织，不能在此创建群聊哦");
                    } else {
                        // The message names the user's current organization and the chat type's
                        // display name.
                        showAlert(activity, "您所在的【" + profile.getAppOrganizationV2().getCircleName() + "】不能在别的组织下创建群聊哦(需要将组织设置成【" + chatType.getDisplayName() + "】才能在此创建群聊)");
                    }
                } else {
                    boolean hasJoined = false;
                    // Only the first joined circle whose id matches opens the creation screen, and
                    // the loop stops there.
                    for (Circle circle : profile.getJoinedCircles()) {
                        if (chatType.getId().equals(circle.getId())) {
                            FeedCircleSelection circleSelection = new FeedCircleSelection(FeedType.CIRCLE, chatType.getCircle());
                            CreateGroupChatActivity.startCreateGroupChat(activity, -1, circleSelection);
                            hasJoined = true;
                            break;
                        }
                    }

                    // A null profile was handled above, so reaching here means no joined circle
                    // matched.
                    if (!hasJoined) {
                        showAlert(activity, "您还未加入本圈子，不能在此创建群聊哦");
                    }
                }
            }
        }, false, false);
    }
    protected static void showAlert(Context context, String msg) {
        // The dialog's only button is the negative one, and it just dismisses the dialog.
        TextSizedAlertDialogBuilder alertDialogBuilder = new TextSizedAlertDialogBuilder(context, context.getResources().getDisplayMetrics(), new EventBus());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Touches outside the dialog do not close it, so the user has to press the button.
        alertDialog.setCanceledOnTouchOutside(false);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

}
