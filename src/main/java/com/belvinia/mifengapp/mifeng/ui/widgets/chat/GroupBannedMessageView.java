/*
 * Renders a system message about a member being banned or unbanned in a group chat; the status
 * picks a format string. For members other than the logged-in user, the name argument is a
 * placeholder token that is replaced by an avatar image span: first a default avatar, later the
 * member's loaded avatar. When ban detail is allowed, a suffix is appended and made clickable,
 * leading to the ban detail screen, or to a toast if the member has already left the group.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupBannedMember;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupBannedActivity;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupBannedMessageView extends SystemMessageRenderer {

    /**
     * Pixel size of the inline avatar, used as the bounds of both the default drawable and the
     * loaded one.
     */
    private int avatarSize;

    /**
     * Clickable span for the detail suffix; it holds the ids passed to GroupBannedActivity.
     */
    private class BannedDetailSpan extends ClickableSpan {
        private String chatId;
        private String banId;
        private String memberId;

        public BannedDetailSpan(String chatId, String banId, String memberId) {
            this.chatId = chatId;
            this.banId = banId;
            this.memberId = memberId;
        }

        @Override
        public void onClick(View widget) {
            // 根据chatid、memberuuid判断出目前状态已经被踢出/解除群聊时，禁言详情点击后给予相应的toast提示
            GroupMemberStatus memberStatusByUserId = AppFacade.instance().getChatMessageStorage().getGroupMemberStatusByUserId(chatId, memberId);
            // A kicked or removed member gets a toast instead of the detail screen. Any other
            // status, including null, opens GroupBannedActivity.
            if (memberStatusByUserId == GroupMemberStatus.KICKED || memberStatusByUserId == GroupMemberStatus.REMOVED) {
                ToastHelper.showToast(context, R.string.toast_group_member_already_kicked_out, Toast.LENGTH_SHORT);
            } else {
                GroupBannedActivity.start(context, chatId, banId, memberId);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fixed green link color with no underline, matching the other system message links.
            ds.setColor(Color.argb(255, 60, 180, 150));
            ds.setUnderlineText(false);
        }
    }

    public GroupBannedMessageView(Context context) {
        super(context);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.report_user_avatar_size);
    }

    @Override
    protected void bindHolder(ChatMessage chatMessage, final SystemMessageHolder holder) {
        ChatMsgGroupBannedMember msgGroupBaned = (ChatMsgGroupBannedMember) chatMessage.getChatMsgItem();
        String text = null;

        String name = null;
        // For the logged-in user the name is a plain word. For anyone else it is the same token
        // the pattern below searches for, so only other members get an avatar image in place of
        // their name.
        if (msgGroupBaned.isMemberIsLoginUser()) {
            name = "你";
        } else {
            name = "头像";
        }
        switch (msgGroupBaned.getStatus()) {
            case ChatMsgGroupBannedMember.Status.BANED_BY_REPORTS:
                text = context.getString(R.string.banned_by_reports, name);
                break;
            case ChatMsgGroupBannedMember.Status.UNBANED_BY_SYSTEM:
                text = context.getString(R.string.unbanned_by_sys, name);
                break;
            case ChatMsgGroupBannedMember.Status.UNBANED_BY_OWNER:
                text = context.getString(R.string.unbanned_by_owner, name);
                break;
            case ChatMsgGroupBannedMember.Status.UNBANED_BY_VIP:
                text = context.getString(R.string.unbanned_by_vip, name);
                break;
            case ChatMsgGroupBannedMember.Status.BANED_BY_OWNER:
                text = context.getString(R.string.BANED_BY_OWNER, name);
                break;
            case ChatMsgGroupBannedMember.Status.BANED_BY_ADMIN:
                text = context.getString(R.string.BANED_BY_ADMIN, name);
                break;
            case ChatMsgGroupBannedMember.Status.UNBANED_BY_ADMIN:
                text = context.getString(R.string.UNBANED_BY_ADMIN, name);
                break;
            // An unknown status yields empty text; if detail is allowed, the row then shows only
            // the suffix.
            default:
                text = "";
        }
        if (msgGroupBaned.isCanShowBanDetail()) {
            text = text + "。查看详情";
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Pattern pattern = Pattern.compile("头像");
        Matcher matcher = pattern.matcher(builder);
        Drawable mDefault;
        // Each token occurrence gets its own default drawable and its own image load. start and
        // end are copied into finals so the async callback can use them.
        while (matcher.find()) {
            mDefault = createSizedDrawable(R.drawable.ic_default_avatar, avatarSize);
            builder.setSpan(new ImageSpan(mDefault), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final int start = matcher.start();
            final int end = matcher.end();

            ImageLoader.getInstance().loadImage(msgGroupBaned.getMemberAvatar(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                }

                // Setting the new span on the same builder updates the text in place. setText runs
                // again only if the view's tag still points at this builder, so a late load cannot
                // overwrite a recycled row now bound to another message. Failed or cancelled loads
                // keep the default avatar.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable bb = new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable(loadedImage, avatarSize, 0);
                    bb.setBounds(0, 0, avatarSize, avatarSize);
                    builder.setSpan(new ImageSpan(bb), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.contentView.getTag(R.id.emoticon_builder_tag) == builder) {
                        holder.contentView.setText(builder);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        // The detail span is added after the avatar spans. It covers the appended suffix and any
        // other occurrence of the same word in the text.
        if (msgGroupBaned.isCanShowBanDetail()) {
            pattern = Pattern.compile("查看详情");
            matcher = pattern.matcher(builder);
            while (matcher.find()) {
                builder.setSpan(new BannedDetailSpan(chatMessage.getChatId(), msgGroupBaned.getBanId(), msgGroupBaned.getMemberId()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        // Records which builder this view currently shows; the load callback compares against it.
        holder.contentView.setTag(R.id.emoticon_builder_tag, builder);

        holder.contentView.setText(builder);
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * ImageSpan sizes itself from the drawable's bounds, so they are set to size by size. A
     * freshly obtained drawable has empty bounds and would not show.
     */
    private static Drawable createSizedDrawable(int resId, int size) {
        Drawable mDefault = MainApplication.getInstance().getResources().getDrawable(resId);
        mDefault.setBounds(0, 0, size, size);
        return mDefault;
    }

}
