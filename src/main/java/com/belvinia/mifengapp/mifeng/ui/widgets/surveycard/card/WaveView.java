/*
 * Draws a bubble icon partly filled with a wavy colored surface whose height follows a rate from 0
 * to 1, with percentage labels for the filled and unfilled shares. setDestRate stores the rate and
 * builds the labels. startAnimation then moves waveLevel from 1 toward 1 minus the rate. onDraw
 * paints the wave into an offscreen layer with SRC_ATOP, so it colors only pixels the icon already
 * covers. A rate of -1 marks missing data: once startAnimation has run, no wave is drawn and a
 * placeholder text takes its place. The view's size is 0.9 times the icon's pixel size.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;

import java.math.BigDecimal;

public class WaveView extends View implements SurveyCard {

    private PorterDuffXfermode xferMode;
    private Paint fillPaint;
    private Path wavePath;
    private int viewWidth;
    private int viewHeight;
    private Bitmap icon;

    private Matrix matrix = new Matrix();

    /**
     * Shared by the drawing matrix, onMeasure and waveBase, so the icon, the view and the wave
     * line stay in proportion.
     */
    private float scale = 0.9f;
    /**
     * Y of the wave line at waveLevel 1, the bottom of the scaled icon; it keeps the height of the
     * icon decoded in initPaints.
     */
    private int waveBase;
    private Paint textPaint;
    private float destRate;
    private String leftLabel;
    private String rightLabel;
    /**
     * A share must exceed 0.2 to get a label, so small slivers stay unlabeled.
     */
    private float threshold = 0.2f;
    private int labelSize = 70;
    private int backIconRes = R.drawable.qipao_lan_zuobian;


    public WaveView(Context context) {
        super(context);
        initPaints();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public float getDestRate() {
        return destRate;
    }

    /**
     * Builds the labels for the unfilled share (left) and the filled share (right), each rounded
     * half-up to a whole percent.
     */
    public void setDestRate(Float destRate) {
        this.destRate = destRate;

        float left = 1 - destRate;

        // For -1 only leftLabel is cleared; rightLabel stays as it was.
        if (destRate == -1f) {
            leftLabel = null;
        } else {
            if (left > threshold) {
                // Example: rate 0.65 gives a left share of 0.35 and the label "35%", and the right
                // label "65%". Rate 0.1 gives "90%" on the left and no right label.
                leftLabel = (int) (new BigDecimal(left * 100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) + "%";
            } else {
                leftLabel = null;
            }

            if (destRate > threshold) {
                rightLabel = (int) (new BigDecimal(destRate * 100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) + "%";
            } else {
                rightLabel = null;
            }

        }


    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(MainApplication.typeface);

        fillPaint = new Paint();

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);

        icon = BitmapFactory.decodeResource(getResources(), R.drawable.qipao_lan_zuobian);
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        // The icon's height times 0.9; a 200-pixel icon gives 180.
        waveBase = (int) (icon.getHeight() * scale);
        wavePath = new Path();
        matrix.postScale(scale, scale);
    }

    /**
     * Fraction of waveBase at which the wave line sits: 1 is the bottom and lower values raise the
     * surface. -1 tells onDraw to skip the wave.
     */
    float waveLevel = 1.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and sizes to the scaled icon.
        setMeasuredDimension((int) (icon.getWidth() * scale), (int) (icon.getHeight() * scale));
    }

    /**
     * Replaces the bitmap that is drawn and measured; waveBase is not recomputed.
     */
    public void setBackIcon(int resId) {
        this.backIconRes = resId;
        icon = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text size scales with the view: a width of 180 gives 36.
        labelSize = getMeasuredWidth() / 5;
        textPaint.setTextSize(labelSize);

        // Draws into an offscreen layer covering the view bounds stored by onSizeChanged, so
        // SRC_ATOP composites against the icon alone and not against whatever is behind the view.
        int i = canvas.saveLayer(0, 0, viewWidth, viewHeight, fillPaint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(icon, matrix, null);
        // SRC_ATOP keeps only the parts of the wave that fall on opaque icon pixels, clipping the
        // fill to the bubble shape.
        fillPaint.setXfermode(xferMode);
        fillPaint.setColor(getResources().getColor(R.color.surveyOp1));
        fillPaint.setFilterBitmap(true);

        wavePath.reset();

        String fullText = null;

        // The placeholder left in rightLabel by an earlier draw becomes centered full text here.
        if ("无数据".equals(rightLabel)) {
            fullText = "无数据";
        }
        int offset = 0;
        // A full unfilled share (rate 0) lowers the wave 40 px, and a full filled share raises it
        // 40 px; both show one centered label.
        if ("100%".equals(leftLabel)) {
            offset = 40;
            fullText = "100%";
        }

        if ("100%".equals(rightLabel)) {
            offset = -40;
            fullText = "100%";
        }

        // Starts one width to the left so the wave covers the view even while shifted.
        wavePath.moveTo(-getWidth(), offset + waveBase * waveLevel);
        // Six half-width curves with control points 70 px above and below the line span three
        // widths, from -width to 2 × width.
        for (int j = 0; j < 3; j++) {
            wavePath.rQuadTo(getWidth() / 4, -70, getWidth() / 2, 0);
            wavePath.rQuadTo(getWidth() / 4, 70, getWidth() / 2, 0);
        }

        // Closing through the bottom corners fills everything below the wave line.
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();

        // On this draw the placeholder lands at the right-label position, or nowhere when fullText
        // is already set; from the next draw on it is centered as fullText.
        if (waveLevel == -1 || (leftLabel == null && rightLabel == null)) {
            rightLabel = "无数据";
        } else {
            canvas.drawPath(wavePath, fillPaint);
            fillPaint.setXfermode(null);
        }

        if (fullText != null) {
            canvas.drawText(fullText, getMeasuredWidth() / 2, getMeasuredHeight() / 2, textPaint);
        } else {
            if (leftLabel != null) {
                // With a width of 180 and labelSize 36 this is (135, 81): upper right, in the
                // unfilled area.
                canvas.drawText(leftLabel, getMeasuredWidth() / 2 + labelSize + labelSize / 4, labelSize * 2 + labelSize / 4, textPaint);
            }

            if (rightLabel != null) {
                // Placed left of center, labelSize × 1.25 above waveBase, inside the filled area.
                canvas.drawText(rightLabel, getMeasuredWidth() / 2 - labelSize - labelSize / 4, waveBase - labelSize - labelSize / 4, textPaint);
            }
        }
        // Composites the layer, with the icon, wave and labels, back onto the view.
        canvas.restoreToCount(i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for the saveLayer bounds; they are 0 until the first size change.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * 开启动画
     */
    @Override
    public void startAnimation() {
        // -1 skips the animation and only redraws with waveLevel -1. A rate of 0 starts nothing,
        // so the wave stays at the bottom.
        if (getDestRate() == -1) {
            waveLevel = -1;
            postInvalidate();
        } else if (getDestRate() > 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, getDestRate() == 1.2f ? getDestRate() : getDestRate());
            valueAnimator.setDuration(800);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value rises from 0 to the rate, so the line ends at waveBase ×
                    // (1 - rate); a rate of 0.65 with waveBase 180 ends at y = 63.
                    waveLevel = 1 - (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public int getType() {
        return 0;
    }
}
