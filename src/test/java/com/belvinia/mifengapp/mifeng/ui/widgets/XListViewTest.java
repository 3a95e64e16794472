package com.belvinia.mifengapp.mifeng.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** XListView's own rules: a pull past the header fires one refresh until stopRefresh; load-more only at the end while enabled. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private final int[] refreshes = {0};
    private final int[] loads = {0};

    private XListView showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setOnRefreshListener(() -> refreshes[0]++);
        list.setOnLoadMoreListener(() -> loads[0]++);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static void pull(XListView list, float dy) {
        long t = 0;
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 4; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 4, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilStopped() {
        XListView list = showList();
        XListViewHeader header = (XListViewHeader) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        pull(list, 40);
        assertEquals("a short pull springs back", 0, refreshes[0]);
        assertEquals(XListViewHeader.STATE_NORMAL, header.getState());

        pull(list, 400);
        assertEquals(1, refreshes[0]);
        assertEquals(XListViewHeader.STATE_REFRESHING, header.getState());
        pull(list, 400);
        assertEquals("no second refresh while one runs", 1, refreshes[0]);
        assertEquals(XListViewHeader.STATE_REFRESHING, header.getState());

        list.stopRefresh();
        assertEquals(XListViewHeader.STATE_NORMAL, header.getState());
        pull(list, 400);
        assertEquals(2, refreshes[0]);

        list.stopRefresh();
        list.setPullRefreshEnable(false);
        pull(list, 400);
        assertEquals("pull refresh off", 2, refreshes[0]);
    }

    @Test
    public void loadMoreOnlyAtTheEndWhileEnabled() {
        XListView list = showList();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 2, 3, 5);
        assertEquals("disabled until the host enables it", 0, loads[0]);

        list.setPullLoadEnable(true);
        list.onScroll(list, 0, 3, 5);
        assertEquals("not at the end", 0, loads[0]);
        list.onScroll(list, 2, 3, 5);
        list.onScroll(list, 2, 3, 5);
        assertEquals("once while loading", 1, loads[0]);

        list.stopLoadMore();
        list.onScroll(list, 2, 3, 5);
        assertEquals(2, loads[0]);

        list.stopLoadMore();
        list.setPullLoadEnable(false);
        list.onScroll(list, 2, 3, 5);
        assertEquals("disabled again when all is loaded", 2, loads[0]);
    }
}
