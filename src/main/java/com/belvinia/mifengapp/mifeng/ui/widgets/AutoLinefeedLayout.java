/*
 * Flow layout that places visible children left to right at their measured sizes and starts a new
 * row when a child no longer fits the remaining width. onMeasure measures every child against the
 * parent's specs. Unless the height spec is EXACTLY, it then computes the wrapped height with
 * measureHeight. onLayout places the children with layoutChildren. Both walks use the same
 * wrapping rule, so the measured height matches the rows that layout produces.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and wraps to a new line when the remaining width is too small.
 */
public class AutoLinefeedLayout extends ViewGroup {

    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int count = getChildCount();
        // This is the width available to rows inside the padding. spare tracks how much is still
        // free on the current row.
        int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();
        int lineHeight = 0;
        int spare = maxWidth;
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child != null && child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // A child wraps when it is wider than the space left. With 300 px available and
                // children of 120, 120 and 100, spare is 60 before the third, so it starts a new
                // row one lineHeight lower. A child wider than the whole row is still placed at
                // the row start; spare then turns negative, which forces the next child onto a new
                // row.
                if (spare < width) {
                    spare = maxWidth;
                    currentX = getPaddingLeft();
                    currentY += lineHeight;
                    lineHeight = 0;
                }

                layoutChild(child, currentX, currentY, width, height);
                spare -= width;
                lineHeight = Math.max(lineHeight, height);
                currentX += width;
            }
        }
    }

    private void layoutChild(View child, int currentX, int currentY, int width, int height) {
        child.layout(currentX, currentY, currentX + width, currentY + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        // For AT_MOST or UNSPECIFIED specs, the height comes from the content and is passed on as
        // EXACTLY, so the default onMeasure keeps it instead of using the spec size.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int height = measureHeight(widthSize);
            int measureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * This repeats the wrapping walk without placing anything. It adds each finished row's tallest
     * child to the vertical padding and adds the last row on return. For example, rows of heights
     * 40 and 30 with 8 px top and bottom padding give 16 + 40 + 30 = 86.
     */
    private int measureHeight(int widthSize) {
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int measuredHeight = getPaddingTop() + getPaddingBottom();
        int lineHeight = 0;
        int spare = maxWidth;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (spare < width) {
                spare = maxWidth;
                measuredHeight += lineHeight;
                lineHeight = 0;
            }

            spare -= width;
            lineHeight = Math.max(height, lineHeight);
        }

        return measuredHeight + lineHeight;
    }
}
