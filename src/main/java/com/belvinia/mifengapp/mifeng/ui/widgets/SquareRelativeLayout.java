/*
 * A RelativeLayout that measures itself as a square, using the width allowed by its parent for
 * both sides.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    
    public SquareRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareRelativeLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero minimum, getDefaultSize returns the spec size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
      //对于正方形的高度，我们把它跟宽度设置一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
        // Both specs are now EXACTLY the width, so the children lay out in a square; for example,
        // 300px wide gives 300px tall.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
