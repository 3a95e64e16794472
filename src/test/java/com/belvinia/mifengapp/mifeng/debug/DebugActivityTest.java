/*
 * Drives the debug screen under Robolectric. It builds DebugActivity and checks that its container
 * holds exactly two section rows. It then passes each row to onTextClick and checks that the
 * screen it reaches fills its own container with more than one child: the traffic screen for the
 * first row and the memory screen for the second.
 */
package com.belvinia.mifengapp.mifeng.debug;

import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J5: the debug screen lists its sections; the traffic row opens the traffic screen and the memory row
 * the memory screen, each showing its figures.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void opensTrafficAndMemoryScreens() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        LinearLayout sections = (LinearLayout) activity.findViewById(R.id.container);
        // The row order matters: index 0 is taken below as the traffic row and index 1 as the
        // memory row.
        assertEquals(2, sections.getChildCount());

        activity.onTextClick((SectionTextItemView) sections.getChildAt(0));
        DebugTrafficActivity traffic = StandIn.started(DebugTrafficActivity.class).get();
        // A count above one asks for figure rows beyond a single child.
        assertTrue(((LinearLayout) traffic.findViewById(R.id.container)).getChildCount() > 1);

        activity.onTextClick((SectionTextItemView) sections.getChildAt(1));
        DebugMemoryActivity memory = StandIn.started(DebugMemoryActivity.class).get();
        assertTrue(((LinearLayout) memory.findViewById(R.id.container)).getChildCount() > 1);
    }
}
