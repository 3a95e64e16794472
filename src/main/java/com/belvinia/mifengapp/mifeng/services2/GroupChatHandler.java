/*
 * Fetches group-chat lists from the server, writes the parsed chats into the chat storage and
 * reports each outcome to observers. Callers start with requestGroupChatList or
 * requestMyGroupChatList, and the network client hands each response to onResult, which picks a
 * handler by command string. For list requests the GroupChatType travels in the request body, and
 * dispatchGroupChatResponse reads it back to choose the parser path. Friend lists also store a
 * "tm" value that the next friend request sends back.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatListResult;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupResult;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FriendGroupChatListResp;
import com.belvinia.mifengapp.mifeng.network.domain.MineGroupListResp;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupChatHandler extends BasePresenter {

    private final static Logger logger = LoggerFactory.getLogger(GroupChatHandler.class);

    /**
     * Keeps the full generic type List<MobileGroupChat> so the mapper builds typed elements; one
     * instance is reused for every list response.
     */
    private final TypeReference<List<MobileGroupChat>> groupChatListType = new TypeReference<List<MobileGroupChat>>(){ };

    public GroupChatHandler() {
        networkClient.registerHandler("organization/suggestions", this);
        networkClient.registerHandler("chat/group", this);
        networkClient.registerHandler("chat/group/joinable", this);
        networkClient.registerHandler("chat/group/my", this);
        networkClient.registerHandler("cs/location/groups", this);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse jsonResponse) {
        // Dispatch is by command only; a command with no matching branch produces no observer
        // result.
        if ("chat/group".equals(request.getCmd())) {
            handleGroupResult(request, jsonResponse);
        } else if ("chat/group/joinable".equals(request.getCmd()) || "cs/location/groups".equals(request.getCmd())) {
            dispatchGroupChatResponse(request, jsonResponse);
        }  else if ("chat/group/my".equals(request.getCmd())) {
            handleOwnerGroupChatList(request, jsonResponse);
        }
    }

    /**
     * Only the "created" part of the friend response becomes the list. If parsing or storage
     * fails, the error is logged and observers still get a result with the response's status code,
     * and the list stays null when parsing failed before it was assigned.
     */
    private void handleFriendGroupChatList(ApiRequest request, JsonResponse jsonResponse) {
        JsonNode jsonNode = jsonResponse.getJsonData();
        List<GroupChat> groupChatList = null;
        try {
            FriendGroupChatListResp friendGroupChatListResp = jacksonMapper.readValue(jsonNode.toString(), FriendGroupChatListResp.class);
            groupChatList = AppUtils.parseGroupChats(friendGroupChatListResp.getCreated());
            // This stored "tm" is what requestGroupChatList sends as the "tm" parameter on the
            // next FRIEND request, with 0 as the default.
            preferencesHelper.savePrivate(friendGroupChatListResp.getTm(), "tm");
            appFacade.getChatStorage().updateChats(groupChatList);
        } catch (Exception e) {
            logger.error("handle friend group chat list response error", e);
        }
        notifyObserversWith(new GroupChatListResult(jsonResponse.getStatusCode(), jsonResponse.getErrMsg(), groupChatList, GroupChatType.FRIEND));
    }

    /**
     * Shared by the organization, same-city and circle lists; only the circleType string handed to
     * readNodeValue differs between them.
     */
    private void handleGroupChatList(GroupChatType groupChatType, String circleType, ApiRequest request, JsonResponse jsonResponse) {
        JsonNode jsonNode = jsonResponse.getJsonData();
        List<GroupChat> groupChatList = null;
        try {
            List<MobileGroupChat> mobileGroupChats = jacksonMapper.readNodeValue(jsonNode, groupChatListType, circleType);
            groupChatList = AppUtils.parseGroupChats(mobileGroupChats);
            appFacade.getChatStorage().updateChats(groupChatList);
        } catch (Exception e) {
            logger.error("handle group chat list response error", e);
        }
        notifyObserversWith(new GroupChatListResult(jsonResponse.getStatusCode(), jsonResponse.getErrMsg(), groupChatList, groupChatType));
    }

    private void dispatchGroupChatResponse(ApiRequest request, JsonResponse jsonResponse) {
        // Precondition: the body is the Map built by requestGroupChatList, holding the type under
        // "groupChatType"; any other body fails the cast or the lookup.
        GroupChatType groupChatType = (GroupChatType) ((Map) request.getBody()).get("groupChatType");

        // A failed status skips parsing and reports a null list tagged with the requested type.
        if (jsonResponse.getStatusCode() != 0) {
            notifyObserversWith(new GroupChatListResult(jsonResponse.getStatusCode(), jsonResponse.getErrMsg(), null, groupChatType));
        } else {
            // Types are matched by id. For example, SAME_CITY parses with "cs", ORGANIZATION with
            // "organizational", and any other non-friend type falls through to "circle".
            if (groupChatType.getId().equals(GroupChatType.FRIEND.getId())) {
                handleFriendGroupChatList(request, jsonResponse);
            } else {
                if (groupChatType.getId().equals(GroupChatType.ORGANIZATION.getId())) {
                    handleGroupChatList(groupChatType, "organizational", request, jsonResponse);
                } else if (groupChatType.getId().equals(GroupChatType.SAME_CITY.getId())) {
                    handleGroupChatList(groupChatType, "cs", request, jsonResponse);
                } else {
                    handleGroupChatList(groupChatType, "circle", request, jsonResponse);
                }
            }
        }
    }

    private void handleOwnerGroupChatList(ApiRequest request, JsonResponse jsonResponse) {
        // On a failed status, observers get the "loadOwnerGroupChat" tag with status and message
        // but no sections.
        if (jsonResponse.getStatusCode() != 0) {
            notifyObserversWith(new ObserverResult("loadOwnerGroupChat", new BaseResponse(jsonResponse.getStatusCode(), jsonResponse.getErrMsg())));
        } else {
            SectionMap<String, GroupChat> sectionMap = new SectionMap<>();
            // Starting from an empty response object means a parse failure still leaves a non-null
            // resp, so the getters below still run.
            MineGroupListResp resp = new MineGroupListResp();
            try {
                String jsonStr = jsonResponse.getJsonData().toString();
                resp = jacksonMapper.readValue(jsonStr, MineGroupListResp.class);
            } catch (Exception e) {
                logger.error(e.toString(), e);
            }
            List<GroupChat> owned = AppUtils.parseGroupChats(resp.getOwned());
            List<GroupChat> joined = AppUtils.parseGroupChats(resp.getJoined());

            // A part becomes a section only when it has chats, and owned is added before joined.
            // For example, 2 owned and 0 joined chats give a map with one section, and only the
            // owned chats are written to storage.
            if (owned != null && owned.size() > 0) {
                sectionMap.add(context.getResources().getString(R.string.group_chat_group1), owned);
                appFacade.getChatStorage().updateChats(owned);
            }
            if (joined != null && joined.size() > 0) {
                sectionMap.add(context.getResources().getString(R.string.group_chat_group2), joined);
                appFacade.getChatStorage().updateChats(joined);
            }

            notifyObserversWith(new ObserverResult("loadOwnerGroupChat",
                    new BaseResponse(jsonResponse.getStatusCode(),jsonResponse.getErrMsg(), sectionMap)));
        }
    }

    private void handleGroupResult(ApiRequest request, JsonResponse jsonResponse){
        notifyObserversWith(new GroupResult(jsonResponse.getStatusCode(),jsonResponse.getErrMsg(), GroupResult.GroupListEvent.SET_GROUP_CIRCLE));
    }

    public void requestGroupChatList(GroupChatType groupChatType){
        // Observers first see a placeholder with status -1 and no list for this type, before the
        // request is sent.
        notifyObserversWith(new GroupChatListResult(-1, "", null, groupChatType));

        Map<String, Object> params = new HashMap<>();
        String cmd = "chat/group/joinable";
        if (GroupChatType.FRIEND.equals(groupChatType)) {
            params.put("tm", preferencesHelper.getPrivate(Long.class, "tm", 0L));
        }

        // Friend and organization lists send the type id as "type"; same city switches to its own
        // command and sends the city id as "locationId"; every other type sends its id as
        // "circleId".
        if (GroupChatType.FRIEND.getId().equals(groupChatType.getId()) || GroupChatType.ORGANIZATION.getId().equals(groupChatType.getId())) {
            params.put("type", groupChatType.getId());
        } else if (GroupChatType.SAME_CITY.getId().equals(groupChatType.getId())) {
            cmd = "cs/location/groups";
            params.put("locationId", groupChatType.getCity().getId());
        } else {
            params.put("circleId", groupChatType.getId());
        }

        Map<String, Object> body = new HashMap<>();
        // The type goes in the body rather than the query so that the response handler can recover
        // it.
        body.put("groupChatType", groupChatType);

        ApiRequest apiRequest = new ApiRequest(ApiRequest.HttpMethod.GET, cmd, cmd, params, body);
        networkClient.sendRequest(apiRequest);
    }

    public void requestMyGroupChatList() {
        String cmd = "chat/group/my";
        Map<String, Object> params = new HashMap<>();
        // Null body is fine here because handleOwnerGroupChatList never reads the body.
        ApiRequest apiRequest = new ApiRequest(ApiRequest.HttpMethod.GET, cmd, cmd, params, null);
        networkClient.sendRequest(apiRequest);
    }
}
