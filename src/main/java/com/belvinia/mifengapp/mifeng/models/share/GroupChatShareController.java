/*
 * Shares a group chat, using its name in the share text and its icon as the picture. Links are the
 * configured group-chat prefix plus the chat id, with a channel added by ShareUrlHelper. The
 * inherited base controller calls these getters. Two share paths are overridden here: the Weixin
 * timeline post, which waits for the icon to download first, and the in-app chat share.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FileTask;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.utils.ShareUrlHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GroupChatShareController extends AbsBaseShareController {

    private GroupChat groupChat;

    public GroupChatShareController(Activity context, GroupChat groupChat) {
        super(context);
        this.groupChat = groupChat;
    }

    @Override
    protected void shareToWeixinTimeline() {
        // The post is sent only after the icon is resolved to a local file. The formatted content
        // is the title and the description is empty, unlike the guidance and promotion posts,
        // which pass a separate title.
        fetchImageOrDefault(getImageUrl(), new FileTask.FileCallback() {
            @Override
            public void onSuccess(File imageFile, FileTask task) {
                WeixinShareHelper helper = WeixinShareHelper.getHelper();
                helper.shareToTimeline(getShareUrl("weixin_timeline"), getContent(), "", task.readBytes(imageFile), 0);
            }
        });
    }

    @Override
    protected void shareToWMChat() {
        ShareInsideController controller = new ShareInsideController(context);
        // Passes the chat's id, name, description and icon as fields instead of a link, with null
        // in the last slot.
        controller.share(new ShareInsideController.ShareInsideGroupChatItem(groupChat.getChatId(), groupChat.getName(), groupChat.getDescription(), groupChat.getIcon(), null));
    }

    @Override
    protected String getTitle() {
        return context.getString(R.string.message_title_share_chat_group);
    }

    @Override
    protected String getContent() {
        return context.getString(R.string.message_share_chat_group, groupChat.getName());
    }

    protected String getShareUrlPrefix() {
        // For example, prefix P and chat id 42 give P42; getShareUrl builds each channel's link on
        // top of this.
        return appConfigModule.getGroupChatSharePrefix() + groupChat.getChatId();
    }

    @Override
    protected String getShareUrl(String channel) {
        return ShareUrlHelper.buildShareUrl(getShareUrlPrefix(), channel, "android_shareGroupChat", null);
    }

    @Override
    protected String getImageUrl() {
        return groupChat.getIcon();
    }

    @Override
    protected String getUmengClickEventId() {
        return "shareGroupChat";
    }

    @Override
    protected List<ShareAction> getShareActions() {
        // Group chats get no SMS, Weibo or system-share action.
        return Arrays.asList(ShareAction.QQ, ShareAction.QZONE, ShareAction.WEIXIN_FRIEND, ShareAction.WEIXIN_TIMELINE, ShareAction.CHAT);
    }

}
