/*
 * A FrameLayout that draws its children and then cuts each corner to a quarter circle whose radius
 * comes from layout attributes. dispatchDraw renders the children into an offscreen layer and
 * paints a filled corner shape for each nonzero radius with a DST_OUT paint, which clears layer
 * pixels under that shape. It then restores, so the rounded layer is composited onto the canvas.
 * Corners with a radius of zero stay square.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.cardinfo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 四个圆角的layout
 */
public class RoundAngleFrameLayout extends FrameLayout {
    private float radiusTopLeft;// 左上角半径
    private float radiusTopRight;// 右上角半径
    private float radiusBottomLeft;// 左下角半径
    private float radiusBottomRight;// 右下角半径
    /**
     * Opaque fill with DST_OUT: wherever it draws, the layer's existing pixels are removed by the
     * paint's alpha, which is full here.
     */
    private Paint cornerPaint; // 擦除圆角的画笔
    private Paint layerPaint; // 图层画笔

    public float getPivotY() {
        return super.getPivotY();
    }

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes all radii stay 0 and no corner is cut.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundAngleFrameLayout);
            // 统一半径，默认为0，各角未设置时使用该值
            float defaultRadius = typedArray.getDimension(0, 0);
            // Each corner falls back to the shared radius at index 0. With only the shared value
            // set to 8dp, all four corners become 8dp.
            radiusTopLeft = typedArray.getDimension(1, defaultRadius);
            radiusTopRight = typedArray.getDimension(2, defaultRadius);
            radiusBottomLeft = typedArray.getDimension(3, defaultRadius);
            radiusBottomRight = typedArray.getDimension(4, defaultRadius);
            typedArray.recycle();
        }

        // 设置画笔
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int saveFlags = Canvas.ALL_SAVE_FLAG;
        // The offscreen layer confines the DST_OUT erasing to this view's own drawing. Drawn
        // straight onto the canvas, it would also clear whatever was drawn beneath this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(),
                canvas.getHeight()), layerPaint, saveFlags);
        super.dispatchDraw(canvas);
        // Corners are cut after the children draw so the cut applies to their pixels; restore then
        // merges the layer back.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    // 画左上角
    private void drawTopLeftCorner(Canvas canvas) {
        if (radiusTopLeft > 0) {
            Path path = new Path();
            // Outline: from the point r below the corner, up to the corner, right to r, then an
            // arc from the top of the 2r circle counterclockwise to its left side, back to the
            // start. With r = 10 this fills the 10x10 square minus the quarter circle.
            path.moveTo(0, radiusTopLeft);
            path.lineTo(0, 0);
            path.lineTo(radiusTopLeft, 0);
            path.arcTo(new RectF(0, 0, radiusTopLeft * 2, radiusTopLeft * 2),
                    -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    // 画右上角
    private void drawTopRightCorner(Canvas canvas) {
        if (radiusTopRight > 0) {
            int width = getWidth();
            Path path = new Path();
            // Same shape mirrored: the arc starts at the right of the circle and sweeps -90
            // degrees to its top, ending where the path began.
            path.moveTo(width - radiusTopRight, 0);
            path.lineTo(width, 0);
            path.lineTo(width, radiusTopRight);
            path.arcTo(new RectF(width - radiusTopRight * 2, 0, width,
                    radiusTopRight * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    // 画左下角
    private void drawBottomLeftCorner(Canvas canvas) {
        if (radiusBottomLeft > 0) {
            int height = getHeight();
            Path path = new Path();
            // The arc starts at the circle's bottom point (r, height) and sweeps 90 degrees
            // clockwise to its left point (0, height - r).
            path.moveTo(0, height - radiusBottomLeft);
            path.lineTo(0, height);
            path.lineTo(radiusBottomLeft, height);
            path.arcTo(new RectF(0, height - radiusBottomLeft * 2,
                    radiusBottomLeft * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    // 画右下角
    private void drawBottomRightCorner(Canvas canvas) {
        if (radiusBottomRight > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            // The arc goes from the circle's right point (width, height - r) clockwise to its
            // bottom point (width - r, height).
            path.moveTo(width - radiusBottomRight, height);
            path.lineTo(width, height);
            path.lineTo(width, height - radiusBottomRight);
            path.arcTo(new RectF(width - radiusBottomRight * 2, height
                    - radiusBottomRight * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }
}
