/*
 * Lists group application chat sessions. Each row shows the group name, the applicant avatar, a
 * last-message preview with a sending or failed icon, an unread badge and an application status
 * icon. Row data is looked up on each bind from AppFacade's chat and message storage by session
 * id. removeFinishedApplications drops approved or rejected applications from both session storage
 * and the list. One click listener serves both the row and the status icon, with the session set
 * as a tag on each so the listener can tell which was tapped.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupApplicationChat;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSessionAdapter2 extends BaseAdapter {

	private static final Logger logger = LoggerFactory.getLogger(ChatSessionAdapter2.class);

	private List<ChatSession> sessions;

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Static, so all instances share it, and each constructor overwrites it with options for the
	 * avatar size.
	 */
	private static DisplayImageOptions avatarOptions;

	private View.OnLongClickListener itemLongClickListener;

	private View.OnClickListener itemClickListener;

	/**
	 * Pixel size used for the bounds of the sending or failed icon beside the preview.
	 */
	private int statusIconSize;

	private AppFacade appFacade = AppFacade.instance();

	public ChatSessionAdapter2(Context context, List<ChatSession> sessions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		int chatHeadWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size);
		avatarOptions = AppUtils.roundedDisplayOptions(chatHeadWidth);
		// The given list is kept, not copied, so setSessions and the remove methods change the
		// caller's list.
		this.sessions = sessions;
		statusIconSize = context.getResources().getDimensionPixelSize(R.dimen.send_status_icon_size);
	}

	public ChatSessionAdapter2 setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
		return this;
	}

	public void setOnItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setSessions(List<ChatSession> sessions) {
		// Passing the adapter's own list, for example after editing it in place, skips the copy
		// and only notifies; any other list is copied into the held one.
		if (this.sessions != sessions) {
			this.sessions.clear();
			this.sessions.addAll(sessions);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Works in two passes. The first collects finished sessions and deletes them from storage. The
	 * second removes them through the iterator, since removing inside the for-each loop would
	 * throw ConcurrentModificationException. The cast requires every session's chat to be a
	 * GroupApplicationChat.
	 */
	public void removeFinishedApplications() {
		Map<String, ChatSession> removedSessionMap = new HashMap<>();
		for (ChatSession session : sessions) {
			GroupApplicationChat chat = (GroupApplicationChat) appFacade
					.getChatStorage()
					.getChatById(session.getSessionId());
			if (chat.getApplicationStatus() == AppConfigModule.GroupChatApplicationStatus.REJECTED ||
					chat.getApplicationStatus() == AppConfigModule.GroupChatApplicationStatus.APPROVED) {
				removedSessionMap.put(session.getSessionId(), session);
				appFacade.getChatSessionStorage().removeChatSessionById(session.getSessionId());
			}
		}

		Iterator<ChatSession> it = sessions.iterator();
		while (it.hasNext()) {
			ChatSession session = it.next();
			if (removedSessionMap.containsKey(session.getSessionId())) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	public void removeSession(ChatSession session) {
		sessions.remove(session);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return getSession(position);
	}

	public ChatSession getSession(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = bindView(position, convertView, parent);
		// Tags the session on the row after binding so the click and long-click listeners can read
		// it.
		convertView.setTag(R.id.chat_preview_tag, getSession(position));
		return convertView;
	}

	private View bindView(int position, View convertView, ViewGroup parent) {
		ChatSession session = getSession(position);
		SessionViewHolder holder;
		// Rows are inflated once and reused, with the holder stored under holder_tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_application_chat_list_item, parent, false);
			holder = new SessionViewHolder(convertView);
			convertView.setTag(R.id.holder_tag, holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag(R.id.holder_tag);
		}

		holder.bind(session);
		// Listeners are attached only when set; otherwise a recycled row keeps the listeners from
		// its earlier binds.
		if (itemClickListener != null) {
			holder.statusView.setTag(session);
			holder.statusView.setOnClickListener(itemClickListener);
			convertView.setOnClickListener(itemClickListener);
		}
		if (itemLongClickListener != null) {
			convertView.setOnLongClickListener(itemLongClickListener);
		}
		return convertView;
	}

	private class SessionViewHolder {
		private ImageView avatarView;
		private TextView titleView;
		private TextView lastMessageView;
		private TextView unreadCountView;
		private ImageView statusView;

		public SessionViewHolder(View itemView) {
			avatarView = (ImageView) itemView.findViewById(R.id.avatar);
			titleView = (TextView) itemView.findViewById(R.id.title);
			lastMessageView = (TextView) itemView.findViewById(R.id.last_message);
			unreadCountView = (TextView) itemView.findViewById(R.id.unread_count);
			statusView = (ImageView) itemView.findViewById(R.id.application_status);
		}

		protected void bind(ChatSession session) {
			ChatMessage lastMessage = appFacade.getChatMessageStorage()
					.getLastChatMessageByChatId(session.getSessionId());
			// Only sending and failed messages get an icon. With any other status, or no last
			// message, the drawable stays null, and the setCompoundDrawables call below clears any
			// icon left on a recycled row.
			Drawable drawable = null;
			if (lastMessage != null) {
				switch (lastMessage.getStatus()) {
					case ChatMessage.STATUS_SENDING:
						drawable = lastMessageView.getContext().getResources()
								.getDrawable(R.drawable.ic_chat_list_sending);
						break;
					case ChatMessage.STATUS_FAILED:
						drawable = lastMessageView.getContext().getResources()
								.getDrawable(R.drawable.ic_chat_list_send_failed);
						break;
				}

				if (drawable != null) {
					drawable.setBounds(0, 0, statusIconSize, statusIconSize);
				}
			}
			lastMessageView.setCompoundDrawables(drawable, null, null, null);

			ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
			// The text, title, avatar, badge and status below are updated only when the chat is a
			// GroupApplicationChat.
			if (chat instanceof GroupApplicationChat) {
				GroupApplicationChat messagesChat = (GroupApplicationChat) chat;
				long unReadCount = session.getUnreadCount();

				String preview = AppUtils.getMessagePreview(context, lastMessage);


				// An empty preview blanks the text so a recycled row does not keep an old one.
				if (org.apache.commons.lang.StringUtils.isNotEmpty(preview)) {
					EmoticonHelper.setEmoticonText(lastMessageView, preview);
				} else {
					lastMessageView.setText("");
				}

				titleView.setText(context.getResources().getString(R.string.group_application_item_title, messagesChat.getGroupName()));

				ImageLoader.getInstance().displayImage(messagesChat.getConverser().getAvatar(), avatarView, avatarOptions);

				// Zero hides the badge; any other count is formatted by AppUtils.formatCount and
				// shown.
				if (unReadCount == 0) {
					AppUtils.setVisibilityIfChanged(unreadCountView, View.GONE);
				} else {
					unreadCountView.setText(AppUtils.formatCount(unReadCount));
					AppUtils.setVisibilityIfChanged(unreadCountView, View.VISIBLE);
				}
				statusView.setBackgroundResource(getStatusIconRes(messagesChat));
			}
		}

		/**
		 * A processing application shows the approve icon to the group owner and the processing
		 * icon to others. An unknown status logs an error and returns 0, which
		 * setBackgroundResource treats as removing the background.
		 */
		private int getStatusIconRes(GroupApplicationChat messageChat) {
			int status;
			AppConfigModule.GroupChatApplicationStatus statusType = messageChat.getApplicationStatus();
			switch (statusType) {
				case PROCESSING:
					status = (messageChat.isGroupOwner()) ? R.drawable.ic_group_application_approve : R.drawable.ic_group_application_processing;
					break;
				case APPROVED:
					status = R.drawable.ic_group_application_approved;
					break;
				case REJECTED:
					status = R.drawable.ic_group_application_rejected;
					break;
				default:
					status = 0;
					logger.error("Undefined status type: " + statusType);
			}
			return status;
		}
	}
}
