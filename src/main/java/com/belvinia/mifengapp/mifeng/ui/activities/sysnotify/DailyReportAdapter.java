/*
 * Binds a list of DailyReport entries to ListView rows and reuses row views through a holder kept
 * as each view's tag. Each row shows the title, the content, the relative creation time and the
 * first attached image if there is one, and the title color shows whether the report is read. Row
 * clicks and long clicks go to listeners that can be set after construction. Each row also carries
 * its report under R.id.item_tag, so those listeners can read it from the clicked view.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.DailyReport;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.ui.ViewClickListener;
import com.belvinia.mifengapp.mifeng.ui.ViewLongClickListener;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class DailyReportAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as given, not copied. getCount and getView read it directly, so it must be non-null and
     * match what the list view expects.
     */
    private List<DailyReport> reports;
    private DisplayImageOptions imageOptions;
    private ViewClickListener clickListener;
    private ViewLongClickListener longClickListener;

    public void setClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(ViewLongClickListener listener) {
        this.longClickListener = listener;
    }

    public DailyReportAdapter(Context context, List<DailyReport> reports) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.reports = reports;

        // Built once and shared by every row's image load instead of being rebuilt per bind.
        imageOptions =  AppUtils.circleDisplayOptions(8);
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    public DailyReport getReport(int position) {
        return reports.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getReport(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyReportViewHolder holder;
        // Listeners are attached only when a row is inflated, because recycled views already carry
        // them. The adapter itself is the listener, so one instance serves all rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_daily_report, null);
            holder = new DailyReportViewHolder(convertView);
            convertView.setTag(holder);

            holder.root.setOnClickListener(this);
            holder.root.setOnLongClickListener(this);
        } else {
            holder = (DailyReportViewHolder) convertView.getTag();
        }

        DailyReport report = getReport(position);
        holder.titleView.setText(report.getTitle());
        holder.contentView.setText(report.getContent());
        holder.timeView.setText(AppUtils.formatRelativeTime(report.getCreationTime()));
        // Read and unread titles use different colors. Both branches set a color because a
        // recycled row keeps the color from its previous report.
        if (report.isRead()) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.c636973));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.title_color));
        }

        // A null or empty image list hides the image. VISIBLE must be set again in the other
        // branch because a recycled row may have been hidden.
        if (report.getImages() == null || report.getImages().size() == 0) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            // Only the first image is shown; any others are ignored.
            Image image = report.getImages().get(0);
            ImageLoader.getInstance().displayImage(image.getUrl(), holder.imageView, imageOptions);
        }

        // Set on every bind, not only at inflation, so a recycled row reports the report it shows
        // now. The holder's root is this same view, so click listeners can read the tag from v.
        convertView.setTag(R.id.item_tag, report);
        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no listener is set, so the long press is not consumed.
        if (longClickListener != null) {
            return longClickListener.onViewLongClick(v);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onViewClick(v);
        }
    }

    private static class DailyReportViewHolder {
        LinearLayout root;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView imageView;

        public DailyReportViewHolder(View item) {
            // The row layout's root must be a LinearLayout or this cast throws.
            root = (LinearLayout)item;
            contentView = (TextView)item.findViewById(R.id.tv_content);
            titleView = (TextView)item.findViewById(R.id.tv_title);
            timeView = (TextView)item.findViewById(R.id.tv_time);
            imageView = (ImageView) item.findViewById(R.id.image);
        }
    }
}
