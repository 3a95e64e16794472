/*
 * Sends friend-relationship requests: checking a relationship, adding and deleting friends,
 * listing friends and applications, updating application status, and fetching first-use flags,
 * profile data and card details. The constructor registers ten commands. onResult handles only the
 * friend-check and application-status results, by opening dialogs or toasts; the others rely on
 * the callback passed with each call. Every request method first stores its caller in the shared
 * context field, and the result handlers use that field. Calls that receive an activity go through
 * sendRequest, while fetchUserInformation and fetchFriendCardInformation execute directly on the
 * network client.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.ApiRequest.HttpMethod;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CheckFriendResp;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.ErrorDialogActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.SuccessDialogActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.UserInfoActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class FriendHandler extends BasePresenter {
    public FriendHandler() {
        networkClient.registerHandler("application/friend/check", this);
        networkClient.registerHandler("application/isFirstStatus", this);
        networkClient.registerHandler("friends/card/information", this);
        networkClient.registerHandler("application/friend", this);
        networkClient.registerHandler("chat/friends", this);
        networkClient.registerHandler("application/list", this);
        networkClient.registerHandler("application/status", this);
        networkClient.registerHandler("application/isFirstAgree", this);
        networkClient.registerHandler("chat/friend/delete", this);
        networkClient.registerHandler("receiver/user/information", this);
    }


    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        // Results of the other eight registered commands get no branch here and are left to their
        // per-call callbacks.
        if (request.getCmd().equals("application/friend/check")) {
            handleFriendCheckResponse(request, response);
        } else if (request.getCmd().equals("application/status")) {
            handleStatusResponse(request, response);
        }
    }

    /**
     * 判断是否是好友关系
     *
     * @param request
     * @param response
     */
    public void handleFriendCheckResponse(ApiRequest request, JsonResponse response) {
        // Status 0 parses the body. A message opens the success dialog tagged add_FRIEND;
        // otherwise an id and a type open the user profile; otherwise a generic error dialog is
        // shown. Status 100 shows the server message in an error dialog, and any other status
        // shows it as a toast. A parse failure is only printed.
        switch (response.getStatusCode()) {
            case 0:
                try {
                    CheckFriendResp checkFriendResp = jacksonMapper.parse(response.getJsonString(), CheckFriendResp.class);
                    if (!TextUtils.isEmpty(checkFriendResp.getMsg())) {
                        SuccessDialogActivity.start(context, checkFriendResp.getMsg(), checkFriendResp.getUserId(), checkFriendResp.getID(), checkFriendResp.getType(), "add_FRIEND");
                    } else if (checkFriendResp.getID() != null && checkFriendResp.getType() != null) {
                        UserInfoActivity.start(context, checkFriendResp.getUserId(), checkFriendResp.getID(), checkFriendResp.getType());
                    } else {
                        ErrorDialogActivity.start(context, "请求失败");
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                ErrorDialogActivity.start(context, response.getErrMsg());
                break;
            default:
                ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * 处理申请状态更新的结果
     *
     * @param request
     * @param response
     */
    public void handleStatusResponse(ApiRequest request, JsonResponse response) {
        // An empty body on status 0 shows a completion toast and posts a FriendChangeEvent. A body
        // with a message opens the success dialog tagged agree_FRIEND. A parse failure also posts
        // FriendChangeEvent so friend lists still refresh.
        switch (response.getStatusCode()) {
            case 0:
                try {
                    if (TextUtils.isEmpty(response.getJsonString())) {
                        ToastHelper.showToast(context, "操作完成", Toast.LENGTH_LONG);
                        de.greenrobot.event.EventBus.getDefault().post(new FriendChangeEvent());
                    } else {
                        CheckFriendResp checkFriendResp = jacksonMapper.parse(response.getJsonData().toString(), CheckFriendResp.class);
                        if (!TextUtils.isEmpty(checkFriendResp.getMsg())) {
                            SuccessDialogActivity.start(context, checkFriendResp.getMsg(), checkFriendResp.getUserId(), checkFriendResp.getID(), checkFriendResp.getType(), "agree_FRIEND");
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    de.greenrobot.event.EventBus.getDefault().post(new FriendChangeEvent());
                }
                break;
            case 100:
                ErrorDialogActivity.start(context, response.getErrMsg());
                break;
            default:
                ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_SHORT);
                break;
        }
    }


    /**
     * 检查好友关系
     *
     * @param friendUid
     */
    public void checkFriend(BaseMimiActivity activity, String friendUid, String friendType) {
        // The stored activity is the context that handleFriendCheckResponse later uses to start
        // its dialogs. A later call to any method here replaces it.
        this.context = activity;

        Map<String, Object> params = new HashMap<>();
        // friendType is used as the parameter name and friendUid as its value. If either is null,
        // the check is sent with no parameters.
        if (friendUid != null && friendType != null) {
            params.put(friendType, friendUid);
        }
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "application/friend/check", "application/friend/check", params, null);
        // Passes this handler as the callback, so the result is handled by
        // handleFriendCheckResponse rather than by a caller's callback.
        sendRequest(activity, request, this);
    }

    /**
     * 获取首次状态
     *
     * @param activity
     * @param callback
     */
    public void fetchIsFirstStatus(BaseMimiActivity activity, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        HashMap<String, Object> params = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET, "application/isFirstStatus", "application/isFirstStatus", params, null, callback);
        sendRequest(activity, request, callback);
    }

    /**
     * 获取是否首次同意
     */
    public void fetchIsFirstAgree(BaseMimiActivity activity, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        HashMap<String, Object> params = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET, "application/isFirstAgree", "application/isFirstAgree", params, null, callback);
        sendRequest(activity, request, callback);
    }

    /**
     * @param cid
     * @param suId
     * @param isAnonymous
     * @param callback
     */
    public void fetchUserInformation(Context context, String cid, String suId, boolean isAnonymous, HttpProcessor.ResultCallback callback) {
        // Executed directly without sendRequest, so the context is stored here but no activity is
        // passed to the send.
        this.context = context;
        Map<String, Object> params = new HashMap<>();
        params.put("isAnonymous", isAnonymous);
        params.put("suid", suId);
        params.put("cid", cid);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "receiver/user/information", "receiver/user/information", params, null, callback);
        networkClient.execute(request);
    }

    /**
     * 获取好友名片
     *
     * @param context
     * @param uId
     * @param callback
     */
    public void fetchFriendCardInformation(Context context, String uId, HttpProcessor.ResultCallback callback) {
        this.context = context;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uId);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "friends/card/information", "friends/card/information", params, null, callback);
        networkClient.execute(request);
    }


    /**
     * 加为好友
     *
     * @param activity
     * @param suid     用户suid
     * @param cid      用户cid
     * @param type     cid对应的参数名
     * @param callback
     */
    public void addFriend(BaseMimiActivity activity, String suid, String cid, String type, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", suid);
        // As in checkFriend, the caller picks the parameter name through type, and cid is sent
        // under that name.
        params.put(type, cid);
        ApiRequest request = new ApiRequest(HttpMethod.POST, "application/friend", "application/friend", params, null, callback);
        sendRequest(activity, request, callback);
    }


    /**
     * 删除好友
     *
     * @param activity
     * @param suid
     * @param callback
     */
    public void deleteFriend(BaseMimiActivity activity, String suid, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        Map<String, Object> params = new HashMap<>();
        params.put("friendUserId", suid);
        ApiRequest request = new ApiRequest(HttpMethod.POST, "chat/friend/delete", "chat/friend/delete", params, null, callback);
        sendRequest(activity, request, callback);
    }

    /**
     * 获取好友列表
     *
     * @param activity
     * @param callback
     */
    public void fetchChatFriends(BaseMimiActivity activity, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        HashMap<String, Object> params = new HashMap<>();
        ApiRequest request = new ApiRequest(HttpMethod.GET, "chat/friends", "chat/friends", params, null, callback);
        sendRequest(activity, request, callback);
    }

    /**
     * 获取申请列表
     *
     * @param activity
     * @param callback
     */
    public void fetchApplicationList(BaseMimiActivity activity, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        HashMap<String, Object> params = new HashMap<>();
        // The request is built without a callback, but the caller's callback is still handed to
        // sendRequest.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "application/list", "application/list", params, null);
        sendRequest(activity, request, callback);
    }

    /**
     * @param activity
     * @param userId
     * @param status
     * @param callback
     */
    public void updateApplicationStatus(BaseMimiActivity activity, String userId, String status, HttpProcessor.ResultCallback callback) {
        this.context = activity;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("status", status);
        ApiRequest request = new ApiRequest(HttpMethod.GET, "application/status", "application/status", params, null, callback);
        // A null callback makes this handler receive the result, so handleStatusResponse shows its
        // toast or dialog. A non-null callback leaves all handling to the caller.
        if (callback == null) {
            sendRequest(activity, request, this);
        } else {
            sendRequest(activity, request, callback);
        }
    }
}
