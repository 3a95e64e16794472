/*
 * RelativeLayout that draws expanding ripple rings around its R.id.icon child. onLayout works out
 * the ring centre and the start and end radii from the icon's screen position. While running,
 * onDraw spawns a new WaveCircle whenever the newest one has faded to alpha 75 or less, draws and
 * advances every live ring, then invalidates itself to get the next frame. start and stop toggle
 * this loop, and stop also clears all rings.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;

public class WaveRelativeLayout extends RelativeLayout {
    private ImageView iconView;

    private ArrayList<WaveCircle> waves;
    private WaveCircle currentWave;
    /**
     * The Paint is static so the nested static WaveCircle can reach it. Every constructor
     * overwrites it, so all instances share one Paint, and each ring sets its own alpha and stroke
     * width before drawing.
     */
    private static Paint paint;

    /**
     * A value of -1 means no ring has been spawned since construction or the last stop.
     */
    private long lastWaveTime = -1;
    // 内圆半径
    private float innerRadius;
    // 外圆半径
    private float outerRadius;
    // 中心点X坐标
    private float centerX;
    // 中心点Y坐标
    private float centerY;
    // 内外圆之间的偏移量
    private int offset;
    // 波纹线宽每帧的减少量
    private float speed = 0;

    private DisplayMetrics metrics;
    private boolean running;

    public WaveRelativeLayout(Context context) {
        this(context, null);
    }

    public WaveRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public WaveRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x96ffffff);

        waves = new ArrayList<WaveCircle>();

        metrics = context.getResources().getDisplayMetrics();
        offset = AppUtils.dipToPxWithMetrics(metrics, 5f); // 波纹最宽的宽度

        // The animation runs from construction, but the radii stay zero until the first layout.
        start();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (iconView == null) {
            iconView = (ImageView) findViewById(R.id.icon);
            if (iconView == null) {
                // 找不到图标时无法确定波纹中心，停止动画
                stop();
                return;
            }
        }

        // w is half the icon's height and is used as the icon's radius.
        float w = iconView.getHeight() / 2f;

        innerRadius = w - offset;
        outerRadius = getWidth() / 2f;

        // speed spreads the stroke over the ring's travel. For example, offset 10, inner 30 and
        // outer 130 give 0.1 px per frame; with the radius growing 1 px per frame, the stroke
        // reaches 0 at the outer radius.
        speed = offset / (outerRadius - innerRadius);

        Point p = AppUtils.getScreenLocation(iconView);
        Point origin = AppUtils.getScreenLocation(this);

        // The centre is the icon's top-left corner relative to this layout, plus w on both axes.
        centerX = p.x - origin.x + w;
        centerY = p.y - origin.y + w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running) {
            canvas.save();

            //如果是第一个
            if (lastWaveTime == -1) {
                lastWaveTime = SystemClock.uptimeMillis();
                currentWave = addWave();
            }

            // Alpha starts at 0xbe (190) and drops 3 per draw, so the next ring spawns after 39
            // draws of the current one: 190-3*38=76 is still above 75, and 190-3*39=73 is not.
            if (currentWave != null && currentWave.alpha <= 75) { // 上一个波纹已经走了一段了，再加个新波纹
                currentWave = addWave();
                lastWaveTime = SystemClock.uptimeMillis();
            }

            drawWaves(canvas);

            canvas.restore();
        }

        // The rings are drawn before super.onDraw, and the children are drawn after onDraw, so the
        // rings sit beneath the icon.
        super.onDraw(canvas);

        if (running) {
            // Invalidating from onDraw schedules the next frame, so the ripple speed follows the
            // frame rate.
            invalidate();
        }
    }

    private void drawWaves(Canvas canvas) {
        synchronized (waves) {
            // The list is walked backwards so that removing by index does not skip the next ring.
            // A ring dies once its radius passes outerRadius or its alpha goes negative; alpha
            // alone ends it after 64 draws, since 190-3*64=-2.
            for (int i = waves.size() - 1; i >= 0; i--) {
                WaveCircle waveCircle = waves.get(i);
                if (waveCircle.radius > outerRadius || waveCircle.alpha < 0) {
                    waves.remove(i);
                } else {
                    waveCircle.draw(canvas);
                }
            }
        }
    }

    private WaveCircle addWave() {
        synchronized (waves) {
            WaveCircle wave = new WaveCircle(innerRadius, offset, speed, centerX, centerY);
            waves.add(wave);
            return wave;
        }
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        // Resetting lastWaveTime makes the next start spawn a fresh first ring.
        lastWaveTime = -1;
        synchronized (waves) {
            waves.clear();
        }
        invalidate();
    }

    private static class WaveCircle {
        public WaveCircle(float innerRadius, float lineWidth, float speed, float centerX, float centerY) {
            radius = innerRadius;
            strokeWidth = lineWidth;
            strokeDecrement = speed;
            this.centerX = centerX;
            this.centerY = centerY;
        }

        private float radius;
        private float strokeWidth;
        private float strokeDecrement;
        private float centerX;
        private float centerY;
        private int alpha = 0xbe;

        /**
         * Draws with the current values and then advances them: alpha falls by 3, the radius grows
         * by 1 and the stroke shrinks by strokeDecrement each frame.
         */
        public void draw(Canvas canvas) {
            paint.setAlpha(alpha);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(centerX, centerY, radius, paint);

            alpha -= 3;
            radius += 1;
            strokeWidth -= strokeDecrement;
        }
    }

}
