/*
 * Keeps an array of points in this view's coordinates and draws a yellow dot with a 4 dp radius at
 * each one. setPoints replaces the array and redraws, and null shows no dots.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Drawn over the QR camera preview: a dot at each point where the reader found the code.
 */
public class PointsOverlayView extends View {

    private PointF[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointsOverlayView(Context context) {
        this(context, null);
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Dots are drawn after super.draw, so they lie above the view's own drawing. Points are
        // used as given, with no mapping between coordinate spaces.
        super.draw(canvas);
        if (points != null) {
            float radius = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 4.0F);
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
    }
}
