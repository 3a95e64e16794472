/*
 * Popup offering delete and cancel for an emoticon: delete notifies an optional OnDeleteListener
 * and then closes, while cancel only closes. The listener is attached through the chainable setter
 * after construction.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class DeleteEmoticonPopup extends PopupWindow {


    private TextView deleteView;
    private TextView cancelView;

    Context context;
    View contentView;
    OnDeleteListener listener;



    /**
     * The context must be an Activity, because it is cast to read the display size. The popup is
     * sized to the full display width and height.
     */
    public DeleteEmoticonPopup(Context context) {
        this.context = context;

        setWidth(((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
        setHeight(((Activity)context).getWindowManager().getDefaultDisplay().getHeight());


        setFocusable(true);
        // Being focusable with a non-null background lets the window take key input and be
        // dismissed with back.
        setBackgroundDrawable(new ColorDrawable());
        contentView = View.inflate(context, R.layout.pop_del_emoticon, null);
        this.setContentView(contentView);
        initViews();
    }

    private void initViews() {
        deleteView = (TextView) contentView.findViewById(R.id.tv_del);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancle);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, delete behaves like cancel. dismiss runs
                // after the callback, so the popup closes whatever the listener does.
                if (listener != null) {
                    listener.onDelete();
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Returns this so the listener can be set inline, e.g. new
     * DeleteEmoticonPopup(activity).setOnDeleteListener(l).
     */
    public DeleteEmoticonPopup setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
        return this;
    }


    public static interface OnDeleteListener {

        public void onDelete();
    }

}
