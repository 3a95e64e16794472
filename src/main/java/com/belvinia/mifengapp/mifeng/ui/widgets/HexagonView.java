/*
 * Shapes an ImageView into a pointy-top hexagon path, which onSizeChanged rebuilds for each new
 * size. onDraw fills the path, draws the image clipped to it, strokes the border and then lays the
 * text and icon on top. The touch handler tests taps against the same path. Each setter stores its
 * value and calls invalidate, and setOnHexagonClickListener makes the view clickable so that
 * onTouchEvent takes over from ImageView's handling. The text comes from android:text in XML
 * unless setText replaces it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * An image clipped to a pointy-top hexagon, with a fill colour under the image, an optional
 * border, an optional centred text (setText or android:text) and an optional small icon under the text. Only taps inside
 * the hexagon reach the HexagonClickListener.
 */
public class HexagonView extends ImageView {

    public interface HexagonClickListener {
        void onClick(View v);
    }

    /**
     * Shared by drawing and hit testing, so the shape that is filled, clipped and stroked is also
     * the area that accepts taps.
     */
    private final Path hexagon = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderWidth;
    private boolean borderEnabled = true;
    private boolean showText = true;
    private String text;
    private Drawable icon;
    private HexagonClickListener hexagonClickListener;
    /**
     * True from a down inside the hexagon until the next up or cancel; it also decides whether
     * move events are consumed.
     */
    private boolean pressedInside;

    public HexagonView(Context context) {
        this(context, null);
    }

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderWidth = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 2.0F);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(3f, 0f, 0f, Color.BLACK);   // readable on any fill, and where it runs past the hexagon
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 14.0F));
        setScaleType(ScaleType.CENTER_CROP);
        // Reads android:text from XML; when the attribute is absent getString gives null, and null
        // text draws nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getString(0);
        a.recycle();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColorResource(int colorRes) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setBorderEnabled(boolean enabled) {
        this.borderEnabled = enabled;
        invalidate();
    }

    public void setColorResource(int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setIconResource(int iconRes) {
        // A resource id of 0 removes the icon, which also brings the text back to the vertical
        // centre.
        icon = iconRes == 0 ? null : ContextCompat.getDrawable(getContext(), iconRes);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setOnHexagonClickListener(HexagonClickListener listener) {
        this.hexagonClickListener = listener;
        // The view is clickable only while a listener is set; with none, onTouchEvent falls
        // through to ImageView's handling.
        setClickable(listener != null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path depends only on the size and borderWidth, so it is rebuilt here rather than in
        // every onDraw.
        buildPath(w, h);
    }

    private void buildPath(int w, int h) {
        hexagon.reset();
        float cx = w / 2f;
        float cy = h / 2f;
        // Inset by half the border width so the stroke, centred on the path, stays inside the
        // view: for a 100 by 120 view with borderWidth 6, r = 50 - 3 = 47.
        float r = Math.min(w, h) / 2f - borderWidth / 2f;
        // Pointy top: corners every 60 degrees starting at -90.
        for (int i = 0; i < 6; i++) {
            // For i = 0 the angle is -90 degrees, which puts the corner at (cx, cy - r) at the
            // top. For i = 1 it is -30 degrees, up and to the right, and close() joins the sixth
            // corner back to the top.
            double angle = Math.toRadians(60 * i - 90);
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                hexagon.moveTo(x, y);
            } else {
                hexagon.lineTo(x, y);
            }
        }
        hexagon.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before the clip and under the image, so any transparent part of the
        // image shows the colour; by default the colour is transparent.
        canvas.drawPath(hexagon, fillPaint);

        // The clip is applied only around super.onDraw, so the image is cut to the hexagon.
        // restoreToCount then lifts the clip, so the border, text and icon are drawn without it.
        int save = canvas.save();
        canvas.clipPath(hexagon);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (borderEnabled) {
            canvas.drawPath(hexagon, borderPaint);
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        boolean hasText = showText && text != null && text.length() > 0;
        if (hasText) {
            // Centres the text vertically: ascent is negative, so with ascent -11 and descent 3
            // the baseline sits 4 px below cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            if (icon != null) {
                // With an icon present, the text moves up by half a text size to leave room for
                // the icon below it.
                baseline -= textPaint.getTextSize() / 2f;
            }
            canvas.drawText(text, cx, baseline, textPaint);
        }
        if (icon != null) {
            // The icon side is its intrinsic width capped at a quarter of the view width, or that
            // quarter when the drawable reports no width. For a 200 px view and a 64 px icon the
            // side is 50. The same value is used for both sides.
            int size = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : getWidth() / 4, getWidth() / 4);
            // Under text, the icon starts half a text size below the centre; with no text it is
            // centred on cy.
            int top = hasText ? (int) (cy + textPaint.getTextSize() / 2f) : (int) (cy - size / 2f);
            icon.setBounds((int) (cx - size / 2f), top, (int) (cx + size / 2f), top + size);
            icon.draw(canvas);
        }
    }

    private boolean isInside(float x, float y) {
        RectF bounds = new RectF();
        hexagon.computeBounds(bounds, true);
        Region region = new Region();
        // Builds a Region from the path on every call, clipped to the path's bounds. Coordinates
        // are cut to ints, so the test works to whole pixels.
        region.setPath(hexagon, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hexagonClickListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the hexagon returns false, so the view receives no further events
                // from that gesture.
                pressedInside = isInside(event.getX(), event.getY());
                return pressedInside;
            case MotionEvent.ACTION_UP:
                // Clicks only when both the down and the up fall inside the hexagon; move
                // positions are not checked in between.
                if (pressedInside && isInside(event.getX(), event.getY())) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    hexagonClickListener.onClick(this);
                }
                pressedInside = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedInside = false;
                return true;
            default:
                return pressedInside;
        }
    }
}
