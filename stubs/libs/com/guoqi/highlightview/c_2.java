// Stand-in for the GuideView highlight-guide library (binIoter, repackaged as com.guoqi.highlightview), ProGuard name c_2 = Component: a view shown next to the highlighted target.
// a(inflater) gives the view; a() the side of the target it goes to (1 left, 2 top, 3 right, 4 bottom, 5 over);
// b() how it lines up along that side (16 centre, 32 start, 48 end); c()/d() x/y offsets in dp.
package com.guoqi.highlightview;

import android.view.LayoutInflater;
import android.view.View;

public interface c_2 {

    View a(LayoutInflater inflater);

    int a();

    int b();

    int c();

    int d();
}
