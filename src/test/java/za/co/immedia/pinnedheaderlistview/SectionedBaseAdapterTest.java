package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sectioned adapter maps list positions to sections and rows, and the pinned list's click listener reports
 * clicks by section and row.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionedBaseAdapterTest {

    /** Sections of 2, 0 and 3 rows: positions 0 H0, 1-2 rows, 3 H1, 4 H2, 5-7 rows. */
    static class Adapter extends SectionedBaseAdapter {
        final int[] counts = {2, 0, 3};

        @Override
        public Object getItem(int section, int position) {
            return section + ":" + position;
        }

        @Override
        public long getItemId(int section, int position) {
            return section * 100 + position;
        }

        @Override
        public int getSectionCount() {
            return counts.length;
        }

        @Override
        public int getCountForSection(int section) {
            return counts[section];
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("item " + section + ":" + position);
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("header " + section);
            return view;
        }
    }

    @Test
    public void positionsMapToSectionsAndRows() {
        Adapter adapter = new Adapter();
        assertEquals(8, adapter.getCount());
        assertTrue(adapter.isSectionHeader(0));
        assertEquals(0, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getPositionInSectionForPosition(2));
        assertTrue(adapter.isSectionHeader(3));
        assertEquals(1, adapter.getSectionForPosition(3));
        assertTrue(adapter.isSectionHeader(4));
        assertEquals(2, adapter.getSectionForPosition(4));
        assertEquals(2, adapter.getSectionForPosition(7));
        assertEquals(2, adapter.getPositionInSectionForPosition(7));
        assertFalse(adapter.isSectionHeader(5));
        assertEquals("2:0", adapter.getItem(5));
        assertNull(adapter.getItem(4));
        assertEquals(201L, adapter.getItemId(6));
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
    }

    @Test
    public void clicksAreReportedBySectionAndRow() {
        Adapter adapter = new Adapter();
        ListView list = new PinnedHeaderListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        final List<String> clicks = new ArrayList<String>();
        PinnedHeaderListView.OnItemClickListener listener = new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add("item " + section + ":" + position);
            }

            @Override
            public void onSectionClick(android.widget.AdapterView<?> parent, View view, int section, long id) {
                clicks.add("section " + section);
            }
        };
        listener.onItemClick(list, null, 6, 201);
        listener.onItemClick(list, null, 3, -1);
        listener.onItemClick(list, null, 1, 0);
        assertEquals("item 2:1", clicks.get(0));
        assertEquals("section 1", clicks.get(1));
        assertEquals("item 0:0", clicks.get(2));
    }
}
