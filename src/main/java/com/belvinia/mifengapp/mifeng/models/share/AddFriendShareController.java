/*
 * Shares an add-friend invitation to QQ, QZone and both Weixin targets. It uses the configured
 * invitation title, caller-given text and the bundled logo (the image URL is null). The link is
 * built from the friend-add prefix, the stored phone number and the item name as snsType.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 添加好友分享
 */
public class AddFriendShareController extends AbsBaseShareController {
    /**
     * Becomes the snsType query value of the share link.
     */
    private String itemName;
    private String shareContent;
    public AddFriendShareController(Activity ctx, String itemName, String shareContent) {
        super(ctx);
        this.itemName = itemName;
        this.shareContent = shareContent;
    }
    @Override
    protected String getTitle() {
        // Read from the current config on each call rather than from appConfigModule.
        return AppConfigManager.getInstance(context).getConfigModule().getInvitationFriendTitle();
    }

    @Override
    protected String getContent() {
        return shareContent;
    }

    @Override
    protected String getImageUrl() {
        // Null makes fetchImageOrDefault use the bundled default logo.
        return null;
    }

    @Override
    protected String getShareUrl(String type) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(),type, "android_addFriend", null);
    }

    protected String getShareUrlPrefix(){
        // The phone number is read from private preferences. When it is absent, an empty
        // string is used so that no placeholder text enters the prefix.
        String phone = AppFacade.instance().getPreferencesHelper().getPrivate(String.class,"phoneNumber","");
        if (phone == null) {
            phone = "";
        }
        // For example, prefix P, phone 123 and itemName qq give P123?snsType=qq, which
        // buildShareUrl receives together with the channel type.
        return appConfigModule.getFriendAddSharePrefix() + phone + "?snsType=" + itemName;
    }
    @Override
    protected String getUmengClickEventId() {
        return "addFriend";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        return Arrays.asList(ShareAction.QQ,
                ShareAction.QZONE, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE);
    }
}
