/*
 * Base renderer for one chat row. It inflates a shared row shell holding the avatar, nickname,
 * time label, unread divider, status views, like counter and selection mark, and leaves the
 * message body to a subclass through createItemView. getView reuses a row only when its holder tag
 * is an ItemHolder. It then mirrors the layout in layoutBubble for the logged-in user's messages
 * versus everyone else's, and binds sender, likes, time, divider and send status. Listeners, the
 * highlighted message id and the selection flags are set once on the renderer and apply to every
 * row it binds after that.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public abstract class BaseChatItemRenderer implements ChatItemRenderer {
    protected DisplayMetrics metrics;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Gap kept on the side of the body away from the avatar: on the left for own messages and on
     * the right for others.
     */
    private int messageMarginSpace;
    private int bubbleMargin;
    private int statusMargin;
    private int likeMargin;
    /**
     * Widest the message body may be; it is protected so subclasses can read it when sizing their
     * content.
     */
    protected int contentMaxWidth;



    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;
    private View.OnClickListener clickListener;
    private View.OnClickListener contentClickListener;

    private View.OnLongClickListener longClickListener;
    /**
     * Id of the message whose row shows the unread divider; null hides the divider on every row.
     */
    private String highlightedMsgId;
    /**
     * These flags belong to the renderer, not to each message: every row bound while selectable is
     * true shows the selection mark, and all of those rows show the checked icon while selected is
     * true.
     */
    private boolean selected = false;
    private boolean selectable = false;

    public BaseChatItemRenderer(Context context, DisplayMetrics metrics) {
        this.context = context;
        this.metrics = metrics;
        inflater = LayoutInflater.from(context);
        messageMarginSpace = context.getResources().getDimensionPixelSize(R.dimen.chat_detail_item_message_margin_space);
        bubbleMargin = AppUtils.dipToPxWithMetrics(metrics, 4);
        statusMargin = AppUtils.dipToPxWithMetrics(metrics, 8);
        likeMargin = AppUtils.dipToPxWithMetrics(metrics, 10);
        int containerPadding = AppUtils.dipToPxWithMetrics(metrics, 12);
        int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.chat_detail_item_avatar_size);
        int itemHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.chat_detail_item_horizontal_padding);
        // Subtracts the item padding, the avatar and the container padding once for each side.
        // Example: on a screen 1080 pixels wide, with 30, 120 and 36 pixels for those three, the
        // body may be 1080 - 186 * 2 = 708 pixels wide.
        contentMaxWidth = metrics.widthPixels - (itemHorizontalPadding + avatarSize + containerPadding) * 2;
        avatarOptions = AppUtils.roundedDisplayOptions(avatarSize);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public View getView(ChatMessage item, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled view is reused only if it carries an ItemHolder under holder_tag. Any other
        // view, such as one inflated by a renderer with a different layout, is ignored and a fresh
        // shell is inflated.
        if (convertView == null || !(convertView.getTag(R.id.holder_tag) instanceof ItemHolder)) {
            convertView = inflater.inflate(R.layout.chat_item_base, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(R.id.holder_tag, holder);

            // On a fresh shell contentView is still null, so the subclass inflates its own body,
            // and that body is attached to the container once; later binds pass the same view back
            // in.
            holder.contentView = createItemView(item, holder.contentView, holder.contentContainer);
            holder.contentContainer.addView(holder.contentView);
        } else {
            holder = (ItemHolder) convertView.getTag(R.id.holder_tag);
        }

        // The layout is mirrored before anything is bound, so the row's orientation matches this
        // message even when the shell last showed a message from the other side.
        layoutBubble(item, holder);

        ScopedUser sender = item.getUser();
        if (sender != null) {

            if (sender.getAvatar() != null) {

                ImageLoader.getInstance().displayImage(sender.getAvatar(),
                        holder.avatarView, avatarOptions);
            } else {
                // Passing null still goes through the loader, so a recycled row does not keep the
                // previous sender's avatar.
                ImageLoader.getInstance().displayImage(null, holder.avatarView, avatarOptions);
            }
            AppUtils.setVisibilityIfChanged(holder.nickNameView,sender.getName() == null ? View.GONE : View.VISIBLE);
            holder.nickNameView.setText(sender.getName());
        } else {
            ImageLoader.getInstance().displayImage(null, holder.avatarView, avatarOptions);
            AppUtils.setVisibilityIfChanged(holder.nickNameView, View.GONE);
            holder.nickNameView.setText(null);
        }

        // The avatar, like container and content view each carry the message so shared listeners
        // can tell which row was tapped. The content view uses the chat_message_tag key because
        // subclasses keep their own holder on it under holder_tag.
        holder.avatarView.setTag(item);
        AppUtils.setVisibilityIfChanged(holder.vipIcon, item.isVip() ? View.VISIBLE : View.GONE);

        boolean liked = org.apache.commons.lang.BooleanUtils.isTrue(Boolean.valueOf(item.isLikedByCurUser()));
        long likeCount = item.getLikedCount();

        holder.likeHolder.likeStatus.setImageResource(liked ? R.drawable.ic_card_liked : R.drawable.ic_card_like_1);
        holder.likeHolder.likeCount.setText(String.valueOf(likeCount));

        // The count and the like icon are both hidden when the count is zero, so a liked flag on
        // its own shows nothing.
        AppUtils.setVisibilityIfChanged(holder.likeHolder.likeCount,likeCount > 0 ? View.VISIBLE : View.GONE);

        AppUtils.setVisibilityIfChanged(holder.likeHolder.likeStatus,likeCount > 0 ? View.VISIBLE : View.GONE);

        bindTime(item, holder);
        // Only the row whose id equals highlightedMsgId shows the divider; StringUtils.equals
        // compares the ids without failing on a null message id.
        AppUtils.setVisibilityIfChanged(holder.unreadDivider,highlightedMsgId != null && org.apache.commons.lang.StringUtils.equals(highlightedMsgId, item.getMsgId())
                ? View.VISIBLE : View.GONE);
        bindSendStatus(item, holder.statusHolder);

        holder.likeContainer.setTag(item);

        holder.likeContainer.setOnClickListener(clickListener);
        holder.contentView.setOnClickListener(contentClickListener);
        holder.contentView.setTag(R.id.chat_message_tag, item);
        holder.contentView.setOnLongClickListener(longClickListener);
        // bind the message content into the (possibly recycled) content view
        holder.contentView = createItemView(item, holder.contentView, holder.contentContainer);
        // The selection mark shows only in selectable mode. Its icon is switched between checked
        // and unchecked on every bind, so a recycled row never keeps the previous row's icon.
        AppUtils.setVisibilityIfChanged(holder.moreSelectIcon, selectable ? View.VISIBLE : View.GONE);
        if (selected)
            holder.moreSelectIcon.setImageResource(R.drawable.change_check);
        else
            holder.moreSelectIcon.setImageResource(R.drawable.ico_list_meixuanze);

        return convertView;
    }

    /**
     * Shows the failed icon or the progress bar only for the logged-in user's messages with the
     * matching status; in every other case both are hidden. For own messages the failed icon also
     * gets the message under chat_message_tag, so a listener on it can find that message.
     */
    protected void bindSendStatus(ChatMessage item, StatusHolder statusHolder) {
        // status 2: failed, status 1: sending
        AppUtils.setVisibilityIfChanged(statusHolder.failedIcon,item.isFromLoginUser() && item.getStatus() == ChatMessage.STATUS_FAILED ?
                View.VISIBLE : View.GONE);
        Log.e("handleSend", " message.getStatus()    " + (item.getStatus()));
        AppUtils.setVisibilityIfChanged(statusHolder.loadingBar,item.isFromLoginUser() && item.getStatus() == ChatMessage.STATUS_SENDING ? View.VISIBLE : View.GONE);
        if (item.isFromLoginUser()) {
            statusHolder.failedIcon.setTag(R.id.chat_message_tag, item);
        }
    }

    /**
     * Shows the time label only on messages flagged to show a time point, and hides it otherwise
     * so a recycled row drops a stale time.
     */
    protected void bindTime(ChatMessage item, ItemHolder holder) {
        if (item.isNeedShowTimePoint()) {
            holder.timeView.setText(item.getDisplayTime());
            AppUtils.setVisibilityIfChanged(holder.timeView, View.VISIBLE);
        } else {
            AppUtils.setVisibilityIfChanged(holder.timeView,View.GONE);
        }
    }

    /**
     * Places the avatar, nickname, body, status and like views for one side or the other. Each
     * branch sets a rule and clears its opposite with 0 because the layout params belong to a
     * recycled shell. Without the clear, a row first used for another user's message would keep
     * ALIGN_PARENT_LEFT and carry both parent-alignment rules once it was reused for an own
     * message.
     */
    private void layoutBubble(ChatMessage item, ItemHolder holder) {
        RelativeLayout.LayoutParams avatarLP = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
        RelativeLayout.LayoutParams nickNameLP = (RelativeLayout.LayoutParams) holder.nickNameView.getLayoutParams();
        RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
        RelativeLayout.LayoutParams statusLP = (RelativeLayout.LayoutParams) holder.statusContainer.getLayoutParams();
        RelativeLayout.LayoutParams likeLP = (RelativeLayout.LayoutParams) holder.likeContainer.getLayoutParams();

        boolean isFromAuthor = item.isFromLoginUser();
        if (isFromAuthor) {
            avatarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            avatarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            avatarLP.leftMargin = bubbleMargin;
            avatarLP.rightMargin = 0;

            nickNameLP.addRule(RelativeLayout.LEFT_OF, holder.avatarView.getId());
            nickNameLP.addRule(RelativeLayout.RIGHT_OF, 0);
            nickNameLP.leftMargin = 0;
            nickNameLP.rightMargin = bubbleMargin;

            contentLP.addRule(RelativeLayout.LEFT_OF, holder.avatarView.getId());
            contentLP.addRule(RelativeLayout.RIGHT_OF, 0);
            contentLP.leftMargin = messageMarginSpace;
            contentLP.rightMargin = 0;

            // The status view sits beside contentMirror on the side away from the avatar: left of
            // it for own messages and right of it for others.
            statusLP.addRule(RelativeLayout.LEFT_OF, holder.contentMirror.getId());
            statusLP.addRule(RelativeLayout.RIGHT_OF, 0);
            statusLP.leftMargin = 0;
            statusLP.rightMargin = statusMargin;

            likeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            likeLP.addRule(RelativeLayout.LEFT_OF, holder.contentMirror.getId());
            likeLP.rightMargin = likeMargin;
        } else {
            avatarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            avatarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            avatarLP.leftMargin = 0;
            avatarLP.rightMargin = bubbleMargin;

            nickNameLP.addRule(RelativeLayout.RIGHT_OF, holder.avatarView.getId());
            nickNameLP.addRule(RelativeLayout.LEFT_OF, 0);
            nickNameLP.leftMargin = bubbleMargin;
            nickNameLP.rightMargin = 0;

            contentLP.addRule(RelativeLayout.LEFT_OF, 0);
            contentLP.addRule(RelativeLayout.RIGHT_OF, holder.avatarView.getId());
            contentLP.leftMargin = 0;
            contentLP.rightMargin = messageMarginSpace;

            statusLP.addRule(RelativeLayout.LEFT_OF, 0);
            statusLP.addRule(RelativeLayout.RIGHT_OF, holder.contentMirror.getId());
            statusLP.leftMargin = statusMargin;
            statusLP.rightMargin = 0;

            likeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            likeLP.addRule(RelativeLayout.LEFT_OF, 0);
            likeLP.rightMargin = 0;
        }

        holder.nickNameView.setLayoutParams(nickNameLP);
        holder.avatarView.setLayoutParams(avatarLP);
        holder.contentContainer.setLayoutParams(contentLP);
        holder.contentContainer.setBackgroundResource(isFromAuthor ? R.drawable.chat_bubble_right_dark_gray : R.drawable.chat_bubble_left_gray);
        // CENTER_VERTICAL is added on every bind, for both sides.
        likeLP.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setHighlightedMsgId(String highlightedMsgId) {
        this.highlightedMsgId = highlightedMsgId;
    }

    /**
     * Builds or rebinds the message body. convertView is null for a fresh shell and otherwise is
     * the body view from the last bind; implementations return the view to show and reuse
     * convertView when they can.
     */
    public abstract View createItemView(ChatMessage item, View convertView, ViewGroup contentParent);

    /**
     * Caches the shell's child views, looked up once when the shell is inflated; contentView is
     * filled in by getView, not by the constructor.
     */
    protected static class ItemHolder {
        private View unreadDivider;
        private TextView timeView;
        private ImageView avatarView;
        private TextView nickNameView;
        private ImageView vipIcon;
        private ViewGroup contentContainer;
        private View contentMirror;
        private ViewGroup statusContainer;
        private StatusHolder statusHolder;
        private ViewGroup likeContainer;
        private LikeHolder likeHolder;
        private ImageView moreSelectIcon;

        private View contentView;

        ItemHolder(View containerView) {
            unreadDivider = containerView.findViewById(R.id.unread_divider);
            timeView = (TextView) containerView.findViewById(R.id.time);
            avatarView = (ImageView) containerView.findViewById(R.id.avatar);
            nickNameView = (TextView) containerView.findViewById(R.id.nick_name);
            vipIcon = (ImageView) containerView.findViewById(R.id.vip);
            contentContainer = (ViewGroup) containerView.findViewById(R.id.content_container);
            contentMirror = containerView.findViewById(R.id.content_container_mirror);
            statusContainer = (ViewGroup) containerView.findViewById(R.id.status_container);
            likeContainer = (ViewGroup) containerView.findViewById(R.id.like_container);
            moreSelectIcon = (ImageView) containerView.findViewById(R.id.more_select);
            // The status and like views are looked up from the whole shell, not from their
            // containers, so their ids must be unique within the row layout.
            statusHolder = new StatusHolder(containerView);
            likeHolder = new LikeHolder(containerView);
        }

        public TextView getTimeView() {
            return timeView;
        }
    }

    protected static class StatusHolder {
        protected ImageView failedIcon;
        protected ProgressBar loadingBar;
        protected ImageView unreadIcon;

        StatusHolder(View containerView) {
            this.failedIcon = (ImageView) containerView.findViewById(R.id.failed);
            this.loadingBar = (ProgressBar) containerView.findViewById(R.id.loading);
            this.unreadIcon = (ImageView) containerView.findViewById(R.id.unread);
        }
    }

    protected static class LikeHolder {
        protected TextView likeCount;
        protected ImageView likeStatus;

        LikeHolder(View containerView) {
            this.likeCount = (TextView) containerView.findViewById(R.id.like_count);
            this.likeStatus = (ImageView) containerView.findViewById(R.id.like_status);
        }
    }
}
