/*
 * Renders a system row in a group chat announcing that a member joined, quit, was kicked, was
 * removed or force-joined, with the member's avatar and an optional time stamp. getView recycles a
 * row whose tag holds a GroupMemberHolder, hides the optional views, then shows only those the
 * message status needs. Kick reasons are resolved through findReportDesc, which caches the report
 * types on first use.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.GroupMemberStatus;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupMember;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

/**
 * @link ChatItemRenderer object to render chat social item, who join/quit/remove chat group
 */
public class GroupMemberRenderer implements ChatItemRenderer {
    private LayoutInflater inflater;
    private DisplayImageOptions avatarOptions;
    private Context context;
    /**
     * Loaded lazily by findReportDesc and then reused for every later row drawn by this renderer.
     */
    private List<Violation.ReportItem> reportItems;

    public GroupMemberRenderer(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        avatarOptions = AppUtils.circleDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.chat_system_message_item_avatar_size));
    }

    @Override
    public View getView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
        GroupMemberHolder holder;
        // A convertView from another row type carries a different tag and is not reused, so a
        // fresh layout is inflated instead.
        if (convertView != null && convertView.getTag() instanceof GroupMemberHolder) {
            holder = (GroupMemberHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.chat_item_group_member, parent, false);
            holder = new GroupMemberHolder(convertView);
            convertView.setTag(holder);
        }
        // Recycled rows keep the visibility set for their previous message, so every optional view
        // is hidden first and each status branch turns on only what it uses; extraImage is never
        // shown here.
        AppUtils.setVisibility(holder.statusText, View.GONE);
        AppUtils.setVisibility(holder.avatarImage, View.GONE);
        AppUtils.setVisibility(holder.reasonText, View.GONE);
        AppUtils.setVisibility(holder.extraImage, View.GONE);
        // Messages that are not group-member events get only the time stamp handling below.
        if (chatMessage.isGroupMember()) {
            ChatMsgGroupMember chatMsgItem = (ChatMsgGroupMember) chatMessage.getChatMsgItem();
            GroupMemberStatus status = chatMsgItem.getStatus();
            if (status == GroupMemberStatus.KICKED) {
                String reportKey = chatMsgItem.getKickedReason();
                // A null result, from a null key or a key not in the report list, falls back to
                // the fixed kicked-by-owner text with no status line.
                String description = findReportDesc(reportKey);
                if (description == null) {
                    holder.reasonText.setText("被群主踢出群聊");
                } else {
                    holder.statusText.setText("经多人举报，");
                    holder.reasonText.setText("因发送" + description + "信息已被踢出群聊");
                    AppUtils.setVisibility(holder.statusText, View.VISIBLE);
                }
                AppUtils.setVisibility(holder.reasonText, View.VISIBLE);

                AppUtils.setVisibility(holder.avatarImage, View.VISIBLE);
                ImageLoader.getInstance().displayImage(chatMsgItem.getMemberAvatar(), holder.avatarImage, avatarOptions);
            } else if (status == GroupMemberStatus.REMOVED) {
                holder.statusText.setText("不活跃成员");
                // The count is boxed and may be null. Only counts above one use the grouped text;
                // for example, 3 is formatted into the message, while null, 0 or 1 use the
                // single-member text.
                if (chatMsgItem.getRemovedMemberCount() != null && chatMsgItem.getRemovedMemberCount() > 1) {
                    holder.reasonText.setText(String.format("等%d人已被群主移出此群", chatMsgItem.getRemovedMemberCount().intValue()));
                } else {
                    holder.reasonText.setText("已被群主移出此群");
                }
                AppUtils.setVisibility(holder.statusText, View.VISIBLE);
                AppUtils.setVisibility(holder.reasonText, View.VISIBLE);

                AppUtils.setVisibility(holder.avatarImage, View.VISIBLE);
                ImageLoader.getInstance().displayImage(chatMsgItem.getMemberAvatar(), holder.avatarImage, avatarOptions);
            } else if (status == GroupMemberStatus.FORCE_JOINED) {
                holder.reasonText.setText("加入群聊， 并挤走了很久未打开群的成员");
                AppUtils.setVisibility(holder.reasonText, View.VISIBLE);
                AppUtils.setVisibility(holder.avatarImage, View.VISIBLE);
                ImageLoader.getInstance().displayImage(chatMsgItem.getMemberAvatar(), holder.avatarImage, avatarOptions);
            } else {
                // JOINED and QUITED each set their own status line; this branch shows no reason
                // line.
                if (status == GroupMemberStatus.JOINED) {
                    holder.statusText.setText("新成员加入");
                } else if (status == GroupMemberStatus.QUITED) {
                    holder.statusText.setText("有成员退出");
                }
                AppUtils.setVisibility(holder.statusText, View.VISIBLE);

                AppUtils.setVisibility(holder.avatarImage, View.VISIBLE);
                ImageLoader.getInstance().displayImage(chatMsgItem.getMemberAvatar(), holder.avatarImage, avatarOptions);
            }
        }

        // The time line is shown only on messages flagged for a time point, and hidden otherwise
        // so a recycled row does not keep an old time.
        if (chatMessage.isNeedShowTimePoint()) {
            holder.timeText.setText(chatMessage.getDisplayTime());
            AppUtils.setVisibility(holder.timeText, View.VISIBLE);
        } else {
            AppUtils.setVisibility(holder.timeText, View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the description of the report type whose key equals reportKey, or null when the key
     * is null or nothing matches. The list is fetched once and then scanned linearly on each call.
     */
    private String findReportDesc(String reportKey) {
        if (reportKey == null) {
            return null;
        }
        if (reportItems == null) {
            reportItems = Violation.getReportTypeAboutChatNew(true);
        }
        for (Violation.ReportItem item : reportItems) {
            if (item.getType().equals(reportKey)) {
                return item.getDesc();
            }
        }
        return null;
    }

    private static class GroupMemberHolder {
        private TextView timeText;
        private TextView statusText;
        private ImageView avatarImage;
        private TextView reasonText;
        private ImageView extraImage;

        GroupMemberHolder(View v) {
            timeText = (TextView) v.findViewById(R.id.time);
            statusText = (TextView) v.findViewById(R.id.text1);
            avatarImage = (ImageView) v.findViewById(R.id.image1);
            reasonText = (TextView) v.findViewById(R.id.text2);
            extraImage = (ImageView) v.findViewById(R.id.image2);
        }
    }
}
