/*
 * Shares a user's card across channels by supplying the card-specific pieces that
 * AbsBaseShareController's channel methods use: title, name, avatar image, share URLs and the
 * offered actions. The base link is a configured prefix followed by the card's user id;
 * getShareUrl adds a channel tag and "android_user" through ShareUrlHelper. In-app chat wraps the
 * card in a ShareInsideUserItem. SMS and system sharing first shorten a URL, and WeChat timeline
 * and system sharing wait for an image file before sending.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UserInfoShareController extends AbsBaseShareController {

    private CardInformation information;

    public UserInfoShareController(Activity activity, CardInformation information) {
        super(activity);
        this.information = information;
    }

    @Override
    protected void shareToWMChat() {
        new ShareInsideController(context).share(new ShareInsideController.ShareInsideUserItem(information));
    }

    @Override
    protected void shareToWeixinTimeline() {
        fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
            @Override
            public void onSuccess(File file, FileTask task) {
                // The title is used as both title and description, and a transaction of 0 lets
                // WeixinShareHelper use the current time.
                WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_timeline"),
                        getTitle(), getTitle(), task.readBytes(file), 0L);
            }
        });
    }

    @Override
    protected void shareToSMS() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("user_sms"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(String shortUrl) {
                // The short URL is appended directly after the title, with no separator.
                SMSShareHelper.share(context, getTitle() + shortUrl);
            }
        });
    }

    @Override
    protected void shareToSystem() {
        // Shortens the bare prefix rather than a tagged getShareUrl link. The image is fetched
        // only after the short URL arrives, so the system share receives both the file and the
        // finished text.
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String shortUrl) {
                fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                    @Override
                    public void onSuccess(File file, FileTask task) {
                        SystemShareHelper.share(context, getTitle(), Uri.fromFile(file), getTitle() + shortUrl);
                    }
                });
            }
        });
    }

    @Override
    protected String getImageUrl() {
        String imageUrl = null;
        // The avatar falls back from the named user, to the secret user's user, to
        // ShareUrlHelper's default. Only null moves to the next step, so an empty avatar string is
        // kept.
        if (information.getMobileNamedUser() != null) {
            imageUrl = information.getMobileNamedUser().getAvatar();
        }
        if (imageUrl == null && information.getMobileSecretUserExtend() != null &&
                information.getMobileSecretUserExtend().getUser() != null) {
            imageUrl = information.getMobileSecretUserExtend().getUser().getAvatar();
        }
        if (imageUrl == null) imageUrl = ShareUrlHelper.getDefaultImageUrl();
        return imageUrl;
    }

    @Override
    protected String getTitle() {
        return ShareUrlHelper.getCardShareText(information);
    }

    @Override
    protected String getContent() {
        // Starts from a fixed default name. A named user replaces it even with an empty name,
        // which then falls through to the secret user's name; if that user is absent too, an empty
        // or null name is returned.
        String name = "秘友";
        if (information.getMobileNamedUser() != null) {
            name = information.getMobileNamedUser().getName();
        }
        if (TextUtils.isEmpty(name) && information.getMobileSecretUserExtend() != null &&
                information.getMobileSecretUserExtend().getUser() != null) {
            name = information.getMobileSecretUserExtend().getUser().getName();
        }
        return name;
    }

    @Override
    protected String getShareUrl(String type) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(), type, "android_user", null);
    }

    protected String getShareUrlPrefix() {
        return appConfigModule.getUserSharePrefix() + information.getUserId();
    }

    @Override
    public String getWeiboContent(String url) {
        return getTitle() + url;
    }

    @Override
    protected String getUmengClickEventId() {
        return "user";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // The seven actions offered for a user card, in this order.
        return Arrays.asList(ShareAction.CHAT, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE,
                ShareAction.QQ, ShareAction.QZONE, ShareAction.SINA_WEIBO, ShareAction.SYSTEM);
    }
}
