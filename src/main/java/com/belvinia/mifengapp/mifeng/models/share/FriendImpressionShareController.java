/*
 * Controller whose title, content, image URL, share URL and id all come from the caller, and which
 * allows only the Weixin timeline channel. Its timeline override sends the fixed share URL with
 * the title, content and fetched image bytes, uncompressed and without the storage permission
 * check. It passes transactionId as the last argument.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FriendImpressionShareController extends AbsBaseShareController {
    private String title;
    private String content;
    private String imageUrl;
    private String shareUrl;
    /**
     * Passed as the final argument of shareToTimeline.
     */
    private int transactionId;

    public FriendImpressionShareController(Activity activity, String title, String content, String imageUrl, String
            shareUrl, int transactionId) {
        super(activity);
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
        this.transactionId = transactionId;
    }

    @Override
    protected void shareToWeixinTimeline() {
        fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
            @Override
            public void onSuccess(File file, FileTask task) {
                WeixinShareHelper.getHelper().shareToTimeline(shareUrl, getTitle(), getContent(),
                        task.readBytes(file), transactionId);
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getShareUrl(String type) {
        // Every channel type maps to the same caller-given URL.
        return shareUrl;
    }

    @Override
    protected String getUmengClickEventId() {
        return "shareFriendImpression";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // Only one channel, so share() logs and drops every other action.
        return Arrays.asList(ShareAction.WEIXIN_TIMELINE);
    }
}
