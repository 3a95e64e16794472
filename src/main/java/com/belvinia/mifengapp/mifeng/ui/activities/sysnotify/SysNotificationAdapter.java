/*
 * Backs the system-notification ListView. It holds a list that setNotifications replaces as a
 * whole and then refreshes the view. Each row shows the trimmed title with emoticon conversion,
 * the relative creation time, a title color for read state, and a detail hint when the
 * notification has content or a URL. Each bind stores the notification under
 * R.id.sys_notification_tag on the row view and on the title view; SysNotificationActivity reads
 * the row view's tag when a row is clicked.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysNotificationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<SysNotification> notifications;

    public SysNotificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Starts empty so getCount works before the first setNotifications call.
        notifications = new ArrayList<SysNotification>();
    }

    public void setNotifications(List<SysNotification> notifications) {
        // The caller's list is kept by reference, and getNotifications returns that same list.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public List<SysNotification> getNotifications() {
        return notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    public SysNotification getNotification(int position) {
        return notifications.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNotification(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysNotificationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sys_notification_item, null);
            holder = new SysNotificationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SysNotificationViewHolder) convertView.getTag();
        }

        SysNotification sysNotification = getNotification(position);
        // Set on every bind so a recycled row reports the notification it shows now.
        convertView.setTag(R.id.sys_notification_tag, sysNotification);
        holder.titleView.setTag(R.id.sys_notification_tag, sysNotification);

        // getTitle() must be non-null, or trim() throws.
        holder.titleView.setText(EmoticonHelper.toEmoticonNames(sysNotification.getTitle().trim()));
        // getCreateTime() is passed to Date(long), which reads it as milliseconds since the epoch.
        holder.timeView.setText(AppUtils.formatRelativeTime(new Date(sysNotification.getCreateTime())));
        // Both branches set a color because recycled rows keep the previous color.
        if (sysNotification.isRead()) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.font_tab_item_title_select));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.title_color));
        }

        // The detail hint is hidden when there is neither content nor a link to open
        AppUtils.setVisibilityIfChanged(holder.detailView, TextUtils.isEmpty(sysNotification.getContent()) && TextUtils.isEmpty(
            sysNotification.getUrl()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private static class SysNotificationViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView detailView;

        SysNotificationViewHolder(View item) {
            titleView = (TextView) item.findViewById(R.id.title);
            timeView = (TextView) item.findViewById(R.id.time);
            detailView = (TextView) item.findViewById(R.id.detail);
        }
    }
}
