/*
 * Full-screen popup shown after a group chat transfer. It uses the same window setup as the
 * confirmation popup. Both buttons report onDone to the listener set through setListener, but only
 * the close button dismisses the window itself.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 转让群聊成功弹窗
 */
public class TransferGroupChatSuccessPopup extends PopupWindow {
	OnTransferDoneListener listener;
	private Activity activity;
	private View contentView;
	private TextView userNameView;
	private Button confirmButton;
	private Button closeButton;

	public TransferGroupChatSuccessPopup(Activity activity) {
		this.activity = activity;
		contentView = LayoutInflater.from(this.activity).inflate(
				R.layout.popwindow_transfer_group_chat_success, null);
		this.userNameView = (TextView) contentView
				.findViewById(R.id.transfer_user_name_tv);
		this.confirmButton = (Button) contentView
				.findViewById(R.id.transfer_btn);
		this.closeButton = (Button) contentView
				.findViewById(R.id.transfer_think_btn);

		// Close dismisses the window first and then notifies the listener.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) listener.onDone();
			}
		});
		initWindow();
		// Confirm notifies without dismissing, so the listener must close the popup itself if it
		// should go away.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onDone();
			}
		});
	}

	/**
	 * Same full-display sizing and transparent background as the confirmation popup, so a tap
	 * outside or back closes it.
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

	public TransferGroupChatSuccessPopup setListener(
			OnTransferDoneListener listener) {
		this.listener = listener;
		return this;
	}

	public static interface OnTransferDoneListener {
		void onDone();
	}
}
