/*
 * Shares a circle using a text from ShareUrlHelper.getCircleShareText, a template image path from
 * ShareUrlHelper, and a link of the circle-secret prefix plus the circle id. Content is null, so
 * the QQ and QZone paths send null where other controllers send text. The SMS, system and Weibo
 * texts are the title directly followed by the shortened link. The Weixin timeline path is
 * overridden to send the task bytes without the permission check or compression.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CircleShareController extends AbsBaseShareController{

    private Circle circle;

    public CircleShareController(Activity act, Circle circle) {
        super(act);
        this.circle = circle;
    }

    @Override
    protected void shareToWeixinTimeline() {
        fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
            @Override
            public void onSuccess(File file, FileTask task) {
                    // The title fills both text arguments, since this controller has no content.
                    WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_timeline"), getTitle(), getTitle(), task.readBytes(file), 0L);
            }
        });
    }

    @Override
    protected void shareToSMS() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("user_sms"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(String url) {
                // Title and link are joined with no separator.
                SMSShareHelper.share(context, getTitle() + url);
            }
        });
    }

    @Override
    protected void shareToSystem() {
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String url) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                            SystemShareHelper.share(context, getTitle(), Uri.fromFile(file),getTitle() + url);
                    }
                });
            }
        });
    }

    @Override
    protected String getImageUrl() {
        return ShareUrlHelper.getRandomTemplateImagePath();
    }

    @Override
    protected String getTitle() {
        return ShareUrlHelper.getCircleShareText(circle);
    }

    @Override
    protected String getContent() {
        // Null content; the base QQ and QZone paths forward it as their content argument.
        return null;
    }

    @Override
    protected String getShareUrl(String type) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(),type, "android_circle_share", null);
    }

    protected String getShareUrlPrefix(){
        // For example, prefix P and circle id 7 give P7, which getShareUrl and shareToSystem both
        // build on.
        return appConfigModule.getCircleSecretSharePrefix() + circle.getId();
    }
    @Override
    protected String getUmengClickEventId() {
        return "circle_share";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        return Arrays.asList(ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND,
                ShareAction.WEIXIN_TIMELINE, ShareAction.SINA_WEIBO,ShareAction.SYSTEM);
    }
    @Override
    public String getWeiboContent(String url) {
        // The Weibo text is the title immediately followed by the shortened URL.
        return getTitle() + url;
    }
}
