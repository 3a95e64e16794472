// Stand-in for the GuideView highlight-guide library (binIoter, repackaged as com.guoqi.highlightview), ProGuard name e = GuideBuilder. a(View) target to highlight; b(int) id of the
// view the dimming mask covers (else the whole window); a(int) mask alpha 0..255; c(int) padding around the target
// in px; a(boolean) whether the mask also covers the target; b(boolean) whether touches pass through the mask;
// a(c_2) adds a component; a(a_2) shown/dismissed callbacks; a() builds the Guide.
package com.guoqi.highlightview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class e {

    /** Told when the guide is shown (a) and dismissed (b). */
    public interface a_2 {
        void a();

        void b();
    }

    View target;
    int fullingViewId = -1;
    int alpha = 150;
    int padding;
    boolean overlayTarget;
    boolean outsideTouchable;
    a_2 listener;
    final List<c_2> components = new ArrayList<c_2>();

    public e a(View target) {
        this.target = target;
        return this;
    }

    public e b(int fullingViewId) {
        this.fullingViewId = fullingViewId;
        return this;
    }

    public e a(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public e c(int padding) {
        this.padding = padding;
        return this;
    }

    public e a(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public e b(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public e a(c_2 component) {
        components.add(component);
        return this;
    }

    public e a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    public d a() {
        return new d(this);
    }
}
