/*
 * Shares a gift box link and then records that share with the server. The URL points at the gift
 * box by id, and the image is a bundled drawable written to a temporary file. Each
 * share-to-channel override first runs the inherited share. It then starts a new GiftBoxShareTask
 * that posts the channel name to feed/share and toasts any message the server sends back.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.helpers.HostHelper;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;

public class GiftBoxShareController extends InvitationShareController {
    private String giftBoxId;

    public GiftBoxShareController(Activity activity, String giftBoxId) {
        super(activity);
        this.giftBoxId = giftBoxId;
    }

    @Override
    protected String getTitle() {
        return "人生就像一盒巧克力,你永远不知道下一块会是什么味道";
    }

    @Override
    protected String getWeiboContent(String url) {
        return "人生就像一盒巧克力，你永远不知道下一块会是什么味道。打开礼物盒子，从此不再一个人，示例交友活动“礼物盒子”限时上线， 来示例与最懂你的人相遇。" + getShareUrl(ShareAction.SINA_WEIBO.toString()) + "（@示例APP）";
    }

    @Override
    protected String getContent() {
        return "打开礼物盒子，领取属于你的“甜蜜巧克力。";
    }

    /**
     * The channel argument is ignored, so every channel, including the Weibo text, gets the same
     * gift box URL.
     */
    @Override
    protected String getShareUrl(String channel) {
        return HostHelper.createDefaultUrl("share/giftBox/" + giftBoxId);
    }

    @Override
    protected String getImageUrl() {
        // A local file path is returned rather than a web URL; the drawable is written out through
        // AppUtils.saveResourceToTempFile on every call.
        File imageFile = AppUtils.saveResourceToTempFile(context, "liwu_hezi.png", R.drawable.liwu_hezi);
        return imageFile.getPath();
    }

    @Override
    protected void shareToQQ() {
        super.shareToQQ();
        // A fresh task per share means one report's channel field is never overwritten by
        // another's.
        new GiftBoxShareTask(context).shareInChannel("QQ");
    }

    @Override
    protected void shareToQZone() {
        super.shareToQZone();
        new GiftBoxShareTask(context).shareInChannel("QZONE");
    }

    @Override
    protected void shareToWeixinFriend() {
        super.shareToWeixinFriend();
        new GiftBoxShareTask(context).shareInChannel("WECHAT_SESSION");
    }

    @Override
    protected void shareToWeixinTimeline() {
        super.shareToWeixinTimeline();
        new GiftBoxShareTask(context).shareInChannel("WECHAT_TIMELINE");
    }

    @Override
    protected void shareToSinaWeibo() {
        super.shareToSinaWeibo();
        new GiftBoxShareTask(context).shareInChannel("SINA_WEIBO");
    }

    /**
     * One-shot background task that reports a share; start it through shareInChannel so the
     * channel is set before call runs.
     */
    class GiftBoxShareTask extends ProgressDialogTask {
        private String channel;

        protected GiftBoxShareTask(Activity activity) {
            super(activity);
        }

        public JsonNode postShareFeed() throws IOException, JSONException {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "GIFT_BOX");
            params.put("channel", channel);

            // Every exception from the post, checked or not, is caught and printed here, so a
            // failed request reaches the caller only through the fallback below.
            try {
                return httpHelper.post("feed/share", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fall back to the default task result when the request fails
            return (JsonNode) super.call();
        }

        @Override
        public Object call() throws IOException, JSONException {
            return this.postShareFeed();
        }

        public void shareInChannel(String channel) {
            // Set before execute because postShareFeed reads this field when the task runs.
            this.channel = channel;
            super.execute();
        }

        @Override
        protected void onDataReceived(JsonNode apiResult, JsonNode jsonTree, Future<Void> future) throws JsonParseException {
            super.onDataReceived(apiResult, jsonTree, future);

            // A missing "msg" becomes the empty string and is skipped below.
            String msg = apiResult.path("msg").asText();

            // Both an empty message and the literal text null are skipped, so only a real server
            // message is toasted.
            if (!TextUtils.isEmpty(msg) && !"null".equals(msg)) {
                ToastHelper.showToast(context, msg, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onOwnException(Exception e) {
            super.onOwnException(e);
        }
    }
}
