package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Header of the group chat info screen: avatar, topic, description and level rows. Each tap is
 * reported to one listener as a HeaderItem.
 */
public class GroupChatInfoHeader extends FrameLayout implements View.OnClickListener {
    private ImageView avatarView;
    private ChatInfoItemSummaryView topicView;
    private ChatInfoItemSummaryView descriptionView;
    private ChatInfoItemSummaryView levelView;
    private HeaderClickListener callback;

    public GroupChatInfoHeader(Context context) {
        this(context, null);
    }

    public GroupChatInfoHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupChatInfoHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached to this frame. The IDs looked up below must exist in it, or the
        // fields are null.
        inflate(context, R.layout.group_chat_info_header, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        topicView = (ChatInfoItemSummaryView) findViewById(R.id.topic);
        descriptionView = (ChatInfoItemSummaryView) findViewById(R.id.description);
        levelView = (ChatInfoItemSummaryView) findViewById(R.id.level);
    }

    /**
     * Expects a non-null group. The avatar is rounded to the group_chat_info_icon_size dimension.
     */
    public void setupViews(GroupChat groupChat) {
        DisplayImageOptions options = AppUtils.roundedDisplayOptions(
                getResources().getDimensionPixelSize(R.dimen.group_chat_info_icon_size)
        );
        ImageLoader.getInstance().displayImage(groupChat.getIcon(), avatarView, options);
        topicView.setSummaryText(groupChat.getName());
        descriptionView.setSummaryText(groupChat.getDescription());
        // The level row shows the group's capacity formatted into the string.
        levelView.setSummaryText(getResources().getString(R.string.group_chat_info_item_level_desc, groupChat.getCapacity()));
        // only the owner may edit avatar, topic and description
        if (groupChat.isOwner()) {
            // This branch only adds listeners, so for non-owners these three rows get no click
            // handling from here.
            avatarView.setOnClickListener(this);
            int color = getResources().getColor(R.color.c636973);
            topicView.setContentBackground(R.drawable.item_background_holo_light);
            topicView.setOnClickListener(this);
            topicView.setSummaryTextColor(color);
            topicView.setEditable(true);
            descriptionView.setContentBackground(R.drawable.item_background_holo_light);
            descriptionView.setOnClickListener(this);
            descriptionView.setSummaryTextColor(color);
            descriptionView.setEditable(true);
        }
        // The level row is clickable for every member, owner or not.
        levelView.setContentBackground(R.drawable.item_background_holo_light);
        levelView.setOnClickListener(this);
    }

    public void setCallback(HeaderClickListener listener) {
        callback = listener;
    }

    @Override
    public void onClick(View input) {
        // Taps are ignored while no callback is set. Views are matched by identity, not by ID.
        if (callback != null) {
            if (input == avatarView) {
                callback.onItemClick(avatarView, HeaderItem.AVATAR);
            } else if (input == topicView) {
                callback.onItemClick(topicView, HeaderItem.TOPIC);
            } else if (input == descriptionView) {
                callback.onItemClick(descriptionView, HeaderItem.DESCRIPTION);
            } else if (input == levelView) {
                callback.onItemClick(levelView, HeaderItem.LEVEL);
            }
        }
    }

    public interface HeaderClickListener {
        void onItemClick(View input, HeaderItem item);
    }

    public enum HeaderItem {
        AVATAR, TOPIC, DESCRIPTION, LEVEL
    }
}
