/*
 * A section row that pads itself 16dp on the left and right and 10dp on the top and bottom, and
 * hosts one view supplied by the caller.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class SectionCustomView extends AbsSectionItemView {


    private View customView;

    public SectionCustomView(Context context) {
        this(context, null);
    }

    public SectionCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int hPadding = AppUtils.dipToPxWithMetrics(displayMetrics, 16.0F);
        int vPadding = AppUtils.dipToPxWithMetrics(displayMetrics, 10.0F);
        this.setPadding(hPadding, vPadding, hPadding, vPadding);
    }

    public void setView(View view, FrameLayout.LayoutParams params) {
        // Only the first call adds a view; customView is never cleared, so later calls are ignored
        // even when they pass a different view.
        if (customView == null) {
            this.customView = view;
            addView(view, params);
        }
    }
}
