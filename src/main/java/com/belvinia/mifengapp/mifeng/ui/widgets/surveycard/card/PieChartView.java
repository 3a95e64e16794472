/*
 * Draws the slices as consecutive stroked arcs on one circle, each sweeping its fraction of 360
 * degrees scaled by progress. It then prints the first slice's share as a percent in the centre,
 * in that slice's colour. progress stays 1 until startAnimation runs it from 0 to 1, so a chart
 * that is never animated appears complete. setOuterRadius sets the ring's size and also the
 * measured height.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring chart of the two options' shares, each slice a fraction of the full circle. The ring is
 * drawn clockwise from 12 o'clock and sweeps in when the card is first shown.
 */
public class PieChartView extends View implements SurveyCard {

    public static class PieSlice {
        private String name;
        /**
         * The slice's share of the whole circle, 0..1; fractions summing to less than 1 leave the
         * rest of the ring empty.
         */
        private float fraction;
        private int color;

        public PieSlice(String name, float fraction, int color) {
            this.name = name;
            this.fraction = fraction;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public float getFraction() {
            return fraction;
        }

        public int getColor() {
            return color;
        }
    }

    private List<PieSlice> pieDataList = new ArrayList<>();
    private Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int outerRadius;
    /**
     * Scales every sweep: at 0.5 each slice draws half its arc, so all slices grow together.
     */
    private float progress = 1F;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setOuterRadius(80);
    }

    /**
     * The ring's outer radius in dp.
     */
    public void setOuterRadius(int radiusDp) {
        outerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics());
        // The minimum height fits the ring's diameter plus vertical padding; requestLayout applies
        // it at the next measure.
        setMinimumHeight(outerRadius * 2 + getPaddingTop() + getPaddingBottom());
        requestLayout();
    }

    public void setPieDataList(List<PieSlice> pieDataList) {
        this.pieDataList = pieDataList == null ? new ArrayList<PieSlice>() : pieDataList;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(outerRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieDataList.isEmpty()) {
            return;
        }
        // The ring is a third of the outer radius thick.
        float ringWidth = outerRadius / 3F;
        // The stroke is centred on the arc's path, so the path radius lies half a ring width
        // inside the outer edge. Example: outerRadius 240px in a 600x400 view gives min(240, 200)
        // - 40 = 160, putting the ring's outer edge at 200, within the smaller side.
        float radius = Math.min(outerRadius, Math.min(getWidth(), getHeight()) / 2F) - ringWidth / 2F;
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        slicePaint.setStrokeWidth(ringWidth);
        // -90 degrees is 12 o'clock, and positive sweeps run clockwise on an Android canvas.
        float start = -90F;
        for (PieSlice slice : pieDataList) {
            float sweep = 360F * slice.getFraction() * progress;
            slicePaint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, false, slicePaint);
            start += sweep;
        }
        PieSlice first = pieDataList.get(0);
        textPaint.setColor(first.getColor());
        // The centre label uses the full fraction, ignoring progress, so 0.625 prints "63%" from
        // the first animation frame.
        canvas.drawText(Math.round(first.getFraction() * 100) + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2F, textPaint);
    }

    @Override
    public void startAnimation() {
        // Each frame stores the animated value and redraws, over 800ms with deceleration. Calling
        // this again restarts from an empty ring.
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public View getView() {
        return this;
    }
}
