/*
 * Full-screen share popup inflated from activity_share, with a title, plus a cancel text and a
 * close icon that both dismiss it. Callers fill it through getContainer and can hide the title.
 * The window dims the screen with a translucent black background and can be closed by touching
 * outside it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class SharePopupWindow extends PopupWindow {
    private View contentView;
    private LinearLayout container;
    private TextView cancelView;
    private TextView titleView;
    private ImageView closeView;
    private LinearLayout shareLayout;

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.contentView = View.inflate(activity, R.layout.activity_share, null);
        this.container = (LinearLayout) contentView.findViewById(R.id.container);
        this.cancelView = (TextView) contentView.findViewById(R.id.tv_share_cancle);
        this.titleView = (TextView) contentView.findViewById(R.id.tv_share_title);
        this.closeView = (ImageView) contentView.findViewById(R.id.img_close_dialog);
        this.shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        setupWindow();
    }

    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Focusable plus outside-touchable, with a background drawable set, lets the back key and
        // outside touches dismiss the popup.
        setOutsideTouchable(true);
        // Alpha 0x1A over black is about 10% opacity, so the content behind stays visible.
        int background = Color.parseColor("#1A000000");
        setBackgroundDrawable(new ColorDrawable(background));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a repeated tap from dismissing a window that is
                // already closed.
                if (SharePopupWindow.this != null && isShowing()) {
                    dismiss();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharePopupWindow.this != null && isShowing()) {
                    dismiss();
                }
            }
        });
        // setOnClickListener marks the view clickable even with a null listener, so the share
        // panel consumes taps made inside it.
        shareLayout.setOnClickListener(null);
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public SharePopupWindow setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
        return this;
    }

}
