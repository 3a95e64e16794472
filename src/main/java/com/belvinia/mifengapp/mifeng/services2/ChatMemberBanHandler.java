/*
 * Sends chat moderation requests (ban detail, ban cancel, kick, banned-member list) and passes
 * each result to a caller-supplied BanCallback. Each request method puts its id in the params and
 * the callback in the request body. onResult routes responses by command string, and every handler
 * casts the body back to a BanCallback. Ban detail and banned-member responses are also parsed and
 * written to report and banned-member storage before the callback runs.
 */
package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBannedMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessageReport;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.BanDetailResp;
import com.belvinia.mifengapp.mifeng.network.domain.BannedMembersResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMemberBanHandler extends BasePresenter{

    /**
     * Each command string passed here with this handler is one of those onResult dispatches on;
     * other commands are ignored.
     */
    public ChatMemberBanHandler(){
        networkClient.a("chat/member/ban/detail", this);
        networkClient.a("chat/member/ban/cancel", this);
        networkClient.a("chat/group/kick", this);
        networkClient.a("chat/member/bans", this);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        if ("chat/member/ban/detail".equals(request.getCmd())) {
            handleBanDetailResponse(request, response);
        } else if ("chat/member/ban/cancel".equals(request.getCmd())) {
            handleCancelResponse(request, response);
        } else if ("chat/group/kick".equals(request.getCmd())) {
            handleKickResponse(request, response);
        } else if ("chat/member/bans".equals(request.getCmd())) {
            handleBansResponse(request, response);
        }
    }

    public void fetchBanDetail(String bid, BanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // The callback rides in the request body, while bid goes in the params, where
        // handleBanDetailResponse reads it back.
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.GET, "chat/member/ban/detail", "chat/member/ban/detail", params, callback));
    }


    public void cancelBan(String bid, BanCallback banCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.POST, "chat/member/ban/cancel", "chat/member/ban/cancel", params, banCallback));
    }

    public void kickMember(String memberId, BanCallback banCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("suid", memberId);
        // The member id is sent under the key "suid"; no chat id is included.
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.POST, "chat/group/kick", "chat/group/kick", params, banCallback));
    }

    public void fetchBans(String cid, BanCallback banCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        networkClient.a(new ApiRequest(ApiRequest.HttpMethod.GET, "chat/member/bans", "chat/member/bans", params, banCallback));
    }



    private void handleBanDetailResponse(ApiRequest request, JsonResponse response) {
        BanCallback banCallback = (BanCallback) request.getBody();
        boolean success = false;
        // Success depends only on the status code; a parse or storage failure afterward is only
        // logged, and the callback still receives true.
        if (response.getStatusCode() == 0) {
            success = true;
        }
        if(success) {
            try {
                BanDetailResp banDetailResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), BanDetailResp.class);
                // bid is taken from the request params, which fetchBanDetail filled, and it is
                // used both as the storage key and as the parse argument.
                String bid = (String) request.getParams().get("bid");
                appFacade.getChatMessageReportStorage().updateChatMessageReports(bid, ChatMessageReport.parseChatMessageReports(bid, banDetailResp.getReports()));
            } catch (Exception e) {
                logger.error("parse data err",e);
            }
        }
        // Any null callback is skipped, so a request can be sent without one.
        if (banCallback != null) {
            banCallback.onBanDetailResult(success,response.getStatusCode(), response.getErrMsg());
        }
    }

    private void handleCancelResponse(ApiRequest request, JsonResponse response) {
        BanCallback banCallback = (BanCallback) request.getBody();

        if (banCallback != null) {
            banCallback.onCancelResult(response.getStatusCode() == 0, response.getStatusCode(), response.getErrMsg());
        }
    }

    private void handleKickResponse(ApiRequest request, JsonResponse response) {
        BanCallback banCallback = (BanCallback) request.getBody();
        boolean success = response.getStatusCode() == 0;
        if (banCallback != null) {
            banCallback.onKickResult(success, response.getStatusCode(), response.getErrMsg());
        }
    }

    private void handleBansResponse(ApiRequest request, JsonResponse response) {
        BanCallback banCallback = (BanCallback) request.getBody();
        boolean success = response.getStatusCode() == 0;
        // cid comes from the params set in fetchBans and keys the stored banned-member list.
        String cid = (String) request.getParams().get("cid");
        List<ChatBannedMember> bannedMembers = new ArrayList<>();
        if(success) {
            try {
                BannedMembersResp bannedMembersResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), BannedMembersResp.class);
                bannedMembers = ChatBannedMember.parseBannedChatMember(cid,bannedMembersResp.getBannedMembers());
                // The stored list for cid is updated only when both the status is 0 and parsing
                // succeeds; the parsed list itself is not passed to the callback.
                appFacade.getChatBannedMemberStorage().updateChatBannedMembers(cid, bannedMembers);
            } catch (Exception e) {
                logger.error("parse data err", e);
            }
        }

        if (banCallback != null) {
            // The callback receives only the status, code and message; callers read banned members
            // from storage.
            banCallback.onBansResult(response.getStatusCode() == 0, response.getStatusCode(), response.getErrMsg());
        }
    }

    /**
     * Every method is an empty default, so callers override only the results they need.
     */
    public static class BanCallback{
        protected void onBanDetailResult(boolean success,int errCode, String errMsg) {}
        protected void onCancelResult(boolean success, int statusCode, String errMsg) {}
        protected void onKickResult(boolean success, int statusCode, String errMsg) {}
        protected void onBansResult(boolean success,int statusCode, String errMsg) {}
    }

    private static final Logger logger = LoggerFactory.getLogger(ChatMemberBanHandler.class);
}
