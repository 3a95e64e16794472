package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * Icon with a line of text, from the notification_change_icon layout. Setters return this so calls
 * can be chained.
 */
public class NotifyIconView extends LinearLayout {
    public TextView textView;
    public ImageView iconView;

    public NotifyIconView(Context context) {
        this(context, null);
    }

    public NotifyIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The public fields come from the inflated layout, so it must keep the image and text IDs.
        inflate(context, R.layout.notification_change_icon, this);
        iconView = (ImageView) this.findViewById(R.id.image);
        textView = (TextView) this.findViewById(R.id.text);
    }

    public NotifyIconView setIconResource(int res) {
        iconView.setImageResource(res);
        return this;
    }

    public NotifyIconView setMessageText(String text) {
        textView.setText(text);
        return this;
    }
}
