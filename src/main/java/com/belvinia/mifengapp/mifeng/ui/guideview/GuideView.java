/*
 * Builder fills in the view's fields and returns the same GuideView, and show() attaches it to the
 * activity's decor view. Each layout pass recomputes the hole from the target's position in the
 * window and places the custom view against it. onDraw then paints the dim layer with that hole
 * cut out, plus an optional ring. Since the hole is computed only in onLayout, it follows the
 * target only when the guide is laid out again.
 */
package com.belvinia.mifengapp.mifeng.ui.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * A one-off guide laid over the whole activity: a dimmed background with a hole (circle or
 * rounded rectangle) around the target view, and a custom view placed below or above the hole.
 * A tap anywhere goes to the click callback if one is set, else to the dismiss callback; the
 * callbacks usually call hide().
 */
public class GuideView extends FrameLayout {

    public enum Gravity {
        TOP, BOTTOM
    }

    public enum GuideShape {
        CIRCULAR, RECTANGULAR
    }

    public interface OnDismissCallback {
        void onDismiss();
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customView;
    private Gravity direction = Gravity.BOTTOM;
    private GuideShape shape = GuideShape.CIRCULAR;
    /**
     * Black at alpha 0xCC, so the screen shows through, dimmed.
     */
    private int bgColor = 0xCC000000;
    /**
     * 0 means no ring is drawn.
     */
    private int highlightColor;
    /**
     * In dp, converted to pixels at each draw and used only for the rectangular shape.
     */
    private int radius;
    private OnDismissCallback onDismissCallback;
    private OnClickCallback onClickCallback;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    /**
     * Reused for both window-position reads in updateHole, so layout allocates nothing.
     */
    private final int[] location = new int[2];
    private boolean showing;

    public GuideView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; without this the dim layer and the hole would not
        // be painted.
        setWillNotDraw(false);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 2.0F));
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds the guide on top of the activity's window content.
     */
    public void show() {
        // A second show is ignored, and so is a context that is not an Activity, since there is
        // then no window to attach to.
        if (showing || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // Added only when it has no parent, so a guide shown again after hide keeps one copy and
        // addView does not throw for a view that already has a parent.
        if (customView != null && customView.getParent() == null) {
            addView(customView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void hide() {
        // The custom view stays a child, so a later show attaches the guide again as it was.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        showing = false;
    }

    /**
     * Works out the hole around the target in this view's coordinates.
     */
    private void updateHole() {
        hole.setEmpty();
        // With a null target, or one not laid out yet, the hole stays empty: onDraw dims the whole
        // screen and onLayout leaves the custom view where FrameLayout put it.
        if (targetView == null || targetView.getWidth() == 0) {
            return;
        }
        targetView.getLocationInWindow(location);
        float left = location[0];
        float top = location[1];
        // Both positions are window coordinates. Subtracting the guide's own position gives the
        // hole relative to the guide: a target at (100, 300) under a guide at (0, 50) starts the
        // hole at (100, 250).
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        hole.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        if (shape == GuideShape.CIRCULAR) {
            // The circle's diameter is the target's longer side: an 80 by 40 target gets r 40, an
            // 80 by 80 square centred on the target.
            float r = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f;
            hole.set(hole.centerX() - r, hole.centerY() - r, hole.centerX() + r, hole.centerY() + r);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the custom view first; the code below moves it against the hole.
        super.onLayout(changed, l, t, r, b);
        updateHole();
        if (customView == null || hole.isEmpty()) {
            return;
        }
        int w = customView.getMeasuredWidth();
        int h = customView.getMeasuredHeight();
        int left = (int) (hole.centerX() - w / 2f);
        // Clamped to the guide's width: a 200px view under a hole centred at x 30 gets left -70,
        // which becomes 0.
        left = Math.max(0, Math.min(getWidth() - w, left));
        // TOP puts the view's bottom edge on the hole's top; BOTTOM puts its top edge on the
        // hole's bottom.
        int top = direction == Gravity.TOP ? (int) hole.top - h : (int) hole.bottom;
        customView.layout(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // Even-odd filling leaves unpainted the area covered by both the full rectangle and the
        // hole, which cuts the hole out of the dim layer.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            addHole(path);
        }
        bgPaint.setColor(bgColor);
        canvas.drawPath(path, bgPaint);
        // The ring is a second path of only the hole, stroked 2dp wide.
        if (highlightColor != 0 && !hole.isEmpty()) {
            Path ring = new Path();
            addHole(ring);
            highlightPaint.setColor(highlightColor);
            canvas.drawPath(ring, highlightPaint);
        }
    }

    private void addHole(Path path) {
        if (shape == GuideShape.CIRCULAR) {
            path.addOval(hole, Path.Direction.CW);
        } else {
            float r = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), radius);
            path.addRoundRect(hole, r, r, Path.Direction.CW);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting acts, so one tap fires one callback.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With either callback set, the guide stays until that callback hides it; with
            // neither, it hides itself.
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            } else if (onDismissCallback != null) {
                onDismissCallback.onDismiss();
            } else {
                hide();
            }
        }
        // The guide swallows every touch while it shows.
        return true;
    }

    public static class Builder {
        private final GuideView guideView;

        /**
         * Private, so a Builder is made only through newInstance.
         */
        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customView = view;
            return this;
        }

        public Builder setDirection(Gravity direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(GuideShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        /**
         * Colour of a ring drawn round the hole; none by default.
         */
        public Builder setHighlightColor(int color) {
            guideView.highlightColor = color;
            return this;
        }

        /**
         * Corner radius of a rectangular hole, in dp.
         */
        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOnDismissCallback(OnDismissCallback callback) {
            guideView.onDismissCallback = callback;
            return this;
        }

        public Builder setOnClickCallback(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        /**
         * Returns the same instance every time; setters called after build still change that
         * guide, taking effect at its next layout or draw.
         */
        public GuideView build() {
            return guideView;
        }
    }
}
