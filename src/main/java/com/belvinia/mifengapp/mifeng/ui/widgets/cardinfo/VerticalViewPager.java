/*
 * A ViewPager that pages vertically. It feeds the stock horizontal pager touch points with the
 * axes exchanged, and a page transformer turns each page's horizontal paging offset into a
 * vertical one.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.cardinfo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    private Context context;

    public VerticalViewPager(Context context) {
        super(context);
        init(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The event is rewritten in place and not restored after the pager handles it.
        return super.onTouchEvent(swapAxes(ev));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Swap back so child views receive the original coordinates.
        swapAxes(ev);
        return intercepted;
    }

    /**
     * Scales y across the width and x across the height, and this map is its own inverse. In a
     * 1000x2000 view, (200, 1500) becomes (750, 400), so an upward drag reads as a leftward one.
     */
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float swappedX = ev.getY() / height * width;
        float swappedY = ev.getX() / width * height;
        ev.setLocation(swappedX, swappedY);
        return ev;
    }

    class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            Log.e("transformPage", "transformPage:" + position);

            int width = page.getWidth();
            int height = page.getHeight();

            if (position < -1)
                return;

            // translationX cancels the pager's horizontal offset, and translationY moves the page
            // by the same fraction of height. At position 0.5 the page shifts left by half a width
            // and down by half a height. Pages beyond -1 or 1 are left untouched.
            if (position <= 0) {
                page.setTranslationY(height * position);
                page.setTranslationX(width * -position);
                return;
            }

            if (position <= 1) {
                page.setTranslationY(height * position);
                page.setTranslationX(width * -position);
            }

        }

    }
}
