/*
 * Stacks a large black number above a smaller grey title in a vertical LinearLayout, both centred;
 * setTvNum and setTvTitle only replace the text of the two child views.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count over its title, both centred, as in the fans/follows/secrets row.
 */
public class VerticalTextView extends LinearLayout {

    private TextView numView;
    private TextView titleView;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // CENTER on the layout centres the pair as a block, and each child's own CENTER gravity
        // centres its text when that child is wider than its text.
        setGravity(Gravity.CENTER);

        numView = new TextView(context);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        numView.setTextColor(Color.BLACK);
        numView.setGravity(Gravity.CENTER);
        addView(numView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTextColor(Color.GRAY);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTvNum(long num) {
        // The count is written in full decimal with no grouping or shortening, so 12000 shows as
        // "12000".
        numView.setText(String.valueOf(num));
    }

    public void setTvTitle(String title) {
        titleView.setText(title);
    }
}
