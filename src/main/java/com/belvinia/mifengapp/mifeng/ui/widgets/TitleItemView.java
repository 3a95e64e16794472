/*
 * Builds a horizontal row of three TextViews in a fixed order: a title, a value that takes the
 * remaining width and aligns to its end, and an arrow that starts hidden. setTitle and setValue
 * write into those views, and hasValue reads the value back. The two listener methods set the
 * click listener on the whole row, not on any child view.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * A settings row: title on the left, value on the right, and a "&gt;" arrow when asked for. The
 * title may come from android:text in XML.
 */
public class TitleItemView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private TextView arrowView;

    public TitleItemView(Context context) {
        this(context, null);
    }

    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One padding value serves all four sides of the row, and half of it is the gap before the
        // arrow.
        int padding = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 12.0F);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setTextColor(Color.GRAY);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the value all the space the title and arrow leave, so its
        // end gravity pushes the text against the arrow or the right padding.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextColor(Color.GRAY);
        arrowView.setPadding(padding / 2, 0, 0, 0);
        // GONE rather than INVISIBLE, so a hidden arrow takes no width and the value reaches the
        // right padding.
        arrowView.setVisibility(GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Only android:text is requested, so index 0 of the TypedArray is that attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            if (title != null) {
                titleView.setText(title);
            }
            // The TypedArray is recycled once the title has been read, whether or not android:text
            // was set.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * showAnim fades the new value in; showArrow shows the arrow after it.
     */
    public void setValue(String value, boolean showAnim, boolean showArrow) {
        valueView.setText(value);
        // Visibility is set on every call, so a later call with false hides an arrow shown
        // earlier.
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        if (showAnim) {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(300);
            // Only the value view fades, over 300 ms from fully transparent to opaque; the arrow
            // appears at once.
            valueView.startAnimation(fadeIn);
        }
    }

    public boolean hasValue() {
        // Text that was never set and empty text both count as no value.
        return !TextUtils.isEmpty(valueView.getText());
    }

    public void setItemClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void clearItemClickListener() {
        setOnClickListener(null);
        // setOnClickListener(null) still marks a View clickable, so clickability is switched off
        // afterwards; swapping the two calls would leave the row clickable.
        setClickable(false);
    }
}
