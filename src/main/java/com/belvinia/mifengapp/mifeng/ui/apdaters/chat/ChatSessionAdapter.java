/*
 * Shows chat sessions in a RecyclerView from a list the adapter owns, building each row from
 * storage at bind time: the chat record for title, avatar and countdown, the message storage for
 * the last-message preview, the session for the unread badge. The owner reports the first visible
 * row through setVisibleRange so findNextUnreadPosition can jump ahead. Views are tagged with
 * their session under R.id.chat_preview_tag, and every tap and long tap goes to the
 * CountDownCallback, which also drives each row's countdown bar.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SecretSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownProgressBar;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat sessions of the chat list (and the lists built like it) in a RecyclerView. Each row carries
 * its session under R.id.chat_preview_tag; taps, long taps, avatar taps and the end of a single
 * chat's countdown go to the CountDownCallback.
 */
public class ChatSessionAdapter extends RecyclerView.Adapter<ChatSessionAdapter.SessionHolder> {
    private Context context;
    private LayoutInflater inflater;
    private CountDownProgressBar.CountDownCallback callback;
    /**
     * Owned by the adapter: setSessions copies into it and getSessions hands out this same list.
     */
    private List<ChatSession> sessions = new ArrayList<ChatSession>();
    private AppFacade appFacade = AppFacade.instance();
    /**
     * Updated only by setVisibleRange; 0 until then.
     */
    private int firstVisible;

    public ChatSessionAdapter(Context context, CountDownProgressBar.CountDownCallback callback, List<ChatSession> sessions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        setSessions(sessions);
    }

    /**
     * Keeps its own copy; passing the adapter's own list leaves it as it is.
     */
    public void setSessions(List<ChatSession> sessions) {
        // Without this check, passing getSessions() back would clear the list and then add it to
        // itself, leaving it empty; no redraw is triggered here.
        if (this.sessions != sessions) {
            this.sessions.clear();
            if (sessions != null) {
                this.sessions.addAll(sessions);
            }
        }
    }

    public List<ChatSession> getSessions() {
        return sessions;
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public void setVisibleRange(int first, int last) {
        // Only first is stored, as the starting point of findNextUnreadPosition.
        this.firstVisible = first;
    }

    /**
     * The first session with unread messages after the first visible row, wrapping to the top;
     * 0 when none has any.
     */
    public int findNextUnreadPosition() {
        int count = sessions.size();
        // Starts one past firstVisible and checks every session once, the visible one last: with 5
        // sessions and firstVisible 3 it checks 4, 0, 1, 2, 3. An empty list runs no loop, so
        // there is no modulo by zero.
        for (int i = 1; i <= count; i++) {
            int pos = (firstVisible + i) % count;
            if (sessions.get(pos).getUnreadCount() > 0) {
                return pos;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionHolder(inflater.inflate(R.layout.chat_session_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, int position) {
        holder.bind(sessions.get(position));
    }

    class SessionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView avatarView;
        private TextView titleView;
        private TextView lastMessageView;
        private TextView unreadView;
        private CountDownProgressBar countDownBar;

        SessionHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            titleView = (TextView) itemView.findViewById(R.id.title);
            lastMessageView = (TextView) itemView.findViewById(R.id.last_message);
            unreadView = (TextView) itemView.findViewById(R.id.unread_count);
            countDownBar = (CountDownProgressBar) itemView.findViewById(R.id.count_down);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            avatarView.setOnClickListener(this);
            // Each bar gets the callback once, when its holder is made; recycling keeps it.
            countDownBar.setChatListOperationCallback(callback);
        }

        void bind(ChatSession session) {
            // The same session goes on the row, the avatar and the bar, so callback handlers can
            // read it from whichever view was touched.
            itemView.setTag(R.id.chat_preview_tag, session);
            avatarView.setTag(R.id.chat_preview_tag, session);
            // The plain tag is reset on each bind, since the holder may be recycled; it is set
            // again below only for a secret chat, to its secret id.
            avatarView.setTag(null);
            countDownBar.setTag(R.id.chat_preview_tag, session);

            // When this is null and the session type names no fixed title, the title is left empty
            // and the default avatar is shown.
            ChatBase chat = appFacade.getChatStorage().getChatById(session.getSessionId());
            String title = null;
            String avatar = null;
            // The session type is checked before the chat class, so these three rows get fixed
            // titles and the default avatar even if a chat is stored under their id.
            if (session.getType() == ChatSession.ChatSessionType.KNOCK_AGGREGATE) {
                title = context.getString(R.string.label_chat_knock);
            } else if (session.getType() == ChatSession.ChatSessionType.SYS_NOTIFICATION) {
                title = "系统通知";
            } else if (session.getType() == ChatSession.ChatSessionType.GROUP_APPLICATION_AGGREGATE) {
                title = context.getString(R.string.label_group_application_chat_owner);
            } else if (chat instanceof GroupChat) {
                title = ((GroupChat) chat).getName();
                avatar = ((GroupChat) chat).getIcon();
            } else if (chat instanceof SingleChatBase) {
                SingleChatBase singleChat = (SingleChatBase) chat;
                title = TextUtils.isEmpty(singleChat.getRemark()) ? singleChat.getConverserName() : singleChat.getRemark();
                avatar = singleChat.getConverserAvatar();
                if (chat instanceof SecretSingleChat) {
                    avatarView.setTag(((SecretSingleChat) chat).getSecretId());
                }
            }
            titleView.setText(title);
            if (avatar != null) {
                ImageLoader.getInstance().displayImage(avatar, avatarView);
            } else {
                // Cancelling first keeps a load started for an earlier session from replacing the
                // default image on this recycled view.
                ImageLoader.getInstance().cancelDisplayTask(avatarView);
                avatarView.setImageResource(R.drawable.ic_user_avatar_default);
            }

            ChatMessage message = appFacade.getChatMessageStorage().getLastChatMessageByChatId(session.getSessionId());
            String lastMsg = message == null ? null : AppUtils.getMessagePreview(context, message);
            // For the system notification row, the latest notification's title replaces any
            // message preview.
            if (session.getType() == ChatSession.ChatSessionType.SYS_NOTIFICATION && appFacade.getSysNotificationStorage().getLastSysNotification() != null) {
                lastMsg = appFacade.getSysNotificationStorage().getLastSysNotification().getTitle();
            }
            if (lastMsg != null) {
                EmoticonHelper.setEmoticonText(lastMessageView, lastMsg);
            } else {
                lastMessageView.setText("");
            }

            long count = session.getUnreadCount();
            if (count == 0) {
                AppUtils.setVisibilityIfChanged(unreadView, View.GONE);
            } else {
                unreadView.setText(AppUtils.formatCount(count));
                AppUtils.setVisibilityIfChanged(unreadView, View.VISIBLE);
            }

            // A single chat with time left shows its countdown; the rest of the time is what is
            // left since the remaining time was last calculated.
            long remain = 0;
            long total = 0;
            if (chat instanceof SingleChatBase && ((SingleChatBase) chat).getRemainTimeInMs() != null) {
                SingleChatBase singleChat = (SingleChatBase) chat;
                total = singleChat.getTotalTimeInMs();
                // With 60000 ms left as of a calculation 15000 ms ago, remain is 45000; a chat
                // whose time ran out since then comes out zero or negative and its bar is hidden.
                remain = singleChat.getRemainTimeInMs() - (System.currentTimeMillis() - singleChat.getLastCalRemainTimeInMs());
            }
            if (remain > 0 && total > 0) {
                AppUtils.setVisibilityIfChanged(countDownBar, View.VISIBLE);
                // remain is capped at total so the bar never starts more than full.
                countDownBar.startCountDown(total, Math.min(remain, total));
            } else {
                AppUtils.setVisibilityIfChanged(countDownBar, View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (callback == null) {
                return;
            }
            // An avatar tap is told apart from a tap on the rest of the row; both hand over the
            // view, whose tags carry the session.
            if (v == avatarView) {
                callback.onClick(v);
            } else {
                callback.onItemClick(v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a callback the long tap is not consumed.
            return callback != null && callback.onItemLongClick(v);
        }
    }
}
