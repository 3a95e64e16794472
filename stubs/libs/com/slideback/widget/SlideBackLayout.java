// Stand-in for the SlideBack library (oubowu/SlideBack, repackaged as com.slideback): holds the activity's content; a horizontal swipe to the right moves the content
// with the finger and, released far enough, finishes the activity.
package com.slideback.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.slideback.listener.SlideListener;

/**
 * Only the content moves, and nothing is drawn beneath it, unlike the library, which shows the
 * previous activity behind the sliding content.
 */
public class SlideBackLayout extends FrameLayout {

    private final Activity activity;
    private final boolean edgeOnly;
    private final boolean locked;
    private final float edgeSize;
    private final float sensitivity;
    private final SlideListener listener;
    private final int touchSlop;
    private View content;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean tracking;

    public SlideBackLayout(Context context, Activity activity, boolean edgeOnly, boolean locked, float edgeSize,
                           float sensitivity, SlideListener listener) {
        super(context);
        this.activity = activity;
        this.edgeOnly = edgeOnly;
        this.locked = locked;
        this.edgeSize = edgeSize;
        this.sensitivity = sensitivity;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View content) {
        this.content = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = !edgeOnly || downX <= getWidth() * edgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (tracking && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, ev.getX() - downX);
                content.setTranslationX(offset);
                if (listener != null && getWidth() > 0) {
                    listener.onSlide(offset / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float closeAt = getWidth() * Math.max(0.1f, 0.5f * (1f - sensitivity) + 0.1f);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() >= closeAt) {
                    content.animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClose();
                            }
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).setDuration(150).start();
                }
                return true;
            default:
                return true;
        }
    }
}
