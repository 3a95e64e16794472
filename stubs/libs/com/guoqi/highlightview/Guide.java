// Stand-in for the GuideView highlight-guide library (binIoter, repackaged as com.guoqi.highlightview), ProGuard name d = Guide. show(Activity) shows a dimming mask over the window (or
// the chosen view) with a hole around the target and the components placed beside it; a tap dismisses it.
// setShouldCheckLocInWindow(boolean): whether the target's position is taken in window coordinates (true) or on screen.
package com.guoqi.highlightview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Guide {

    private final GuideBuilder config;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void setShouldCheckLocInWindow(boolean checkLocInWindow) {
        this.checkLocInWindow = checkLocInWindow;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        if (config.target != null) {
            int[] loc = new int[2];
            if (checkLocInWindow) {
                config.target.getLocationInWindow(loc);
            } else {
                config.target.getLocationOnScreen(loc);
            }
            target.set(loc[0], loc[1], loc[0] + config.target.getWidth(), loc[1] + config.target.getHeight());
            target.inset(-config.padding, -config.padding);
        }
        Rect area = null;
        if (config.fullingViewId != -1) {
            View fulling = activity.findViewById(config.fullingViewId);
            if (fulling != null) {
                int[] loc = new int[2];
                fulling.getLocationInWindow(loc);
                area = new Rect(loc[0], loc[1], loc[0] + fulling.getWidth(), loc[1] + fulling.getHeight());
            }
        }
        mask = new MaskView(activity, target, area);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            mask.addComponent(view, component);
        }
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    /** Removes the guide, if shown. */
    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {
        private final Rect target;
        private final Rect area;
        private final Paint maskPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Component> specs = new ArrayList<Component>();
        private final List<View> views = new ArrayList<View>();

        MaskView(Context context, Rect target, Rect area) {
            super(context);
            this.target = target;
            this.area = area;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.argb(config.alpha, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void addComponent(View view, Component spec) {
            specs.add(spec);
            views.add(view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                Component spec = specs.get(i);
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int x;
                int y;
                switch (spec.getAnchor()) {
                    case 1:
                        x = target.left - w;
                        y = along(spec.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case 2:
                        y = target.top - h;
                        x = along(spec.getFitPosition(), target.left, target.right, w);
                        break;
                    case 3:
                        x = target.right;
                        y = along(spec.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case 5:
                        x = along(spec.getFitPosition(), target.left, target.right, w);
                        y = along(spec.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case 4:
                    default:
                        y = target.bottom;
                        x = along(spec.getFitPosition(), target.left, target.right, w);
                        break;
                }
                x += (int) (spec.getXOffset() * density);
                y += (int) (spec.getYOffset() * density);
                view.layout(x, y, x + w, y + h);
            }
        }

        private int along(int fit, int start, int end, int size) {
            if (fit == 32) {
                return start;
            }
            if (fit == 48) {
                return end - size;
            }
            return (start + end - size) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect bounds = area != null ? area : new Rect(0, 0, getWidth(), getHeight());
            canvas.drawRect(bounds, maskPaint);
            if (!config.overlayTarget && !target.isEmpty()) {
                canvas.drawRoundRect(new RectF(target), config.padding, config.padding, clearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return !config.outsideTouchable;
        }
    }
}
