/*
 * Draws, in order, a rounded track, an optional bar (progressDrawable) from the track's left edge,
 * the option or rate texts, and a round thumb placed by progress. Dragging moves the thumb through
 * updateFromTouch and setProgress; setProgress clamps to 0..100 and notifies the listener only on
 * real changes. Press and release swap the thumb between the Indicator's pressed and normal
 * colours and bracket the drag with start and stop tracking calls. setSlide(false) or a disabled
 * view turns touch off entirely, and mirrorForRtl flips the mapping from progress to position in
 * right-to-left layouts.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secretsurvey.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * The two-sided vote slider of a secret survey: a track with the two option texts at its ends
 * and a thumb in the middle (progress 0..100). Sliding the thumb towards a side chooses it; the
 * listener decides on release. After a vote the scrubber (progressDrawable) shows the chosen
 * side, and the roll texts can show each option's rate.
 */
public class DiscreteSeekBar extends View {

    /**
     * For one drag the callbacks arrive in this order: start, any number of changes, stop. A
     * setProgress call from code reports a change with fromUser false.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /**
     * Colours of the thumb: normal and pressed.
     */
    public class Indicator {
        /**
         * A zero colour means unset; touch handling then falls back to white for the thumb.
         */
        private int color;
        private int pressedColor;

        public void setColors(int color, int pressedColor) {
            this.color = color;
            this.pressedColor = pressedColor;
            // The thumb takes the normal colour at once; the pressed colour is only applied at the
            // next touch down.
            mThumb.setColor(color);
            invalidate();
        }
    }

    private static final int MAX = 100;

    public Indicator indicator = new Indicator();
    /**
     * Public so callers can restyle it. Its horizontal bounds are fixed the first time it is drawn
     * with empty bounds; see onDraw.
     */
    public GradientDrawable progressDrawable = new GradientDrawable();
    private GradientDrawable mThumb = new GradientDrawable();
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF trackRect = new RectF();
    private OnProgressChangeListener listener;
    /**
     * Starts at 50, the centre of the track.
     */
    private int progress = 50;
    private String leftText = "";
    private String rightText = "";
    private String showLeftText = "";
    private String showRightText = "";
    private float leftValue;
    private float rightValue;
    /**
     * Whether the rate texts, built from showLeftText with leftValue and showRightText with
     * rightValue, are drawn.
     */
    private boolean showRollText;
    private boolean scrubber;
    private boolean textShow = true;
    private boolean slide = true;
    private boolean mirrorForRtl;
    /**
     * True only between a handled ACTION_DOWN and the matching UP or CANCEL; MOVE events outside
     * that span do nothing.
     */
    private boolean tracking;
    private int thumbSize;
    private int trackHeight;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbSize = dp(32);
        trackHeight = dp(32);
        mThumb.setShape(GradientDrawable.OVAL);
        mThumb.setColor(Color.WHITE);
        mThumb.setSize(thumbSize, thumbSize);
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        progressDrawable.setCornerRadius(trackHeight / 2f);
        progressDrawable.setColor(0x33000000);
        trackPaint.setColor(0xFFEEEEEE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        // The minimum height is the larger of thumb and track plus 8dp, which is 40dp with the
        // defaults and leaves a margin around the 32dp thumb.
        setMinimumHeight(Math.max(thumbSize, trackHeight) + dp(8));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Drawable getmThumb() {
        return mThumb;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Out-of-range input is clamped: 130 becomes 100 and -5 becomes 0.
        value = Math.max(0, Math.min(MAX, value));
        // The listener hears only real changes, but the view redraws either way.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
        invalidate();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText == null ? "" : leftText;
        invalidate();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText == null ? "" : rightText;
        invalidate();
    }

    public void setShowLeftText(String text, float value) {
        this.showLeftText = text == null ? "" : text;
        this.leftValue = value;
        invalidate();
    }

    public void setShowRightText(String text, float value) {
        this.showRightText = text == null ? "" : text;
        this.rightValue = value;
        invalidate();
    }

    public void setShowRollText(boolean showRollText) {
        this.showRollText = showRollText;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressDrawable.setColor(color);
        invalidate();
    }

    /**
     * Whether the scrubber (the chosen side's bar) is drawn.
     */
    public void setScrubber(boolean scrubber) {
        this.scrubber = scrubber;
        invalidate();
    }

    /**
     * Whether the two option texts are drawn on the track.
     */
    public void setTextshow(boolean textShow) {
        this.textShow = textShow;
        invalidate();
    }

    /**
     * Whether the thumb can be dragged.
     */
    public void setSlide(Boolean slide) {
        // A null Boolean counts as false, which disables dragging.
        this.slide = slide != null && slide;
    }

    public void setMirrorForRtl(boolean mirrorForRtl) {
        this.mirrorForRtl = mirrorForRtl;
        invalidate();
    }

    private boolean isMirrored() {
        // Mirroring needs both the flag and an RTL layout direction; either one alone keeps the
        // left end at 0.
        return mirrorForRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private int thumbCenterX() {
        // The thumb centre travels between points half a thumb inside each padded edge, so the
        // thumb never overhangs the track ends. Example: width 400px, no padding, 32px thumb gives
        // left 16 and right 384; progress 50 gives 16 + 368 * 50 / 100 = 200. Integer division
        // rounds the position down.
        int left = getPaddingLeft() + thumbSize / 2;
        int right = getWidth() - getPaddingRight() - thumbSize / 2;
        int p = isMirrored() ? MAX - progress : progress;
        return left + (right - left) * p / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the minimum height plus vertical padding, limited by the parent's spec; width
        // follows the parent's spec.
        int height = resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        trackRect.set(getPaddingLeft(), centerY - trackHeight / 2f, getWidth() - getPaddingRight(), centerY + trackHeight / 2f);
        canvas.drawRoundRect(trackRect, trackHeight / 2f, trackHeight / 2f, trackPaint);

        if (scrubber) {
            // Once the bounds are non-empty, only their top and bottom follow the track. Left and
            // right keep whatever was set before; the first such setting comes from this draw,
            // spanning the track's left edge to the thumb centre at that moment.
            android.graphics.Rect bounds = progressDrawable.getBounds();
            if (bounds.isEmpty()) {
                progressDrawable.setBounds((int) trackRect.left, (int) trackRect.top, thumbCenterX(), (int) trackRect.bottom);
            } else {
                progressDrawable.setBounds(bounds.left, (int) trackRect.top, bounds.right, (int) trackRect.bottom);
            }
            progressDrawable.draw(canvas);
        }

        // Subtracting half of descent plus ascent (ascent is negative) puts the text's visual
        // middle on the track's centre line.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        int textPadding = dp(12);
        if (textShow) {
            canvas.drawText(leftText, trackRect.left + textPadding, textY, textPaint);
            canvas.drawText(rightText, trackRect.right - textPadding - textPaint.measureText(rightText), textY, textPaint);
        }
        // The rate texts are drawn at the same spots as the option texts, with the value rounded
        // and a percent sign appended: "A" and 62.4 give "A62%".
        if (showRollText) {
            String left = showLeftText + Math.round(leftValue) + "%";
            String right = showRightText + Math.round(rightValue) + "%";
            canvas.drawText(left, trackRect.left + textPadding, textY, textPaint);
            canvas.drawText(right, trackRect.right - textPadding - textPaint.measureText(right), textY, textPaint);
        }

        // The thumb is drawn last, so it covers the bar and the texts beneath it.
        int cx = thumbCenterX();
        mThumb.setBounds(cx - thumbSize / 2, (int) centerY - thumbSize / 2, cx + thumbSize / 2, (int) centerY + thumbSize / 2);
        mThumb.draw(canvas);
    }

    private void updateFromTouch(float x) {
        int left = getPaddingLeft() + thumbSize / 2;
        int right = getWidth() - getPaddingRight() - thumbSize / 2;
        // A view no wider than the thumb plus padding has no travel, so the touch is ignored
        // rather than dividing by a zero or negative span.
        if (right <= left) {
            return;
        }
        // This is the inverse of thumbCenterX. With the example there, x 200 gives round(184 * 100
        // / 368) = 50; touches past either end are clamped by setProgress.
        int value = Math.round((x - left) * MAX / (float) (right - left));
        if (isMirrored()) {
            value = MAX - value;
        }
        setProgress(value, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the parent, so a locked bar doesn't swallow scroll
        // gestures.
        if (!isEnabled() || !slide) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture once a drag starts
                    // here.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A press only recolours the thumb. Progress first changes on the following MOVE,
                // so a tap without movement leaves the value as it was.
                mThumb.setColor(indicator.pressedColor != 0 ? indicator.pressedColor : Color.WHITE);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateFromTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    // Restores the normal colour (white if unset) and redraws, since no progress
                    // change may have triggered a redraw.
                    mThumb.setColor(indicator.color != 0 ? indicator.color : Color.WHITE);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
