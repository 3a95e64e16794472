/*
 * Shares a promotion, using its share content as both title and text and its share image as the
 * picture. Links are the promotion prefix plus its share path. Three static methods also post
 * red-envelope links to Weixin without a controller. The friend and timeline variants build a
 * channel-tagged link from a transaction id and hand off to shareToWeixinWithTransId. That method
 * waits for the image, then sends to a friend or the timeline depending on the id passed.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PromotionShareController extends AbsBaseShareController {

    private Promotion promotion;

    public PromotionShareController(Activity context, Promotion promotion) {
        super(context);
        this.promotion = promotion;
    }

    public static void shareToWeixinFriendWithTransId(Activity context, String transId, String title, final String imageUrl) {
        // The transId stands in the slot where the instance methods pass the prefix, and the
        // red_envelope tag is added.
        String shareUrl = ShareUrlHelper.buildShareUrl(transId, "weixin_friends", "android_promotion", "red_envelope");
        // Reports the click to analytics before any image is fetched. The timeline variant reports
        // nothing.
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.RED_ENVELOPE, context.getString(R.string.weixin) + "(仅点击)");
        // shareToWeixinWithTransId compares against this same value to route the post to a friend
        // chat.
        shareToWeixinWithTransId(context, shareUrl, title, imageUrl, 2131820677L);
    }

    /**
     * Static, so callers can use it without a controller. The title is passed as both the title
     * and the description. The friend variant's transaction id sends to a friend chat, any other
     * to the timeline.
     */
    public static void shareToWeixinWithTransId(Activity context, String shareUrl, String title, final String imageUrl, final long transactionId) {
        // Uses the static overload of fetchImageOrDefault, because no controller instance exists
        // here.
        fetchImageOrDefault(context, imageUrl, new FileTask.FileCallback() {
            @Override
            public void onSuccess(File imageFile, FileTask task) {
                WeixinShareHelper helper = WeixinShareHelper.getHelper();
                if (transactionId == 2131820677L) {
                    helper.shareToFriend(shareUrl, title, title, task.readBytes(imageFile), transactionId);
                } else {
                    helper.shareToTimeline(shareUrl, title, title, task.readBytes(imageFile), transactionId);
                }
            }
        });
    }

    public static void shareToWeixinTimelineeWithTransId(Activity context, String transId, String title, String imageUrl) {
        String shareUrl = ShareUrlHelper.buildShareUrl(transId, "weixin_timeline", "android_promotion", "red_envelope");
        // Any value other than the friend one goes to the timeline, so this id only has to differ
        // from it.
        shareToWeixinWithTransId(context, shareUrl, title, imageUrl, 2131820678L);
    }

    @Override
    protected void shareToSMS() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("user_sms"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(String shortUrl) {
                // Works like the guidance SMS share, but uses the promotion template.
                SMSShareHelper.share(context, context.getString(R.string.sms_share_promotion, getContent(), shortUrl));
            }
        });
    }

    @Override
    protected void shareToSystem() {
        // Shortens the bare prefix first, then fetches the image; the system share opens only when
        // both are done.
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String dwzUrl) {
                fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                    @Override
                    public void onSuccess(File imageFile, FileTask task) {
                        SystemShareHelper.share(context, getTitle(), Uri.fromFile(imageFile), context.getString(R.string.sms_share_promotion, getContent(), dwzUrl));
                    }
                });
            }
        });
    }

    @Override
    protected String getImageUrl() {
        return promotion.getShareImage().getUrl();
    }

    @Override
    protected String getTitle() {
        // Title and content are the same string, so every share that shows both repeats the share
        // content.
        return getContent();
    }

    @Override
    protected String getContent() {
        return promotion.getShareContent();
    }

    protected String getShareUrlPrefix() {
        // For example, prefix P and share path abc give Pabc.
        return appConfigModule.getPromotionSharePrefix() + promotion.getSharePath();
    }

    @Override
    protected String getShareUrl(String channel) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(), channel, "android_promotion", null);
    }

    @Override
    protected String getWeiboContent(String dwzUrl) {
        return SinaWeiboShareHelper.generateContent(context, dwzUrl, getContent(), R.string.weibo_share_promotion);
    }

    @Override
    protected String getUmengClickEventId() {
        return "sharePromotion";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // Promotions get no in-app CHAT action, unlike guidance and group chats.
        return Arrays.asList(ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE,
                ShareAction.SINA_WEIBO, ShareAction.SMS, ShareAction.SYSTEM);
    }

}
