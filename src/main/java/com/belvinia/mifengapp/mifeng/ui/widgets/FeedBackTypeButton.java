/*
 * Wraps the feedback_type_button layout and exposes its TextView for text, one of two colour
 * styles, and a click listener. setBlackBackground and setGreyBackground each set both background
 * and text colour, so switching between them fully replaces the previous look.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class FeedBackTypeButton extends FrameLayout {
    private LayoutInflater inflater;
    private View rootView;
    private TextView textView;

    public FeedBackTypeButton(Context context) {
        this(context, null, 0);
    }

    public FeedBackTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedBackTypeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // With this as root, inflate attaches the layout and returns this view, so rootView is the
        // button itself.
        rootView = inflater.inflate(R.layout.feedback_type_button, this);
        textView = (TextView) rootView.findViewById(R.id.button);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setBlackBackground() {
        textView.setBackgroundResource(R.drawable.bg_black_corner);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    public void setGreyBackground() {
        textView.setBackgroundResource(R.drawable.bg_gery_corner);
        textView.setTextColor(getResources().getColor(R.color.textColorSecond));
    }

    public void setOnClick(OnClickListener onClickListener) {
        // The listener goes on both the text view and the whole button, so taps on either reach
        // it.
        textView.setOnClickListener(onClickListener);
        rootView.setOnClickListener(onClickListener);
    }
}
