/*
 * Renders a retracted-message notice that shows the sender's avatar as a rounded image. Rows are
 * inflated once and reused through an AvatarHolder stored as the view's untyped tag.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgSysRetracted;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SysRetractedChatItem implements ChatItemRenderer {
	private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions;

	public SysRetractedChatItem(Context context) {
		inflater = LayoutInflater.from(context);
        // The value passed for rounding is the avatar size dimension, converted to pixels.
        avatarOptions = AppUtils.roundedDisplayOptions(context.getResources()
                .getDimensionPixelSize(R.dimen.chat_system_message_item_avatar_size));
	}

	@Override
	public View getView(ChatMessage chatMessage, View convertView, ViewGroup parent) {
		// Any non-null convertView is reused as it is and its tag is cast to AvatarHolder. Callers
		// must therefore pass back only rows this renderer created.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_item_sys_retracted, parent, false);
			convertView.setTag(new AvatarHolder(convertView));
		}

		ChatMsgSysRetracted retractedMessage = (ChatMsgSysRetracted) chatMessage.getChatMsgItem();
		AvatarHolder holder = (AvatarHolder) convertView.getTag();
		// Each bind starts a new load of the sender's avatar into this row's image view, which
		// replaces what a recycled row showed.
		ImageLoader.getInstance().displayImage(retractedMessage.getSenderAvatar(), holder.avatar, avatarOptions);
		return convertView;
	}

	public static class AvatarHolder {
        private ImageView avatar;

        AvatarHolder(View itemView) {
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
