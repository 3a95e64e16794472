package com.belvinia.mifengapp.mifeng.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The index bar reports the position of the letter under the finger, once per change, clamped to the bar. */
@RunWith(RobolectricTestRunner.class)
public class QuickSelectionBarTest {

    @Test
    public void touchReportsTheLetterUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickSelectionBar bar = new QuickSelectionBar(activity);
        final List<Integer> picked = new ArrayList<>();
        bar.setOnItemSelectedListener(picked::add);
        bar.layout(0, 0, 30, 400);
        touch(bar, MotionEvent.ACTION_DOWN, 50);
        assertEquals("no letters, no report", 0, picked.size());

        SparseArray<String> indexer = new SparseArray<>();
        indexer.put(0, "A");
        indexer.put(3, "B");
        indexer.put(7, "C");
        indexer.put(9, "Z");
        bar.setIndexer(indexer);
        touch(bar, MotionEvent.ACTION_DOWN, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 190);
        touch(bar, MotionEvent.ACTION_MOVE, 310);
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);
        touch(bar, MotionEvent.ACTION_DOWN, -20);
        touch(bar, MotionEvent.ACTION_UP, -20);
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        assertEquals("[1, 3, 0, 0]", picked.toString());
    }

    private static void touch(QuickSelectionBar bar, int action, float y) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }
}
