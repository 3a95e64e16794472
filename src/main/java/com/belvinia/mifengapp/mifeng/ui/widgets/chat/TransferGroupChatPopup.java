/*
 * Full-screen confirmation popup for handing a group chat to another user. The constructor
 * inflates the layout, wires the two buttons and sizes the window through initWindow. show fills
 * in the prompt text and the target's avatar but does not display the window; the caller does that
 * through PopupWindow's own show methods. The listener set through setListener is told only when
 * the confirm button is pressed.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 转让群聊确认弹窗
 */
public class TransferGroupChatPopup extends PopupWindow {
	OnTransferConfirmListener listener;
	private Activity activity;
	private View contentView;
	private TextView userNameView;
	private ImageView avatarView;
	private Button confirmButton;
	private Button cancelButton;
	private ScopedUser scopedUser;

	public TransferGroupChatPopup(Activity activity) {
		this.activity = activity;
		contentView = LayoutInflater.from(this.activity).inflate(
				R.layout.popwindow_transfer_group_chat, null);
		this.userNameView = (TextView) contentView
				.findViewById(R.id.transfer_user_name_tv);
		this.avatarView = (ImageView) contentView
				.findViewById(R.id.transfer_avatar_img);
		this.confirmButton = (Button) contentView
				.findViewById(R.id.transfer_btn);
		this.cancelButton = (Button) contentView
				.findViewById(R.id.transfer_think_btn);

		// Cancel only closes the popup; the listener is not told.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		initWindow();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first and then the listener is called; with no listener set,
				// confirm simply closes it.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}

	public void show(ScopedUser scopedUser, String groupName) {
		this.scopedUser = scopedUser;
		// Only the group name goes into the prompt text; the target user's name is not added here.
		userNameView.setText("是否将" + groupName + "群转让至");
		// The avatar is loaded by Universal Image Loader with options rounded to the chat list
		// avatar size, in pixels.
		DisplayImageOptions imageOptions = AppUtils
				.roundedDisplayOptions(activity.getResources()
						.getDimensionPixelSize(
								R.dimen.chat_list_item_avatar_size));

		ImageLoader.getInstance().displayImage(scopedUser.getAvatar(),
				avatarView, imageOptions);
	}

	/**
	 * Sizes the window to the whole display. Being focusable and outside-touchable with a
	 * transparent ColorDrawable background lets PopupWindow close it on a tap outside or on back.
	 */
	private void initWindow() {
		setContentView(contentView);
		int width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable();
		setBackgroundDrawable(dw);
	}

	/**
	 * Returns this so the call can be chained straight after the constructor.
	 */
	public TransferGroupChatPopup setListener(
			OnTransferConfirmListener listener) {
		this.listener = listener;
		return this;
	}

	public static interface OnTransferConfirmListener {
		void onConfirm();
	}
}
