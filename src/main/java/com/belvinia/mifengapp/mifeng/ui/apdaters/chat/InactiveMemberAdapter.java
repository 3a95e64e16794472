/*
 * Lists inactive group chat members for a member manager. Each row shows how long the member has
 * been inactive, how often they were reported, and their avatar. The caller sets the list, can
 * remove a member by user id, clear all members or collect every user id, and toggles a remove
 * mode that shows a remove icon on each row. The avatar, remove icon and whole row share one click
 * listener, and each carries the member's user as its tag.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class InactiveMemberAdapter extends BaseAdapter {
    /**
     * After setMembers this is the caller's list itself, so clear and removeMember change that
     * list too.
     */
    private List<AppConfigModule.InactiveMember> members;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    private View.OnClickListener clickListener;
    /**
     * These labels are read once from resources, one for new members and one for members inactive
     * exactly one day.
     */
    private String newMemberText;
    private String activeTimeText;
    private GregorianCalendar calendar;

    /**
     * This flag is read only when rows are bound. setRemoveMode does not redraw, so a change shows
     * the next time the list redraws.
     */
    private boolean removeMode;

    public InactiveMemberAdapter(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        this.members = new ArrayList<AppConfigModule.InactiveMember>();
        avatarOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));
        newMemberText = context.getString(R.string.group_chat_member_manager_new_user);
        activeTimeText = context.getString(R.string.group_chat_member_manager_cur_time_active);
        calendar = new GregorianCalendar();
    }

    public void setMembers(List<AppConfigModule.InactiveMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void clear(){
        this.members.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first member whose user id equals userId, compared null-safely with
     * StringUtils.equals. If no member matches, the list and view are untouched.
     */
    public void removeMember(String userId){
        int size = this.members.size();
        for(int i = 0 ; i < size ; i ++){
            AppConfigModule.InactiveMember member = this.members.get(i);
            if(org.apache.commons.lang.StringUtils.equals(member.getUser().getId(),userId)){
                this.members.remove(i);
                notifyDataSetChanged();
                // Stopping after the removal is required: size was read before the loop, so
                // continuing would index past the shortened list.
                break;
            }
        }
    }

    /**
     * Ids come out in list order, one per member, with duplicates kept.
     */
    public List<String> getMemberIds(){
        List<String> userIds = new ArrayList<String>();
        for(AppConfigModule.InactiveMember member : members){
            userIds.add(member.getUser().getId());
        }
        return userIds;
    }

    public InactiveMemberAdapter setRemoveMode(boolean removeMode){
        this.removeMode = removeMode;
        // Returns the adapter so calls can be chained.
        return InactiveMemberAdapter.this;
    }
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    public AppConfigModule.InactiveMember getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InactiveMemberHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_chat_inactive_member_item, parent, false);
            holder = new InactiveMemberHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (InactiveMemberHolder) convertView.getTag();
        }

        // Visibility is set in both branches so a recycled row does not keep the remove icon from
        // another mode.
        if(removeMode){
            holder.removeView.setVisibility(View.VISIBLE);
        }else{
            holder.removeView.setVisibility(View.GONE);
        }

        AppConfigModule.InactiveMember member = getMember(position);
        // New members show the new-user label first. Otherwise 1 day shows the active label, and
        // e.g. 5 days fills 5 into the inactive-days format. For a member that is not new and has
        // 0 or fewer days, the title is not set here.
        if(member.isNewMember()){
            holder.titleView.setText(newMemberText);
        }else if(member.getInactiveDays()==1){
            holder.titleView.setText(activeTimeText);
        }else if(member.getInactiveDays()>1){
            String dayText = String.format(parent.getContext().getResources().getString(R.string.group_chat_member_manager_inactive_days),member.getInactiveDays());
            holder.titleView.setText(dayText);
        }

        // Zero reports hides the count. Any other number is formatted into the report-count
        // string.
        if(member.getReportCount()==0){
            holder.reportCountView.setVisibility(View.GONE);
        }else{
            holder.reportCountView.setVisibility(View.VISIBLE);
            String countText = String.format(parent.getContext().getResources().getString(R.string.group_chat_member_manager_report_count),member.getReportCount());
            holder.reportCountView.setText(countText);
        }

        // Each clickable view carries the user, so the shared listener can tell whose row was
        // clicked and, by view id, which part of it.
        holder.avatarView.setTag(member.getUser());
        holder.removeView.setTag(member.getUser());
        holder.rootLayout.setTag(member.getUser());

        holder.avatarView.setOnClickListener(clickListener);
        holder.removeView.setOnClickListener(clickListener);
        holder.rootLayout.setOnClickListener(clickListener);

        ImageLoader.getInstance().displayImage(member.getUser().getAvatar(),holder.avatarView,avatarOptions);

        return convertView;
    }

    private static class InactiveMemberHolder {
        private RelativeLayout rootLayout;
        private ImageView avatarView;
        private TextView titleView;
        private ImageView removeView;
        private TextView reportCountView;

        public InactiveMemberHolder(View convertView) {
            rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            titleView = (TextView) convertView.findViewById(R.id.title);
            removeView = (ImageView) convertView.findViewById(R.id.remove);
            reportCountView = (TextView) convertView.findViewById(R.id.reportCount);
        }
    }
}
