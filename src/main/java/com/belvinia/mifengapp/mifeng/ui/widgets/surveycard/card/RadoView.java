/*
 * Draws a radar chart: two concentric rings with count spokes and an icon-and-text label at the
 * end of each spoke, then one filled polygon for each data series added through addSeries. Series
 * values are fractions of the outer radius, looked up by each RadarItem's toString. pointX and
 * pointY turn a clockwise angle from the top into coordinates inside a square box whose center is
 * (radius, radius), and every point is placed through them. onDraw derives all sizes from the
 * measured width and shifts the canvas so that box sits on the view center. startAnimation drives
 * the shared progress field from 0.1 to 1 so the polygons grow outward; before it runs, progress
 * is 0 and every polygon collapses to the center.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.SurveyCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RadoView extends View implements SurveyCard {
    /**
     * Number of spokes drawGrid draws; drawGrid reads items.get(i) for each one, so items must
     * hold at least count entries.
     */
    private int count = 12;
    private Paint gridPaint;
    private Paint textPaint;
    private Paint redPaint;
    private Paint bluePaint;
    /**
     * Evaluated when the view is built (360 / 12 = 30 degrees between spokes) and again in
     * setCount.
     */
    double angleStep = 360 / count;
    private int textSize = 32;
    /**
     * Starting values only: onDraw replaces radius, labelRadius, radii and textSize from the
     * measured width before anything is drawn.
     */
    private int radius = 180;
    private int labelRadius = radius + 70;
    /**
     * Inner ring at two thirds of the outer; the division runs first in integers, so 180 / 3 * 2 =
     * 120.
     */
    private int[] radii = new int[]{radius / 3 * 2, radius};
    private ArrayList<RadarItem> items = new ArrayList<>();
    /**
     * Created together in addSeries and keyed by the same series names; onDraw draws nothing while
     * seriesMap is null or empty.
     */
    private HashMap<String, DataSeries> seriesMap;
    /**
     * Scratch coordinates overwritten for every vertex by drawGrid and drawSeries; they carry
     * nothing from one draw to the next.
     */
    private double pointX;
    private double pointY;
    /**
     * Scale from 0 to 1 applied to polygon vertices only; the grid is always drawn at full size.
     */
    private float progress;
    private float centerX;
    private float centerY;
    private HashMap<String, Paint> paintMap;

    public RadoView(Context context) {
        super(context);
        initPaints();
    }

    public RadoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RadoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Besides the paints, loads the default item list, which fixes the spoke labels, the icons and
     * the order of polygon vertices.
     */
    public void initPaints() {
        gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.parseColor("#FA5B5C"));
        redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        redPaint.setAlpha(190);

        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(Color.parseColor("#365184"));
        bluePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        items = RadarItem.defaultItems();
    }

    /**
     * Adding an existing name replaces its series and its paint in both maps.
     */
    public void addSeries(String name, HashMap<String, Double> values, int color) {
        if (seriesMap == null) {
            seriesMap = new HashMap<>();
            paintMap = new HashMap<>();
        }
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            entry.setValue(entry.getValue());
        }
        seriesMap.put(name, new DataSeries(color, values));
        // The paint's depth is the number of paints already stored, so only the first stored
        // series gets the translucent paint.
        paintMap.put(name, createPaint(paintMap.size(), color));
    }

    /**
     * Depth 0 gets alpha 150 of 255 so series drawn over it stay visible through it; other depths
     * keep the alpha carried in color.
     */
    private Paint createPaint(int deep, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (deep == 0)
            paint.setAlpha(150);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seriesMap == null || seriesMap.size() == 0) {
            return;
        }
        // Example with a measured width of 720: radius 180, rings 120 and 180, labelRadius 180 +
        // 36 + 10 = 226, text size 22.
        radius = getMeasuredWidth() / 4;
        radii = new int[]{radius / 3 * 2, radius};
        labelRadius = radius + radius / 5 + 10;
        textSize = radius / 8;

        textPaint.setTextSize(textSize);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        canvas.save();
        // After this shift the local point (radius, radius) is the view center, which is the
        // origin pointX and pointY build on.
        canvas.translate(centerX - radius, centerY - radius);
        for (int i = 0; i < radii.length; i++) {
            canvas.drawCircle(radius, radius, radii[i], gridPaint);
            drawGrid(canvas, angleStep, radii[i]);
        }

        // HashMap iteration order decides which polygon is painted on top, not the order in which
        // series were added.
        for (Map.Entry<String, DataSeries> entry : seriesMap.entrySet()) {
            String name = entry.getKey();
            drawSeries(canvas, entry.getValue().getValues(), paintMap.get(name));
        }
        canvas.restore();
    }

    /**
     * Vertex i sits at angle angleStep * i with length value * radius, cut to an int; with radius
     * 180 a value of 0.5 gives 90. Each item's toString must be a key in valueMap, because the
     * Double is unboxed.
     */
    private void drawSeries(Canvas canvas, HashMap<String, Double> valueMap, Paint paint) {

        Path path = new Path();
        path.reset();
        int index = 0;
        for (RadarItem item : items) {
            int value;
            Double v = valueMap.get(item.toString());
            value = (int) (v * radius);
            // A zero value is lifted to 25 pixels so the polygon keeps a visible shape on that
            // spoke.
            if (value == 0) {
                value = 25;
            }
            pointX = pointX(angleStep * index, value, progress);
            pointY = pointY(angleStep * index, value, progress);
            if (index == 0) {
                path.moveTo((float) pointX, (float) pointY);
            } else {
                path.lineTo((float) pointX, (float) pointY);
            }
            index += 1;
        }
        // The path is never closed; the fill closes the contour when it paints the area.
        canvas.drawPath(path, paint);
    }

    /**
     * The radius parameter is the ring being drawn and hides the field; this.radius is still the
     * center coordinate of the translated box.
     */
    private void drawGrid(Canvas canvas, double angle, double radius) {
        for (int i = 0; i < this.count; i++) {
            Paint fillPaint = new Paint();
            fillPaint.setColor(Color.BLACK);
            fillPaint.setStyle(Paint.Style.FILL);
            pointX = pointX(i * angle, radius, 1);
            pointY = pointY(i * angle, radius, 1);
            canvas.drawPoint((float) pointX, (float) pointY, fillPaint);
            canvas.drawLine(this.radius, this.radius, (float) pointX, (float) pointY, gridPaint);
            // Labels and icons are drawn only on the outer ring, whose radius equals the field.
            if (radius == this.radius) {
                // px is shifted left by half the text size and added back in drawText, so the
                // centered text sits on the label point while the icon's left edge lies half a
                // text size to its left and its top half the icon's height below the baseline.
                float px = (float) pointX(angle * i, labelRadius, 1) - textSize / 2;
                float py = (float) pointY(angle * i, labelRadius, 1);
                canvas.drawText(items.get(i).getLabel(), textSize / 2 + px, py, textPaint);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), items.get(i).getIconRes());
                canvas.drawBitmap(bitmap, px, py + bitmap.getHeight() / 2, textPaint);
            }
        }
    }

    /**
     * Returns the angle between a clockwise-from-top spoke and the horizontal axis, from 0 to 90;
     * for example 30 gives 60 and 200 gives 70. Angles outside 0 to 360 come back unchanged.
     */
    private double normalizeAngle(double angle) {
        if (angle >= 0 && angle <= 90) {
            return 90 - angle;
        }
        else if (angle > 90 && angle <= 180) {
            return angle - 90;
        }
        else if (angle > 180 && angle <= 270) {
            return 270 - angle;
        }
        else if (angle > 270 && angle <= 360){
            return angle - 270;
        }
        return angle;
    }

    /**
     * Quadrants run clockwise from the top: 1 upper right, 2 lower right, 3 lower left, 4 upper
     * left. Each boundary angle belongs to the lower-numbered quadrant, and anything outside 0 to
     * 360 gives 0.
     */
    private int quadrantOf(double angle) {
        if (angle >= 0 && angle <= 90) {
            return 1;
        }
        else if (angle > 90 && angle <= 180) {
            return 2;
        }
        else if (angle > 180 && angle <= 270) {
            return 3;
        }
        else if (angle > 270 && angle <= 360){
            return 4;
        }
        return 0;
    }

    /**
     * Example: angle 30, value 120, progress 1 gives r = 60 and x = cos 60° × 120 = 60, so the
     * result is radius + 60, right of center. Quadrant 0 leaves the result at 0.
     */
    private double pointX(double angle, double value, float progress) {
        double r = normalizeAngle(angle);
        double result = 0;
        double x = Math.cos(r / 180 * Math.PI) * (progress * value);
        switch (quadrantOf(angle)) {
            case 1:
            case 2:
                result = radius + x;
                break;
            case 3:
            case 4:
                result = radius - x;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Screen y grows downward, so quadrants 1 and 4 subtract to land above center; angle 30 with
     * value 120 gives radius - 103.9.
     */
    private double pointY(double angle, double value, float progress) {
        double y = progress * value * Math.sin(normalizeAngle(angle) / 180 * Math.PI);
        double result = 0;

        switch (quadrantOf(angle)) {
            case 1:
            case 4:
                result = radius - y;
                break;
            case 2:
            case 3:
                result = radius + y;
                break;
            default:
                break;
        }
        return result;
    }

    public int getCount() {
        return count;
    }

    /**
     * Uses floating division, so a count of 5 gives 72.0 degrees between spokes.
     */
    public void setCount(int count) {
        this.count = count;
        angleStep = 360.0 / count;
    }

    /**
     * Animates progress from 0.1 to 1 over 800 ms, speeding up; each frame posts a redraw that
     * rescales the polygons.
     */
    @Override
    public void startAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1F, 1F);
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        valueAnimator.start();
    }

    @Override
    public View getView() {
        return this;
    }

    public int getType() {
        return 0;
    }


    /**
     * Holds a series' color and its values, keyed by item name; drawSeries reads only the values,
     * because the color is already in the paint built by addSeries.
     */
    class DataSeries {
        /**
         * 颜色
         */
        public int color;

        public DataSeries(int color, HashMap<String, Double> values) {
            this.color = color;
            this.values = values;
        }

        /**
         * Key: 数据名称，Value: 数据
         */
        public HashMap<String, Double> values;

        public HashMap<String, Double> getValues() {
            return values;
        }


    }

}
