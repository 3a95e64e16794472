/*
 * Two-cell row that shows a pair of circle list entries, one in a left title view and one in a
 * right one, with a horizontal divider whose visibility can be set. The child views come from the
 * layout that contains this view, not from this class. Each is looked up by id on first access and
 * then cached. setText fills a cell with the circle's name, a status icon on the right, and the
 * entry itself as the view tag.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class CircleItemsView extends RelativeLayout {

    private View horizontalLine;
    private TextView leftTitle;
    private TextView rightTitle;

    public CircleItemsView(Context context) {
        this(context, null);
    }

    public CircleItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookup waits until first use because the children only exist once the view's XML content
     * has been inflated. If the id is not found, the field stays null and the next call searches
     * again.
     */
    public TextView getRightTitleView() {
        if (rightTitle == null) {
            rightTitle = (TextView) findViewById(R.id.title_right);
        }

        return rightTitle;
    }

    public TextView getLeftTitleView() {
        if (leftTitle == null) {
            leftTitle = (TextView) findViewById(R.id.title_left);
        }
        return leftTitle;
    }

    public View getHorizontalLine() {
        if (horizontalLine == null) {
            horizontalLine = findViewById(R.id.line_horizontal);
        }
        return horizontalLine;
    }

    public void setLineVisibility(int visibility) {
        getHorizontalLine().setVisibility(visibility);
    }

    public void setText(CircleListItem rightTitle, CircleListItem leftTitle) {
        // A null entry leaves its cell unchanged, so a reused row keeps the previous text, icon
        // and tag.
        if (rightTitle != null) {
            getRightTitleView().setText(rightTitle.getCircle().getName());
            getRightTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, rightTitle.getStatus().getIconResId(), 0);
            // A click handler can read this tag to find which entry the cell shows.
            getRightTitleView().setTag(rightTitle);
        }

        if (leftTitle != null) {
            getLeftTitleView().setText(leftTitle.getCircle().getName());
            getLeftTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, leftTitle.getStatus().getIconResId(), 0);
            getLeftTitleView().setTag(leftTitle);
        }
    }
}
