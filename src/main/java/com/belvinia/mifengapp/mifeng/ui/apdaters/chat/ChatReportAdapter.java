/*
 * Lists message reports. Each row is a group_banned_item layout holding the reported message,
 * drawn by the renderer MessageViewFactory picks for its type, plus reason, time and reporter
 * avatar. The row holder is stored under R.id.holder_tag. The report is stored on the message view
 * under R.id.chat_message_report_tag, where the shared click listener reads it to open an unread
 * transient image in TransientImageActivity. setReports keeps the caller's list rather than
 * copying it.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessageReport;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgTransientImg;
import com.belvinia.mifengapp.mifeng.ui.MessageViewFactory;
import com.belvinia.mifengapp.mifeng.ui.activities.TransientImageActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BaseChatItemRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatItemRenderer;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatReportAdapter extends BaseAdapter {
	private DisplayImageOptions avatarOptions;

	protected Context context;

	protected List<ChatMessageReport> reports;

	private MessageViewFactory viewFactory;

	protected LayoutInflater inflater;

	/**
	 * One listener is shared by every row. It opens the viewer only for transient images whose
	 * status is STATUS_NORMAL and that are not yet read, passing ban id, image urls and report id.
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChatMessageReport report = (ChatMessageReport) view.getTag(R.id.chat_message_report_tag);
			ChatMessage message = report.getMessage();
			if (message.isTransientImage() && report != null && message.isTransientImage()) {
				ChatMsgTransientImg imgMsg = (ChatMsgTransientImg) message.getChatMsgItem();
				if (message.getStatus() == ChatMessage.STATUS_NORMAL && !imgMsg.isRead()) {
					TransientImageActivity.start((Activity) context, report.getBanId(), imgMsg.getUrl(), imgMsg.getThumbUrl(), report.getId(), true);
				}
			}
		}
	};

	@Override
	public Object getItem(int position) {
		return getReport(position);
	}

	public ChatReportAdapter(Context context, DisplayMetrics metrics) {
		this.context = context;
		reports = new ArrayList<ChatMessageReport>();
		viewFactory = new MessageViewFactory(metrics);
		this.inflater = LayoutInflater.from(context);
		// Reporter avatars are loaded rounded to the report_user_avatar_size dimension.
		avatarOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.report_user_avatar_size));
	}

	public void setReports(List<ChatMessageReport> reports) {
		if (reports != null) {
			// Keeps the given list itself, so changes made by the caller show on the next notify;
			// null is ignored.
			this.reports = reports;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessageReport report = getReport(position);
		// The view type comes from the reported message's type, so rows of the same message type
		// recycle into each other.
		return viewFactory.toItemType(report.getMessage().getType()).ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return MessageViewFactory.ItemType.values().length;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	public ChatMessageReport getReport(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessageReport report = getReport(position);
		ChatItemRenderer itemView = viewFactory.getItemView(context, report.getMessage());
		// Rows are built only for BaseChatItemRenderer renderers; any other renderer makes the
		// method return null.
		if (itemView instanceof BaseChatItemRenderer) {
			BaseChatItemRenderer view = (BaseChatItemRenderer) itemView;

			ReportViewHolder holder;
			if (convertView == null) {
				// On a fresh row the message view is created once and added to content_container;
				// recycled rows take it from the holder.
				convertView = inflater.inflate(R.layout.group_banned_item, parent, false);
				holder = new ReportViewHolder(convertView);
				convertView.setTag(R.id.holder_tag, holder);
				holder.reportView = view.createItemView(report.getMessage(), holder.reportView, holder.contentContainer);
				holder.contentContainer.addView(holder.reportView);
			} else {
				holder = (ReportViewHolder) convertView.getTag(R.id.holder_tag);
			}
			holder.reportView.setOnClickListener(reportClickListener);
			// createItemView receives the view currently held, and the holder keeps whatever view
			// it returns.
			holder.reportView = view.createItemView(report.getMessage(), holder.reportView, holder.contentContainer);
			// The report is set as a tag here so the click listener can find it.
			holder.reportView.setTag(R.id.chat_message_report_tag, report);
			// The reason is inserted into the report_reason string resource.
			holder.reasonView.setText(holder.reasonView.getContext().getString(R.string.report_reason, report.getReason()));
			holder.timeView.setText(report.getDisplayTime());
			ImageLoader.getInstance().displayImage(report.getReportUserAvatar(), holder.avatarView, avatarOptions);
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Caches the row's subviews; reportView is the message view placed inside contentContainer.
	 */
	protected static class ReportViewHolder {

		private ViewGroup contentContainer;

		private View reportView;

		private TextView reasonView;

		private ImageView avatarView;

		private TextView timeView;

		ReportViewHolder(View view) {
			contentContainer = (ViewGroup) view.findViewById(R.id.content_container);
			reasonView = (TextView) view.findViewById(R.id.report_reason);
			avatarView = (ImageView) view.findViewById(R.id.report_user_avatar);
			timeView = (TextView) view.findViewById(R.id.report_time);
		}
	}
}
