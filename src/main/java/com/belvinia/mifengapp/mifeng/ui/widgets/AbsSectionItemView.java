/*
 * Base FrameLayout for section items that keeps the context's Resources and DisplayMetrics at hand
 * for subclasses.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class AbsSectionItemView extends FrameLayout {

    /**
     * The three-argument constructor sets both fields, and the AttributeSet constructor delegates
     * to it. The Context-only constructor does not assign them.
     */
    protected Resources resources;
    protected DisplayMetrics displayMetrics;

    public AbsSectionItemView(Context context) {
        super(context);
    }

    public AbsSectionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
