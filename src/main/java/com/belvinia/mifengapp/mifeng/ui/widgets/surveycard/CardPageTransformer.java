package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Result cards slide over one another: the page leaving shrinks and fades a little, so the next
 * card seems to come from behind.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9F;
    private static final float MIN_ALPHA = 0.6F;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else {
            float factor = 1 - Math.abs(position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * factor;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * factor);
        }
    }
}
