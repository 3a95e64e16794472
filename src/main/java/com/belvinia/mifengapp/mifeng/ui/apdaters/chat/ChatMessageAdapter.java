/*
 * Backs a chat message list. It copies the given messages into its own list and asks
 * MessageViewFactory for a renderer for each message type. It then wires the click, long-click and
 * content-click listeners set on it into each renderer. In multi-select delete mode (-200), row
 * taps add or remove messages from selectedMessages, capped at 100. Each notifyDataSetChanged call
 * first recomputes which messages show a time point, so list changes should go through it.
 * selectMessageAt records a message id that renderers highlight on their next bind.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.ui.MessageViewFactory;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BaseChatItemRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatItemRenderer;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.GroupApplicationResultView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.SystemMessageRenderer;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	// -100: 普通模式, -200: 多选删除模式
	protected int selectionMode = -100;

	protected AppFacade appFacade = AppFacade.instance();

	private View.OnLongClickListener itemLongClickListener;

	private View.OnClickListener itemClickListener;

	private View.OnClickListener actionClickListener;

	/**
	 * Messages ticked in -200 mode, matched by msgId through findMessageById; getSelectedMessages
	 * hands out this live list, not a copy.
	 */
	protected ArrayList<ChatMessage> selectedMessages = new ArrayList<ChatMessage>();

	protected Context context;

	/**
	 * Owned by the adapter: setMessages copies into this list instead of keeping the caller's
	 * list.
	 */
	protected List<ChatMessage> messages;

	private MessageViewFactory viewFactory;

	protected DisplayMetrics metrics;

	/**
	 * Set by selectMessageAt and passed to every renderer as the highlighted id on each bind.
	 */
	private String lastMsgId;

	public ChatMessageAdapter(Context context, DisplayMetrics metrics) {
		this.context = context;
		this.metrics = metrics;
		messages = new ArrayList<ChatMessage>();
		viewFactory = new MessageViewFactory(metrics);
	}

	public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setOnItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnActionClickListener(View.OnClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}

	public ArrayList<ChatMessage> getSelectedMessages() {

		return selectedMessages;
	}

	/**
	 * A null argument is ignored and leaves the current messages in place.
	 */
	public void setMessages(List<ChatMessage> messages) {
		if (messages != null) {
			this.messages.clear();
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	public List<ChatMessage> getMessages() {
		return messages;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = getMessage(position);
		// The ordinal always stays below getViewTypeCount, because that count is the number of
		// ItemType values.
		return viewFactory.toItemType(message.getType()).ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return MessageViewFactory.ItemType.values().length;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public ChatMessage getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage message = getMessage(position);
		// A new renderer is requested on every call; when the factory returns none, itemView stays
		// null and null is returned.
		ChatItemRenderer view = viewFactory.getItemView(context, message);
		View itemView = null;
		if (view != null) {
			if (view instanceof BaseChatItemRenderer) {
				BaseChatItemRenderer renderer = (BaseChatItemRenderer) view;
				renderer.setClickListener(itemClickListener);
				renderer.setLongClickListener(itemLongClickListener);
				renderer.setContentClickListener(actionClickListener);
				renderer.setHighlightedMsgId(lastMsgId);
				renderer.setSelectable(getSelectionMode() == -200);
				// Selected state is looked up by msgId in selectedMessages, not by object
				// identity.
				renderer.setSelected(findMessageById(message.getMsgId()) != null);
			}
			if (view instanceof GroupApplicationResultView) {
				((GroupApplicationResultView) view).setListener(new SystemMessageRenderer.ContentClickListener() {
					@Override
					public void onContentClick(View view, String id) {
						long thisTime = System.currentTimeMillis();
						// Debounces group chat opening against lastClickTime, e.g. taps at 0 ms
						// and 1200 ms open once, and a tap at 1600 ms opens again because 1600 >
						// 1500.
						if (thisTime - lastClickTime > 1500) {
							// The chat id is read from the clicked view's tag.
							String chatId = (String) view.getTag();
							GroupChatActivity.start((Activity) context, chatId);
							lastClickTime = thisTime;
						}
					}
				});
			}
			itemView = view.getView(message, convertView, parent);
			// The row listener acts only in -200 mode; in normal mode a tap on the row does
			// nothing here.
			itemView.setOnClickListener(new View.OnClickListener() {

				ChatMessage clickedMessage = message;

				@Override
				public void onClick(View v) {
					// 如果在编辑的模式 而且clickedMessage本身发送有问题的消息。。。
					if (getSelectionMode() == -200) {
						// Messages without a msgId cannot be ticked, and a toast is shown instead.
						if (clickedMessage.getMsgId() != null) {
							if (findMessageById(clickedMessage.getMsgId()) != null) {
								selectedMessages.remove(clickedMessage);
							} else {
								// Adds only while fewer than 100 are selected, so with 100 already
								// ticked a further tap shows a toast and changes nothing.
								if (selectedMessages.size() < 100) {
									selectedMessages.add(clickedMessage);
								} else {
									ToastHelper.showToast(context, "单次最多只能删除100条记录", Toast.LENGTH_LONG);
								}
							}
							// Rebinds all rows so ticks match the selection; this also reruns the
							// time point pass.
							ChatMessageAdapter.this.notifyDataSetChanged();
						} else {
							ToastHelper.showToast(context, "发送失败的消息请使用撤回操作", Toast.LENGTH_LONG);
						}
					}
				}
			});
		}
		return itemView;
	}

	public void addMessage(ChatMessage message) {
		// Duplicates are detected with ChatMessage.equals; the notify still runs when nothing was
		// added.
		if (!messages.contains(message)) {
			messages.add(message);
		}
		notifyDataSetChanged();
	}

	/**
	 * Searches only the selected list. It returns null when the id is not selected or is null,
	 * since equals(null) is false.
	 */
	public ChatMessage findMessageById(String msgId) {
		ChatMessage msg = null;
		for (ChatMessage m : selectedMessages) {
			if (m.getMsgId() != null && m.getMsgId().equals(msgId)) {
				msg = m;
				break;
			}
		}
		return msg;
	}

	public void enterSelectionMode() {
		setSelectionMode(-200);
		notifyDataSetChanged();
	}

	public void exitSelectionMode() {
		setSelectionMode(-100);
		// Clears the selection without notifying, so the caller must refresh the list for ticks to
		// disappear.
		getSelectedMessages().clear();
	}

	public boolean isSelectionMode() {
		return getSelectionMode() == -200;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}

	/**
	 * Day of year seen by the last time pass; starts at -1 so the first pass clears every cached
	 * display time.
	 */
	private int lastDisplayDay = -1;

	/**
	 * Time of the last accepted group chat tap; starting at 0 lets the first tap through.
	 */
	long lastClickTime;

	@Override
	public void notifyDataSetChanged() {
		updateDisplayTimes();
		super.notifyDataSetChanged();
	}

	/**
	 * Walks messages in list order, comparing each with the previous one. A message gets a time
	 * point when it is first, or more than 300000 ms after the previous one. For example, times
	 * 0:00, 0:03 and 0:09 give points on the first and third. A message within the gap keeps
	 * showing one if it still has a cached display time.
	 */
	private void updateDisplayTimes() {
		// 更新时间显示
		Calendar c = Calendar.getInstance();
		int currentDay = c.get(Calendar.DAY_OF_YEAR);
		ChatMessage lastMsg = null;
		for (ChatMessage msg : messages) {
			long lastTime = lastMsg != null ? lastMsg.getTime() : 0;
			long curTime = msg.getTime();
			// On a change of day every cached string is dropped, so each shown time is formatted
			// again below.
			if (lastDisplayDay != currentDay) {
				msg.setDisplayTime(null);
			}
			if (lastTime == 0 || curTime - lastTime > 300000) {
				msg.setNeedShowTimePoint(true);
				if (msg.getDisplayTime() == null) {
					msg.setDisplayTime(AppUtils.formatChatTime(new Date(msg.getTime())));
				}
			} else {
				msg.setNeedShowTimePoint(msg.getDisplayTime() != null);
			}
			lastMsg = msg;
		}
		// Recorded after the loop so the clearing happens once per change of day.
		lastDisplayDay = currentDay;
	}

	public void removeMessage(ChatMessage message) {
		// Also deletes the message from stored send-failed messages before it leaves the list.
		appFacade.getChatMessageStorage().removeSendFailedMessage(message);
		this.messages.remove(message);
		notifyDataSetChanged();
	}

	/**
	 * Counts back from the end: with 10 messages, 1 picks index 9 and 10 picks index 0, while 0 or
	 * anything above 10 is ignored. The highlight appears only on the next bind.
	 */
	public void selectMessageAt(int reverseIndex) {
		int index = messages.size() - reverseIndex;
		if (index >= 0 && index < messages.size()) {
			lastMsgId = messages.get(index).getMsgId();
		}
	}
}
