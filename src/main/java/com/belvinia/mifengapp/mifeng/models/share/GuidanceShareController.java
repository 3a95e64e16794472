/*
 * Shares a guidance entry to in-app chat, QQ, Weixin, Weibo, SMS and system share. An optional
 * bitmap can supply the picture. Text comes from the guidance content, and links come from the
 * guidance prefix plus its id. SMS and system share first shorten a link through ShareUrlHelper
 * and build the message only inside that callback. The timeline post takes one of two image paths,
 * depending on whether a bitmap was given.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.tasks.ShareImageSaveTask;
import com.belvinia.mifengapp.mifeng.tasks.ShareImageTask;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class GuidanceShareController extends AbsBaseShareController {

    private Guidance guidance;
    /**
     * May be null; shareToWeixinTimeline chooses its image path on this.
     */
    private Bitmap secretBitmap;

    public GuidanceShareController(Activity context, Bitmap secretBitmap, Guidance guidance) {
        super(context);

        this.guidance = guidance;
        this.secretBitmap = secretBitmap;
    }

    @Override
    public void shareToWMChat() {
        ShareInsideController controller = new ShareInsideController(context);
        controller.share(new ShareInsideController.ShareInsideGuidanceItem(guidance));
    }

    @Override
    protected void shareToSMS() {
        ShareUrlHelper.shortenUrl(context, getShareUrl("user_sms"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(String shortUrl) {
                // The message is formatted only once shortening finishes, so the short link sits
                // next to the guidance content.
                SMSShareHelper.share(context, context.getString(R.string.sms_share_guidance, getContent(), shortUrl));
            }
        });
    }

    @Override
    protected void shareToWeixinTimeline() {
        String dwzFullUrl = getShareUrl(getShareUrl("weixin_timeline"));
        ShareUrlHelper.shortenUrl(context, dwzFullUrl, new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String dwzUrl) {
                // With a bitmap, image bytes are attached only when the guidance asks for an added
                // image. Otherwise imageBytes stays null and the post is sent with no picture.
                if (secretBitmap != null) {
                    byte[] imageBytes = null;
                    try {
                        if (guidance != null && guidance.isAddImg()) {
                            // The inherited compressImage writes the bitmap to a file, and the
                            // whole file is then read back into memory.
                            imageBytes = FileUtils.readFileToByteArray(compressImage(secretBitmap, 31));
                        }

                        WeixinShareHelper helper = WeixinShareHelper.getHelper();
                        helper.shareToTimeline(getShareUrl("weixin_timeline"), getTitle(), getContent(), imageBytes, 0);
                    } catch (IOException e) {
                        // An IOException while preparing the bytes posts to the timeline without
                        // a picture.
                        e.printStackTrace();
                        WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_timeline"), getTitle(), getContent(), null, 0);
                    }
                } else {
                    // Without a bitmap, two tasks run in sequence, and ShareImageSaveTask starts
                    // only after ShareImageTask succeeds. The inner callback's imageFile shadows
                    // the outer one, so the bytes posted come from the second task's file.
                    ShareImageTask shareImageTask = new ShareImageTask(context);
                    shareImageTask.loadGuidance(guidance, secretBitmap, new FileTask.FileCallback() {
                        @Override
                        public void onSuccess(File imageFile, FileTask task) {
                            ShareImageSaveTask shareImageSaveTask = new ShareImageSaveTask(context);
                            shareImageSaveTask.loadGuidance(guidance, secretBitmap, new FileTask.FileCallback() {
                                @Override
                                public void onSuccess(File imageFile, FileTask task) {
                                    WeixinShareHelper helper = WeixinShareHelper.getHelper();
                                    helper.shareToTimeline(getShareUrl("weixin_timeline"), getTitle(), getContent(), task.readBytes(imageFile), 0);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void shareToSystem() {
        // Shortens the bare prefix rather than a getShareUrl link, then waits for the image before
        // opening the system share.
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String dwzUrl) {
                fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
                    @Override
                    public void onSuccess(File imageFile, FileTask task) {
                        // The image goes out as a file Uri, and the text reuses the SMS template
                        // with the short link.
                        SystemShareHelper.share(context, getTitle(), Uri.fromFile(imageFile), context.getString(R.string.sms_share_guidance, getContent(), dwzUrl));
                    }
                });
            }
        });
    }

    @Override
    protected String getTitle() {
        return context.getString(R.string.message_title_share_question);
    }

    @Override
    protected String getContent() {
        return guidance.getContent();
    }

    @Override
    protected String getImageUrl() {
        return guidance.getImageUrl();
    }

    protected String getShareUrlPrefix() {
        // For example, prefix P and guidance id 7 give P7.
        return appConfigModule.getGuidanceSharePrefix() + guidance.getId();
    }

    @Override
    protected String getShareUrl(String channel) {
        // The last argument is null here; only the promotion red-envelope links fill that slot.
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(), channel, "android_guidance", null);
    }

    @Override
    public String getWeiboContent(String dwzUrl) {
        // The Weibo text is built from the short link, the guidance content and the Weibo guidance
        // template.
        return SinaWeiboShareHelper.generateContent(context, dwzUrl, getContent(), R.string.weibo_share_guidance);
    }

    @Override
    protected String getUmengClickEventId() {
        return "guidance";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // CHAT is listed first here, ahead of the external platforms.
        return Arrays.asList(ShareAction.CHAT, ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE, ShareAction.SINA_WEIBO, ShareAction.SMS, ShareAction.SYSTEM);
    }

}
