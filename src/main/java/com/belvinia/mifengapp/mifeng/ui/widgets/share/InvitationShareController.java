/*
 * Builds the content of an app invitation share: a randomly chosen title template filled with the
 * friend count, empty body text and no image URL. The link is the configured invitation URL plus a
 * stored token, tagged with the channel and the source android_invitation. Five share actions are
 * offered. shareImageToTimeline fetches the image and hands its bytes to the WeChat helper.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.models.share.AbsBaseShareController;
import com.belvinia.mifengapp.mifeng.models.share.WeixinShareHelper;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class InvitationShareController extends AbsBaseShareController {

    public InvitationShareController(Activity activity) {
        super(activity);
    }

    @Override
    protected String getTitle() {
        String[] titles = context.getResources()
                .getStringArray(R.array.share_template_invitation_title);

        int friendsCount = this.app.getCommonStorage().getFriendsCount();

        // Counts below 3 are replaced with a fixed word, so 2 friends shows that word while 12
        // shows "12".
        String countString = friendsCount < 3 ? "几" : String.valueOf(friendsCount);

        // Each call may pick a different template; every template must take one string argument,
        // and an empty array makes nextInt throw.
        return String.format(titles[new Random().nextInt(titles.length)], countString);
    }

    @Override
    protected String getContent() {
        return "";
    }

    @Override
    protected String getImageUrl() {
        return null;
    }

    @Override
    protected String getShareUrl(String channel) {
        return ShareUrlHelper.buildShareUrl(this.getInvitationUrl(), channel, "android_invitation", null);
    }

    protected String getInvitationUrl() {
        // The token is the private preference stored under the key phoneNumber; when it is absent,
        // string concatenation appends the text null.
        String shareToken = AppFacade.instance().getPreferencesHelper()
                .getPrivate(String.class, "phoneNumber", null);

        return appConfigModule.getInvitationShareUrl() + "?shareToken=" + shareToken;
    }

    @Override
    protected List<ShareAction> getShareActions() {
        return Arrays.asList(
                ShareAction.QQ,
                ShareAction.QZONE,
                ShareAction.WEIXIN_TIMELINE,
                ShareAction.WEIXIN_FRIEND,
                ShareAction.SINA_WEIBO
        );
    }

    @Override
    protected String getUmengClickEventId() {
        return "invitation";
    }


    public void shareImageToTimeline(final int scene, final WeixinShareHelper.ShareFailedCallback callbacks) {
        // fetch image and share it
        this.fetchImageOrDefault(this.getImageUrl(), new FileTask.FileCallback() {
            @Override
            public void onSuccess(final File file, FileTask task) {
                // The link is built with the weixin_friends channel tag and no description; scene
                // and callbacks pass through unchanged.
                WeixinShareHelper.getHelper().shareToTimeline(
                        getShareUrl("weixin_friends"),
                        getTitle(),
                        null,
                        task.readBytes(file),
                        scene,
                        callbacks
                );
            }
        });
    }
}
