/*
 * Builds a fixed city tile in code: a 14sp centred label on a light grey fill, inset inside the
 * frame. Callers put the city name into the public nameView.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * One hot city in the city picker's header: its name in a small box.
 */
public class HotCityItemView extends FrameLayout {
    public TextView nameView;

    public HotCityItemView(Context context) {
        super(context);
        // One 6dp step, converted once to pixels, sets the frame's outer margin on every side and
        // is doubled for the label's horizontal inner padding.
        int padding = AppUtils.dipToPxWithContext(context, 6);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(padding * 2, padding, padding * 2, padding);
        nameView.setBackgroundColor(0xFFF2F2F2);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
