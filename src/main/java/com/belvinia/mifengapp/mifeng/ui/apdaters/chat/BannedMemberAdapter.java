/*
 * Shows banned chat members as list rows. Each row has the banned user's avatar, a preview of the
 * last reported message, the ban time and a dot for new entries. The caller passes the list
 * through setMembers, and getView binds each recycled row through a holder kept under the
 * holder_tag key. All rows share the one click listener given to the constructor, and each row
 * carries its member as its plain tag.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBannedMember;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BannedMemberAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setMembers is called. setMembers then replaces it
     * with the caller's list itself, not a copy, so that list must not be null.
     */
    private List<ChatBannedMember> members;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    private View.OnClickListener clickListener;

    public BannedMemberAdapter(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        this.members = new ArrayList<ChatBannedMember>();
        // The avatar options are built once from the avatar size dimension and reused for every
        // row.
        avatarOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));
    }

    public void setMembers(List<ChatBannedMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public ChatBannedMember getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_chat_banned_member_item, parent, false);
            // The holder goes under the holder_tag key because the plain tag is overwritten with
            // the member on every bind below.
            convertView.setTag(R.id.holder_tag, new BannedMemberHolder(convertView));
        }
        BannedMemberHolder holder = (BannedMemberHolder) convertView.getTag(R.id.holder_tag);
        ChatBannedMember member = getMember(position);

        ImageLoader.getInstance().displayImage(member.getBannedUser().getAvatar(),holder.avatarView,avatarOptions);
        holder.contentView.setText(AppUtils.getMessagePreview(holder.contentView.getContext(),member.getLastReportMessage()));
        // The ban time is taken as epoch milliseconds by new Date and shown in year-month-day
        // hours:minutes form.
        holder.timeView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm", new Date(member.getBanTime())));

        // The dot shows only for members marked new. It is set to GONE otherwise so a recycled row
        // does not keep it.
        AppUtils.setVisibilityIfChanged(holder.redDotView, member.isNew() ? View.VISIBLE : View.GONE);

        // set click listeners...
        convertView.setOnClickListener(clickListener);
        // The plain tag holds the bound member, so the shared click listener can read which
        // member's row was clicked from the view it receives.
        convertView.setTag(member); // 将成员存入 Tag
        return convertView;
    }

    private static class BannedMemberHolder {
        private ImageView avatarView;
        private TextView contentView;
        private TextView timeView;
        private ImageView redDotView;

        public BannedMemberHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            contentView = (TextView) convertView.findViewById(R.id.banned_content);
            timeView = (TextView) convertView.findViewById(R.id.banned_time);
            redDotView = (ImageView) convertView.findViewById(R.id.red_dot);
        }
    }
}
