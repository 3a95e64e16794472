/*
 * Shares one bibi item. It uses a fixed title string, the item's own title as content, its image,
 * and a link made of the bibi prefix plus the item id. Besides the base channels it adds in-app
 * chat, SMS and system share. Its Weixin timeline path skips the permission check and compression
 * and sends the FileTask bytes directly.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;
import android.net.Uri;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BibiShareController extends AbsBaseShareController {

    private Bibi bibi;

    public BibiShareController(Activity act, Bibi bibi) {
        super(act);
        this.bibi = bibi;
    }


    @Override
    public void shareToWMChat() {
        // Chat stays inside the app: the item goes to ShareInsideController instead of an external
        // channel.
        new ShareInsideController(context).share(new ShareInsideController.ShareInsideBibiItem(bibi));
    }


    @Override
    protected void shareToSMS() {
        // The SMS body fills the sms_share_guidance format with the content and the shortened URL.
        ShareUrlHelper.shortenUrl(context, getShareUrl("user_sms"), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(String url) {
                SMSShareHelper.share(context, context.getString(R.string.sms_share_guidance, getContent(),url));
            }
        });

    }

    @Override
    protected void shareToWeixinTimeline() {
        fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
            @Override
            public void onSuccess(File file, FileTask task) {
                // Sends the task's raw file bytes uncompressed, with the title, a null third
                // argument and the long constant as given.
                WeixinShareHelper.getHelper().shareToTimeline(getShareUrl("weixin_friends"), getTitle(), null,
                        task.readBytes(file), 2131820675L, null);
            }
        });

    }

    @Override
    protected void shareToSystem() {
        // System share shortens the bare prefix, so its link carries none of the parameters
        // buildShareUrl adds per channel.
        ShareUrlHelper.shortenUrl(context, getShareUrlPrefix(), new ShareUrlHelper.ShortUrlCallback() {
            @Override
            public void onFinish(final String url) {
                fetchImageOrDefault(getImageUrl(),new FileTask.FileCallback(){
                    @Override
                    public void onSuccess(File file, FileTask task) {
                            // The image travels as a file Uri; the text fills weibo_share_bibi
                            // with the content and the short link.
                            SystemShareHelper.share(context, getTitle(), Uri.fromFile(file),
                                    context.getString(R.string.weibo_share_bibi, getContent(), url));
                    }
                });
            }
        });
    }

    @Override
    protected String getTitle() {
        return context.getString(R.string.message_title_share_bibi);
    }

    @Override
    protected String getContent() {
        return bibi.getTitle();
    }

    @Override
    protected String getImageUrl() {
        // Dereferences bibi.getImage(), so an item without an image throws here instead of falling
        // back to the default logo.
        return bibi.getImage().getUrl();
    }

    @Override
    protected String getShareUrl(String type) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix() ,type, "android_bibi", null);
    }

    protected String getShareUrlPrefix(){
        // For example, prefix P and id 42 give P42.
        return appConfigModule.getShareBibiPrefix() + bibi.getId() ;
    }

    @Override
    protected String getUmengClickEventId() {
        return "bibi";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        return Arrays.asList(ShareAction.CHAT, ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND,
                ShareAction.WEIXIN_TIMELINE, ShareAction.SINA_WEIBO, ShareAction.SMS, ShareAction.SYSTEM);
    }
    @Override
    public String getWeiboContent(String url) {
        // Weibo text comes from generateContent with the short link, the content and the
        // weibo_share_bibi format.
        return SinaWeiboShareHelper.generateContent(context,url,getContent(),R.string.weibo_share_bibi);
    }
}
