/*
 * Draws a white 1 dp outline over whatever bounds it is given: a rectangle along the edges and a
 * circle centred in them. As a Drawable it relies on its owner calling setBounds before draw.
 * Alpha and the colour filter go straight to its single stroke paint, and it always reports itself
 * as translucent.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Overlay drawn on the crop frame: the frame's border and, inside it, the circle a round avatar
 * is cut to.
 */
public class ChatHeaderView extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatHeaderView(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(AppUtils.dipToPxWithMetrics(context.getResources().getDisplayMetrics(), 1.0F));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, paint);
        // The radius is half the shorter side, so for 300 by 200 bounds the circle has radius 100
        // and touches only the top and bottom edges.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
