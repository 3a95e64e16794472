/*
 * Grid of circle names, four per row. Each cell is a TextView whose text size shrinks until the
 * name fits one cell, and whose selected state follows the given id list. setCircles rebuilds all
 * rows from scratch, pads the last row with blank cells and stores the listener. Tapping a cell
 * passes the Circle stored in its tag to that listener. All sizes come from the dp constants at
 * the top via AppUtils.dipToPxWithMetrics.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.ui.CircleSelectListener;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class CircleListItemView extends LinearLayout implements View.OnClickListener {

    /**
     * This is the number of cells per row. The text width limit in fitText also divides by it.
     */
    private static int columnCount = 4;
    private static int paddingDp = 10;
    private static int itemPaddingDp = 2;
    private static int marginDp = 4;
    private static int itemHeightDp = 30;

    /**
     * A value of -1 means not computed yet. fitText computes it once from the screen width and
     * reuses it for every later cell.
     */
    private int maxTextWidth = -1;

    private int itemHeightPx;
    private LayoutParams itemLayoutParams;
    private CircleSelectListener listener;

    public CircleListItemView(Context context) {
        this(context, null);
    }

    public CircleListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        int padding = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), paddingDp);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(Color.WHITE);

        // This is the starting text size in px for fitText, half the cell height: 30 / 2 = 15 dp,
        // which is 30 px at a density of 2.
        itemHeightPx = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), itemHeightDp / 2);

    }

    public void setCircles(List<Circle> circles, List<String> selectedCircleIds, CircleSelectListener l) {
        // Old rows are removed first, so repeated calls replace the grid rather than add to it.
        removeAllViews();

        if (circles != null) {
            listener = l;

            LinearLayout rowLayout = null;
            for (int index = 0; index < circles.size(); index++) {
                // A new row starts at every multiple of columnCount: indexes 0 to 3 go to the
                // first row and 4 to 7 to the second.
                if (index % columnCount == 0) {
                    rowLayout = createRow();
                    addView(rowLayout);
                }

                Circle circle = circles.get(index);
                // selectedCircleIds is queried for every circle, so it must be a non-null list
                // even when nothing is selected.
                rowLayout.addView(createCircleItem(circle, selectedCircleIds.contains(circle.getId())));
            }

            // Fill the last row with empty cells so items keep the same width.
            if (rowLayout != null) {
                int childCount = rowLayout.getChildCount();
                if (childCount < columnCount) {
                    // For example, 6 circles leave 2 cells in the last row, so 2 empty TextViews
                    // are added. They have no tag and no listener, so tapping them does nothing.
                    int gaps = columnCount - childCount;
                    for (int gapIndex = 0; gapIndex < gaps; gapIndex++) {
                        TextView gap = new TextView(getContext());
                        gap.setLayoutParams(getCircleItemLayoutParams());
                        rowLayout.addView(gap);
                    }
                }
            }
        }
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        int padding = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 4.0F);
        row.setPadding(0, padding, 0, padding);
        // Baseline alignment is off, so cells with different shrunken text sizes are not shifted
        // to share a text baseline.
        row.setBaselineAligned(false);
        return row;
    }

    private TextView createCircleItem(Circle circle, boolean selected) {
        TextView circleView = new TextView(getContext());

        circleView.setLayoutParams(getCircleItemLayoutParams());

        int padding = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), itemPaddingDp);
        circleView.setPadding(padding, padding, padding, padding);

        circleView.setBackgroundResource(R.drawable.circle_list_ltem_bg);

        circleView.setGravity(Gravity.CENTER);

        fitText(circleView, circle.getName());

        circleView.setTag(circle);
        circleView.setOnClickListener(this);

        // Selection only sets the drawable state and text color at build time. To change it, call
        // setCircles again.
        circleView.setSelected(selected);
        circleView.setTextColor(selected ? Color.WHITE : Color.BLACK);

        return circleView;
    }

    // Shrinks the text size until the name fits into one cell.
    private void fitText(TextView circleView, String content) {
        if (maxTextWidth == -1) {
            // This is one cell's width minus its margins and padding, based on the full screen
            // width. For a 1080 px screen at density 2: (1080 - 20 * 2) / 4 - 12 * 2 = 260 - 24 =
            // 236 px.
            maxTextWidth = (getResources().getDisplayMetrics().widthPixels - AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), paddingDp) * 2) / columnCount - AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), (marginDp + itemPaddingDp)) * 2;
        }

        circleView.setText(content);
        TextPaint paint = new TextPaint();
        int textSize = itemHeightPx;

        paint.setTextSize(textSize);

        // The size drops 1 px at a time, starting from itemHeightPx, until the name measured at
        // that size is no wider than maxTextWidth.
        while (paint.measureText(content) > maxTextWidth) {
            textSize -= 1;
            paint.setTextSize(textSize);
        }

        circleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private LayoutParams getCircleItemLayoutParams() {
        if (itemLayoutParams == null) {
            // These params are built once and shared by every cell and blank cell in all rows.
            // Width 0 with weight 1 splits each row into equal parts, and the height is
            // itemHeightDp.
            itemLayoutParams = new LayoutParams(
                    0,
                    AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), itemHeightDp), 1f);

            int margin = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), marginDp);
            itemLayoutParams.setMargins(margin, 0, margin, 0);
        }

        return itemLayoutParams;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored on blank cells, which have no tag, and when listener is still null
        // because setCircles never received a list.
        if (listener != null && v.getTag() != null) {
            listener.onCircleSelected((Circle) v.getTag());
        }
    }
}
