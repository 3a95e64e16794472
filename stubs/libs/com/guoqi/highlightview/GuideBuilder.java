// Stand-in for the GuideView highlight-guide library (binIoter, repackaged as com.guoqi.highlightview), ProGuard name e = GuideBuilder. setTargetView(View) target to highlight; b(int) id of the
// view the dimming mask covers (else the whole window); setAlpha(int) mask alpha 0..255; c(int) padding around the
// target in px; a(boolean) whether the mask also covers the target; b(boolean) whether touches pass through the mask;
// addComponent(Component) adds a component; setOnVisibilityChangedListener shown/dismissed callbacks; createGuide()
// builds the Guide.
package com.guoqi.highlightview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    /** Told when the guide is shown and dismissed. */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View target;
    int fullingViewId = -1;
    int alpha = 150;
    int padding;
    boolean overlayTarget;
    boolean outsideTouchable;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<Component>();

    public GuideBuilder setTargetView(View target) {
        this.target = target;
        return this;
    }

    public GuideBuilder b(int fullingViewId) {
        this.fullingViewId = fullingViewId;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder c(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder a(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder b(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
