package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Centered bar showing the unread message count with an up arrow. It hides itself 5 seconds after
 * it appears.
 */
public class ChatMoreUnreadMessageBar extends LinearLayout {
    private TextView textView;

    private long unreadCount = 0;

    public ChatMoreUnreadMessageBar(Context context) {
        this(context, null);
    }

    public ChatMoreUnreadMessageBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMoreUnreadMessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        setBackgroundResource(R.drawable.chat_more_message_bar_bg);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int padding = AppUtils.dipToPxWithMetrics(metrics, 10);
        setPadding(padding, 0, padding, 0);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.chat_more_message_bar_height)));

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.DKGRAY);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_chat_load_more_up);
        LinearLayout.LayoutParams imageLP =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLP.setMargins(padding, 0, 0, 0);
        imageView.setLayoutParams(imageLP);
        addView(imageView);
    }

    /**
     * Any hide, including the delayed one, resets the stored count to 0. getUnreadCount therefore
     * reports 0 once the bar has been hidden.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            unreadCount = 0;
        }
    }

    public void showUnreadCount(long count) {
        // Zero or negative counts hide the bar, which also clears the stored count.
        if (count <= 0) {
            setVisibility(GONE);
        } else {
            unreadCount = count;
            // Counts 1 to 99 are formatted into the text. From 100 up, a fixed string without the
            // number is shown.
            if (count < 100) {
                textView.setText(getResources().
                        getString(R.string.chat_more_unread_message_bar_text, AppUtils.formatCount(count)));
            } else {
                textView.setText(R.string.chat_more_unread_message_bar_text1);
            }
            // Only the call that makes the bar appear schedules the 5000 ms hide. Later calls
            // while it is shown just update the text, so it hides 5 s after it first appeared, not
            // after the last update.
            if (!isShown()) {
                setVisibility(VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.setVisibilityIfChanged(ChatMoreUnreadMessageBar.this, GONE);
                    }
                }, 5000);
            }
        }
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
