// Stand-in for the GuideView highlight-guide library (binIoter, repackaged as com.guoqi.highlightview), ProGuard name c_2 = Component: a view shown next to the highlighted target.
// getView(inflater) gives the view; getAnchor() the side of the target it goes to (1 left, 2 top, 3 right, 4 bottom,
// 5 over); getFitPosition() how it lines up along that side (16 centre, 32 start, 48 end); getXOffset()/getYOffset()
// x/y offsets in dp.
package com.guoqi.highlightview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
