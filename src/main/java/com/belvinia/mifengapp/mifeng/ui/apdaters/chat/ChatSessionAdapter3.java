/*
 * Lists chat sessions, filling each row from the local stores rather than from the session alone.
 * setSessions copies sessions into the adapter's own list. getView recycles a row, binds it
 * through its holder and tags it with its session under chat_preview_tag. Binding reads the
 * session's last message from the chat message storage to pick a sending or failed icon and a
 * preview. It then reads the chat itself from the chat storage, and only nearby single chats get
 * their title, avatar, preview and unread badge filled.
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
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionAdapter3 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ChatSession> sessions;
    private AppFacade appFacade = AppFacade.instance();
    /**
     * This field is static, so every instance shares it, and each constructor overwrites it with
     * options for the same avatar size.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;

    /**
     * Pixel size of the square send-status icon drawn to the left of the last-message preview.
     */
    private int statusIconSize;

    public ChatSessionAdapter3(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        avatarOptions = AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size));
        this.sessions = new ArrayList<ChatSession>();
        this.statusIconSize = context.getResources().getDimensionPixelSize(R.dimen.send_status_icon_size);
    }

    public void setSessions(List<ChatSession> sessions) {
        // The copy is skipped when the adapter is handed its own list, because clearing it first
        // would empty the very list being copied from. The list redraws in either case.
        if (this.sessions != sessions) {
            this.sessions.clear();
            this.sessions.addAll(sessions);
        }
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
        View view = obtainItemView(position, convertView, parent);
        // The session is stored under the chat_preview_tag key so code holding the row can find
        // its session. The holder stays under its own holder_tag key.
        view.setTag(R.id.chat_preview_tag, getSession(position));
        return view;
    }

    /**
     * 创建会话项ItemView
     */
    private View obtainItemView(int position, View convertView, ViewGroup parent) {
        ChatSession session = getSession(position);
        ChatSessionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.knock_chat_list_item, parent, false);
            holder = new ChatSessionHolder(convertView);
            convertView.setTag(R.id.holder_tag, holder);
        } else {
            holder = (ChatSessionHolder) convertView.getTag(R.id.holder_tag);
        }
        holder.bind(session);
        return convertView;
    }


    /**
     * This holder is non-static so bind can reach the adapter's storage facade, context and icon
     * size.
     */
    private class ChatSessionHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView lastMessageView;
        private TextView unreadView;

        public ChatSessionHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            titleView = (TextView) convertView.findViewById(R.id.title);
            lastMessageView = (TextView) convertView.findViewById(R.id.last_message);
            unreadView = (TextView) convertView.findViewById(R.id.unread_count);
        }

        protected void bind(ChatSession session) {

            // The last message is looked up by session id and may be null when the store has none
            // for this chat.
            ChatMessage message = appFacade.getChatMessageStorage().getLastChatMessageByChatId(session.getSessionId());
            Drawable drawable = null;
            if (message != null) {
                // Only the sending and failed statuses get an icon. Any other status leaves
                // drawable null.
                switch (message.getStatus()) {
                    case ChatMessage.STATUS_SENDING:
                        drawable = lastMessageView.getContext().getResources().getDrawable(R.drawable.ic_chat_list_sending);
                        break;
                    case ChatMessage.STATUS_FAILED:
                        drawable = lastMessageView.getContext().getResources().getDrawable(R.drawable.ic_chat_list_send_failed);
                        break;
                }
                if (drawable != null) {
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // here to a square of statusIconSize pixels.
                    drawable.setBounds(0, 0, statusIconSize, statusIconSize);
                }
            }
            // Passing null when there is no icon clears an icon left over from a recycled row.
            lastMessageView.setCompoundDrawables(drawable, null, null, null);


            // 查询聊天信息
            ChatBase chatBase = appFacade.getChatStorage().getChatById(session.getSessionId());
            // For other chat types, or a null lookup result, this method leaves the title, avatar,
            // preview and badge as they already are.
            if (chatBase instanceof NearbySingleChat) {
                //附近神秘人聊天
                NearbySingleChat chat = (NearbySingleChat) chatBase;
                long count = session.getUnreadCount();
                String lastMsg = AppUtils.getMessagePreview(context, message);
                // Non-empty previews go through EmoticonHelper so emoticons render. An empty or
                // null preview clears the text.
                if (org.apache.commons.lang.StringUtils.isNotEmpty(lastMsg)) {
                    EmoticonHelper.setEmoticonText(lastMessageView, lastMsg);
                } else {
                    lastMessageView.setText("");
                }
                titleView.setText(chat.getNearbyConverser().getDescription());
                ImageLoader.getInstance().displayImage(chat.getConverserAvatar(), avatarView, avatarOptions);
                // Zero unread hides the badge. Any other count is shown as formatted by
                // AppUtils.formatCount.
                if (count == 0 ) {
                    AppUtils.setVisibilityIfChanged(unreadView, View.GONE);
                } else {
                    unreadView.setText(AppUtils.formatCount(count));
                    AppUtils.setVisibilityIfChanged(unreadView, View.VISIBLE);
                }
            }

        }
    }


}
