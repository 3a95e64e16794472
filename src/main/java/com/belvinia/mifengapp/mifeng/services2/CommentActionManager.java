/*
 * Sends comment-related requests to the server (loading a comment's detail, posting a comment or
 * reply, removing, blocking or unblocking a comment, and fetching a survey result image) and turns
 * each reply into a response event posted to listeners. Each public method builds a parameter map
 * and queues an ApiRequest with its own callback. That callback copies the status code and error
 * message into a new event, adds parsed data only on success, then posts the event. A parse error
 * is logged and the event still goes out, without its payload. The stored commentId is read only
 * when a send fails, to decide whether to show a notification.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.content.Intent;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventBlockComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventLoadCommentDetail;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventMadeSurveyResult;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRemoveComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventReplyComment;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSendComment;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.CommentDetailResp;
import com.belvinia.mifengapp.mifeng.network.domain.MadeSurveyResp;
import com.belvinia.mifengapp.mifeng.network.domain.SendCommentResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentActionManager extends BasePresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommentActionManager.class);

    /**
     * Set through setCommentId and null until then; compared with a secret id in the failure path
     * of sendComment.
     */
    private String commentId;

    @Override
    public void onResult(ApiRequest request, JsonResponse response) {
    }

    public void loadCommentDetail(String commentId) {
        Map<String, Object> param = new HashMap<>();
        param.put("commentId", commentId);

        // The third argument, loadCommentDetail, is the same string that reloadCommentDetail
        // passes to cancelRequests.
        enqueue(new ApiRequest(ApiRequest.HttpMethod.GET, "comment", "loadCommentDetail", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        // Built before the success check so a failed request is still reported
                        // with its status code and error message.
                        RespEventLoadCommentDetail respEvent = new RespEventLoadCommentDetail(response.getStatusCode(), response.getErrMsg());
                        if (response.isSuccess()) {
                            try {
                                CommentDetailResp commentDetailResp = jacksonMapper.fromJson(response.getJsonString(), CommentDetailResp.class);
                                Secret secret = Secret.parseSecret(commentDetailResp.getSecret());
                                // The parsed secret is written to secret storage before the event
                                // is posted, not only carried on the event.
                                appFacade.getSecretStorage().updateSecret(secret);
                                Comment comment = Comment.parseComment(commentDetailResp.getComment());
                                respEvent.setSecret(secret);
                                respEvent.setComment(comment);
                                respEvent.setCanTransfigure(commentDetailResp.isCanTransfigure());
                                respEvent.setLoginUser(ScopedUser.parseScopedUser(commentDetailResp.getLoginUser()));
                                respEvent.setAvatarId(commentDetailResp.getAvatarId());
                            } catch (JsonParseException e) {
                                // If the body can't be parsed, the event is still posted with the
                                // server status but without the secret or comment.
                                LOGGER.error("Handle comment detail error !", e);
                            }
                        }
                        CommentActionManager.this.postEvent(respEvent);
                    }
                });
    }

    /**
     * localComment is removed from comment storage on success and marked FAILED on failure;
     * feedType is used only to build the failure notification's intent. avatarId and imagesId are
     * sent only when non-null, and imagesId goes under the key imagesId[].
     */
    public void sendComment(final String secretId, final Comment localComment, final FeedType feedType, String avartarId, boolean anonymous, String imagesId) {
        Map<String, Object> param = new HashMap<>();
        param.put("sid", secretId);
        param.put("content", localComment.getContent());
        if (avartarId != null) param.put("avatarId", avartarId);
        if (imagesId != null) param.put("imagesId[]", imagesId);
        param.put("anonymous", anonymous);

        enqueue(new ApiRequest(ApiRequest.HttpMethod.POST, "comment/create", "comment", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        RespEventSendComment respEvent = new RespEventSendComment(response.getStatusCode(), response.getErrMsg());
                        respEvent.setSecretId(secretId);
                        respEvent.setLocalComment(localComment);

                        if (response.isSuccess()) {
                            // 发送成功，移除本地保存的评论
                            appFacade.getCommentStorage().deleteComment(secretId, localComment);

                            // The local copy is deleted before parsing, so it is gone even when
                            // the returned comment can't be parsed and the event carries no server
                            // comment.
                            try {
                                SendCommentResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), SendCommentResp.class);
                                Comment comment = Comment.parseComment(resp.getComment());
                                respEvent.setComment(comment);
                            } catch (JsonParseException e) {
                                LOGGER.warn("handle send comment response error", e);
                            }
                        } else {
                            // This is the same object already set on the event, so listeners see
                            // the FAILED status.
                            localComment.setStatus(Comment.CommentStatus.FAILED);

                            // A notification follows when the app is active, or when
                            // getCommentId() differs from secretId under a null-safe compare (a
                            // null commentId against a non-null secretId counts as different). For
                            // example, with the app in the background and getCommentId() equal to
                            // secretId, nothing is shown.
                            Intent intent = SecretActivity.createDefaultIntent(context, secretId, feedType, true);
                            // A time-based action makes this intent differ from earlier ones under
                            // Intent.filterEquals.
                            intent.setAction(String.valueOf(System.currentTimeMillis()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // 应用处于活动状态，或当前记录的 id 与该秘密不同时才进行提示
                            if (MainApplication.isActive() || (!org.apache.commons.lang.StringUtils.equals(CommentActionManager.this.getCommentId(), secretId)))
                            notificationHelper.notifyCommon(context, intent, context.getString(R.string.comment_send_failed_notification_message), 500);
                        }

                        // Posted on both paths, after the storage update or the notification
                        // decision.
                        postEvent(respEvent);
                    }
                });
    }

    /**
     * Uses the same comment/create path as sendComment but sends repliedCommentId instead of sid.
     * On failure nothing is marked FAILED, removed from storage or notified; only the event
     * reports it.
     */
    public void replyComment(final Comment localReplyComment, String avartarId, boolean anonymous, String imagesId) {
        Map<String, Object> param = new HashMap<>();
        param.put("repliedCommentId", localReplyComment.getRepliedCommentId());
        param.put("content", localReplyComment.getContent());
        if (avartarId != null) param.put("avatarId", avartarId);
        if (imagesId != null) param.put("imagesId[]", imagesId);
        param.put("anonymous", anonymous);

        enqueue(new ApiRequest(ApiRequest.HttpMethod.POST, "comment/create", "comment", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        RespEventReplyComment respEvent = new RespEventReplyComment(response.getStatusCode(), response
                                .getErrMsg());
                        respEvent.setLocalReplyComment(localReplyComment);

                        if (response.isSuccess()) {
                            try {
                                SendCommentResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), SendCommentResp.class);
                                Comment comment = Comment.parseComment(resp.getComment());
                                respEvent.setComment(comment);
                            } catch (JsonParseException e) {
                                LOGGER.warn("handle send comment response error", e);
                            }
                        }

                        CommentActionManager.this.postEvent(respEvent);
                    }
                });
    }

    /**
     * Receives whatever image string the event holds; it is not filled from the server when the
     * request fails or the body can't be parsed.
     */
    public interface BitmapCallback {
        public void getBitmapString(String base64);
    }

    /**
     * Goes through sendRequest with the activity instead of enqueue. bitmapCallback may be null.
     */
    public void loadMadeSurveyResult(BaseMimiActivity activity, String secretId, final BitmapCallback bitmapCallback) {
        Map<String, Object> param = new HashMap<>();
        param.put("sid", secretId);

        sendRequest(activity, new ApiRequest(ApiRequest.HttpMethod.GET, "secret/survey/analysis/image", "madeSurveyResult", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        RespEventMadeSurveyResult respEvent = new RespEventMadeSurveyResult(response.getStatusCode(), response.getErrMsg());
                        if (response.isSuccess()) {
                            try {
                                MadeSurveyResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), MadeSurveyResp.class);
                                respEvent.setImageBase64(resp.getImageBase64());
                            } catch (JsonParseException e) {
                                LOGGER.warn("handle send comment response error", e);
                            }

                        }
                        // The callback runs before the event is posted, so it gets the image
                        // first.
                        if (bitmapCallback != null) {
                            bitmapCallback.getBitmapString(respEvent.getImageBase64());
                        }
                        CommentActionManager.this.postEvent(respEvent);
                    }
                });
    }

    /**
     * The request carries only cid. The event is posted whatever the status, so listeners must
     * check it; removeReply is passed through unchanged on the event.
     */
    public void removeComment(BaseMimiActivity activity, String secretId, final Comment comment, final boolean removeReply) {
        Map<String, Object> param = new HashMap<>();
        param.put("cid", comment.getId());

        sendRequest(activity, new ApiRequest(ApiRequest.HttpMethod.POST, "comment/remove", "removeComment", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        RespEventRemoveComment respEvent = new RespEventRemoveComment(response.getStatusCode(), response.getErrMsg());
                        respEvent.setComment(comment);
                        respEvent.setIsRemoveReplyComment(removeReply);
                        CommentActionManager.this.postEvent(respEvent);
                    }
                });
    }

    public void toggleCommentBlock(BaseMimiActivity activity, final Comment comment) {
        Map<String, Object> param = new HashMap<>();
        param.put("cid", comment.getId());

        // The path follows the comment's current state: a blocked comment goes to comment/unblock,
        // any other to comment/block. The comment itself is not flipped here, and the event
        // carries it as it was.
        String path = comment.isBlocked() ? "comment/unblock" : "comment/block";
        // The request key removeComment is the same one that removeComment uses.
        sendRequest(activity, new ApiRequest(ApiRequest.HttpMethod.POST, path, "removeComment", param),
                new HttpProcessor.ResultCallback() {

                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        RespEventBlockComment respEvent = new RespEventBlockComment(response.getStatusCode(), response.getErrMsg());
                        respEvent.setComment(comment);
                        CommentActionManager.this.postEvent(respEvent);
                    }
                });
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * Only cancels pending requests keyed loadCommentDetail; fetching again takes a separate
     * loadCommentDetail call.
     */
    public void reloadCommentDetail() {
        cancelRequests("loadCommentDetail");
    }

}
