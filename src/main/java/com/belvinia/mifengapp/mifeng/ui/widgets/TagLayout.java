/*
 * A LinearLayout whose one-argument addView only forwards to the superclass, which adds the child
 * at the end.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TagLayout extends LinearLayout {

    public TagLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }
}
