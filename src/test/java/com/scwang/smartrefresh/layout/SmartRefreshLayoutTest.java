package com.scwang.smartrefresh.layout;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.b_2;
import com.scwang.smartrefresh.layout.c.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Pulling the content down calls the refresh listener, pulling it up the load-more listener; the finish calls
 * put the content back.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    private SmartRefreshLayout layout;
    private View content;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        layout = new SmartRefreshLayout(RuntimeEnvironment.getApplication());
        content = new View(RuntimeEnvironment.getApplication());
        content.setClickable(true);
        layout.addView(content);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.a(new d() {
            @Override
            public void a_(j refreshLayout) {
                refreshes++;
            }
        });
        layout.a(new b_2() {
            @Override
            public void a(j refreshLayout) {
                loads++;
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesUntilFinished() {
        drag(50, 600);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
        assertEquals(true, content.getTranslationY() > 0);
        layout.e();
        assertEquals(0f, content.getTranslationY(), 0.01f);
    }

    @Test
    public void pullUpLoadsMoreUntilFinished() {
        drag(700, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        layout.f();
        assertEquals(0f, content.getTranslationY(), 0.01f);
    }

    @Test
    public void shortPullDoesNothingAndDisabledLoadMoreIgnoresPullUp() {
        drag(50, 70);
        assertEquals(0, refreshes);
        layout.b(false);
        drag(700, 100);
        assertEquals(0, loads);
    }
}
