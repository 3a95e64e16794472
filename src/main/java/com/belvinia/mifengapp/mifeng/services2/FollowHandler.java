/*
 * Follows and unfollows users and loads the follow list, keeping a process-wide map from user id
 * to follow-button state. Results of follow and unfollow requests sent through the registered path
 * arrive at onResult, which opens a dialog or shows a toast depending on the status code.
 * toggleFollow instead attaches its own callback. On success it flips the button state in the
 * shared map, notifies observers with a FollowChangeEvent, informs the caller and may reload the
 * moving feed. isAuthorInFeeds lets callers test whether a follow change concerns the author of
 * any loaded secret.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LockMovingStatus;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.ApiRequest.HttpMethod;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CheckFriendResp;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.ErrorDialogActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.SuccessDialogActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.UserInfoActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowHandler extends BasePresenter {

    /**
     * Static, so every FollowHandler instance and every caller share the same map. It is written
     * by putButtonStatus and by a successful toggleFollow. getButtonStatus returns null for a user
     * that has never been stored.
     */
    public static HashMap<String, ButtonStatusEnum> buttonStatusMap = new HashMap<>();

    public FollowHandler() {
        networkClient.registerHandler("user/follow", this);
        networkClient.registerHandler("remove/user/follow", this);
        networkClient.registerHandler("user/all/follows", this);
    }

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
        if (request.getCmd().equals("user/follow")) {
            handleFollowResponse(request, response);
        } else if (request.getCmd().equals("remove/user/follow")) {
            handleUnfollowResponse(request, response);
        }
    }

    public static void putButtonStatus(String userId, ButtonStatusEnum status) {
        buttonStatusMap.put(userId, status);
    }

    public static ButtonStatusEnum getButtonStatus(String userId) {
        return buttonStatusMap.get(userId);
    }

    /**
     * Linear scan that returns true at the first secret whose author id equals the event's user
     * id. Non-secret items and items with no author or author id are skipped, so an empty list, or
     * one holding only anonymous feeds, gives false. The feeds list itself must not be null,
     * because the for-each loop would throw.
     */
    public static boolean isAuthorInFeeds(List<Feed> feeds, FollowChangeEvent followInFeedEvent) {
        boolean isAuthorInFeeds = false;
        for (Feed feed : feeds) {
            Object item = feed.getFeedItem();
            if (item == null || !(item instanceof Secret)) continue;
            ScopedUser scopeUser = ((Secret) item).getAuthorScopedUser();
            if (scopeUser == null) continue;
            String userId = scopeUser.getUserId();
            //feed的作者是匿名或者无法获取作者id
            if (userId == null || !userId.equals(followInFeedEvent.getUserId())) continue;
            isAuthorInFeeds = true;
            break;
        }
        return isAuthorInFeeds;

    }


    /**
     * 关注好友
     *
     * @param request
     * @param response
     */
    public void handleFollowResponse(ApiRequest request, JsonResponse response) {
        // Status 0 parses the body. A non-empty message opens the success dialog tagged
        // add_FRIEND; otherwise an id and a type open the user profile; otherwise a generic error
        // dialog is shown. Status 100 shows the server message in an error dialog, and any other
        // status shows it as a toast. A parse failure is only printed, so the user sees nothing.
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
     * 取消关注好友
     *
     * @param request
     * @param response
     */
    public void handleUnfollowResponse(ApiRequest request, JsonResponse response) {
        // An empty body on status 0 shows a completion toast and posts a FriendChangeEvent. A body
        // with a message opens the success dialog tagged agree_FRIEND and posts no event. A parse
        // failure also posts FriendChangeEvent, so listeners still refresh.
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
     * 获取关注列表
     */
    public void loadFollows(final FeedEvent eventType, long maxId, long lastPageSize, HttpProcessor.ResultCallback callback) {
        // The page size is fixed at 20. maxTime is added only for LOAD_MORE, so any other event
        // type requests the first page. The event type is also stored in the request's extras
        // under KEY_FEED_TYPE.
        Map<String, Object> params = new HashMap<String, Object>();
        int pageSize = 20;
        params.put("ps", pageSize);
        if (eventType == FeedEvent.LOAD_MORE) {
            params.put("maxTime", maxId);
        }
        final Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("KEY_FEED_TYPE", eventType);

        ApiRequest request = new ApiRequest(HttpMethod.GET, "user/all/follows", "user/all/follows", params, extra, callback);
        networkClient.execute(request);
    }

    /**
     * 关注或取消关注好友(根据参数)
     *
     * @param buttonStatus
     * @param userId
     * @param callback
     * @return 反转后的按钮状态
     */
    public ButtonStatusEnum toggleFollow(final ButtonStatusEnum buttonStatus, final String userId,
                                         final FollowCallback callback) {
        // The request id combines the direction and the user id, for example follow_user42, so it
        // can identify a pending request for that user and direction.
        Map<String, Object> params = new HashMap<String, Object>();

        final String requestId;
        if (buttonStatus == ButtonStatusEnum.ENABLE) {
            requestId = "follow_user" + userId;
        } else {
            requestId = "unfollow_user" + userId;
        }

        // 取消还没有响应的相同请求。
        networkClient.cancelRequests(requestId);

        String method = buttonStatus == ButtonStatusEnum.DISABLE ? "remove/user/follow" : "user/follow";
        params.put("followUserId", userId);

        ApiRequest request = new ApiRequest(HttpMethod.POST, method, requestId,
                params, null, new HttpProcessor.ResultCallback() {

            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // On success the stored state becomes the inverse of the state that was sent.
                // Observers receive code 103 with the change event, the callback gets the new
                // state and a tip, and the moving feed is reloaded only when its home extra says
                // it is locked.
                if (response.isSuccess()) {
                    ButtonStatusEnum newStatus = invertStatus(buttonStatus);
                    String tips = "关注成功";
                    if (newStatus == ButtonStatusEnum.ENABLE) {
                        tips = "取消成功";
                    }
                    buttonStatusMap.put(userId, newStatus);
                    FollowChangeEvent changeEvent = new FollowChangeEvent();
                    changeEvent.setUserId(userId);
                    changeEvent.setNewStatus(newStatus);
                    notifyObserversWith(new ObserverResult(Integer.valueOf(103), new BaseResponse(response.getStatusCode(), response.getErrMsg(), changeEvent)));
                    if (callback != null)
                        callback.onFollowChanged(true, newStatus, tips);

                    //刷新锁定圈的列表
                    FeedModule movingModule = AppFacade.instance().getFeedModuleStorage().getFeedModule(FeedType.MOVING, null);
                    if (movingModule.getHomeExtra() != null && movingModule.getHomeExtra().getLockMovingStatus() == LockMovingStatus.LOCK) {
                        HandlerRegistry.getInstance().getFeedRequestHandler().loadFeeds(FeedType.MOVING, true, null);
                    }
                } else {
                    // On failure the callback gets the original state back, so the button can show
                    // what it showed before the tap.
                    if (callback != null)
                        callback.onFollowChanged(false, buttonStatus, "操作失败，请稍后再试");
                }
            }
        });
        networkClient.execute(request);

        // Returns the inverted state at once, before any response arrives. For example, ENABLE
        // returns DISABLE, while the network result later confirms or reverts it through the
        // callback.
        return invertStatus(buttonStatus);
    }

    /**
     * 反转关注按钮状态
     *
     * @param buttonStatus
     * @return
     */
    private ButtonStatusEnum invertStatus(ButtonStatusEnum buttonStatus) {
        // Swaps ENABLE and DISABLE. Any other value, including null, is returned unchanged.
        if (buttonStatus == ButtonStatusEnum.ENABLE) {
            buttonStatus = ButtonStatusEnum.DISABLE;
        } else if (buttonStatus == ButtonStatusEnum.DISABLE) {
            buttonStatus = ButtonStatusEnum.ENABLE;
        }
        return buttonStatus;
    }

    /**
     * Reports whether the change succeeded, the button state to show and a message for the user.
     */
    public interface FollowCallback {
        void onFollowChanged(boolean result, ButtonStatusEnum status, String msg);
    }
}
