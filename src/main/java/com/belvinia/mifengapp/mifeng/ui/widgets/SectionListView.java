package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * 分Section的listView
 */
public class SectionListView extends LinearLayout {

    public SectionListView(Context context) {
        this(context, null);
    }

    public SectionListView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionListView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background));
        // 1dp top and bottom padding, for example 2px at density 2.0.
        int padding = AppUtils.dipToPxWithMetrics(context.getResources().getDisplayMetrics(), 1.0F);
        setPadding(0, padding, 0, padding);
    }

    @Override
    protected void onFinishInflate() {
        // Children from XML exist only at this point. The last child's divider is hidden before
        // super runs.
        int childes = getChildCount();
        hideLastDivider(childes);
        super.onFinishInflate();
    }

    /**
     * Call this after changing a child's visibility. It shows every divider again, then hides the
     * one of the last child that is not GONE.
     */
    public void refreshDividers() {
        int childes = getChildCount();
        int visibleChild = 0;
        if (childes > 0) {
            for (int i = 0; i < childes; i++) {
                // Every child must be a FrameLayout containing a section_item_line view, otherwise
                // the cast or the lookup fails.
                FrameLayout child = (FrameLayout) getChildAt(i);
                View divider = child.findViewById(R.id.section_item_line);
                AppUtils.setVisibilityIfChanged(divider, View.VISIBLE);
                if (child.getVisibility() != View.GONE) {
                    visibleChild = i + 1;
                }
            }
            // The index is that of the last child that is not GONE. For example, with 4 children
            // and child 3 GONE, the divider of child 2 is hidden.
            hideLastDivider(visibleChild);
        }
    }

    private void hideLastDivider(int childes) {
        // With no children there is nothing to hide.
        if (childes > 0) {
            FrameLayout child = (FrameLayout)getChildAt(childes -1);
            View divider = child.findViewById(R.id.section_item_line);
            AppUtils.setVisibilityIfChanged(divider, View.GONE);
        }
    }
}
