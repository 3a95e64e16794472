/*
 * A custom view that draws a background picture fitted to the available space and lets the user
 * paint onto a transparent overlay with a bitmap-textured brush, or erase from it. onMeasure loads
 * the picture, computes a fit scale, sizes the view to twice the fitted size and allocates the
 * overlay bitmaps and their canvas, so it must run before onDraw. Touch events build a smoothed
 * Path. Each frame draws the picture, draws the in-progress path into the overlay, then draws the
 * overlay on screen. Lifting the finger commits the path to the overlay. setBrushResource,
 * setPaintSize and setClean all change the one shared Paint.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class MyView7 extends View {

    private Context context;

    /**
     * One brush serves both drawing and erasing. Its shader supplies the texture, and its transfer
     * mode decides whether strokes paint or clear.
     */
    private Paint paint;
    private Path path;

    /**
     * The last accepted touch point, used as the curve control point for the next segment.
     */
    private float lastX;
    private float lastY;

    //原始图片
    private Bitmap sourceBitmap;
    //缩放后临时图片
    private Bitmap tempBitmap;
    //临时画布
    private Bitmap bufferBitmap;

    //合成后图片
    private Bitmap paintBitmap;

    /**
     * The canvas over paintBitmap, the overlay that strokes are written into. It is recreated on
     * every measure pass.
     */
    private Canvas canvas;

    public int bitmapWidth, bitmapHeight;
    public int viewWidth, viewHeight;


    /**
     * An extra zoom factor, multiplied into the on-screen scale of the picture. Nothing shown
     * changes it from 1.
     */
    private float zoom = 1.0F;
    //原始→缩放
    private float scale;
    /**
     * The picture's size after scaling by scale, and the centering margins left over in the
     * original available size.
     */
    private int scaledWidth, scaledHeight;
    private float offsetX, offsetY;

    public MyView7(Context context) {
        super(context);
        init(context);
    }

    public MyView7(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MyView7(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;

        paint = new Paint();
        // The brush starts with the masc1 texture and a width of 20. REPEAT tiling repeats the
        // texture along strokes that are longer than the texture image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.masc1);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20);

        // SRC mode makes stroke pixels replace what lies under them in the overlay instead of
        // blending onto it.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(xfermode);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing at twice the fit scale matches onMeasure, which doubles the measured size. For
        // example, a 1000x500 picture fitted to 400x200 has scale 0.4, so it is drawn at 0.8, or
        // 800x400, filling the 800x400 view.
        float destScale = scale * zoom * 2;
        canvas.save();
        canvas.scale(destScale, destScale);
        // The centering offsets are in picture coordinates before scaling. They are 0 whenever the
        // picture is larger than the fitted size, as in the example above (400 - 1000 < 0).
        float drawX = (viewWidth - sourceBitmap.getWidth()) > 0 ? (viewWidth - sourceBitmap.getWidth()) / 2 : 0;
        float drawY = (viewHeight - sourceBitmap.getHeight()) > 0 ? (viewHeight - sourceBitmap.getHeight()) / 2 : 0;
        canvas.drawBitmap(sourceBitmap, drawX, drawY, null);
        canvas.restore();

        // bufferBitmap is stretched over the whole overlay, then the current path is drawn into
        // it. An unfinished stroke is therefore written into the overlay on every frame, and in
        // CLEAR mode it erases as the finger moves.
        this.canvas.drawBitmap(bufferBitmap, new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight()), new Rect(0, 0, viewWidth, viewHeight), null);
        this.canvas.drawPath(path, paint);
        // The overlay is drawn at the top-left corner at its own size, with no scaling.
        canvas.drawBitmap(paintBitmap, 0, 0, null);
    }

    /**
     * Builds a new bitmap the size of the changtu picture, holding the picture and the current
     * path. Strokes already committed to the overlay are not in it.
     */
    public Bitmap getBitmap(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.changtu);
        Bitmap emptyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(emptyBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
        canvas.drawBitmap(emptyBitmap, 0, 0, null);
        return emptyBitmap;
    }

    /**
     * Each touch-down starts a fresh path, so path holds at most one stroke at a time.
     */
    private void startPath(float x, float y){
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Moves under 4 pixels on both axes are ignored. Each accepted move adds a quadratic curve
     * through the previous point to the midpoint. Example: with the last point at (10,10), a touch
     * at (16,12) gives dx 6, which passes, so the curve ends at (13,11) and (16,12) becomes the
     * new last point.
     */
    private void extendPath(float x, float y){
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if(dx >= 4 || dy >= 4){
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Ends the stroke at the last accepted point, writes it into the overlay and empties the path.
     * After this, committed strokes exist only in paintBitmap.
     */
    private void endPath(){
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startPath(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                endPath();
                invalidate();
                break;
        }

        // Returning true claims the gesture, so the view keeps receiving its move and up events.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw available size from the measure specs. It is overwritten below by the fitted
        // size.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        //获取原始图片
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.changtu);

        //计算缩放比例
        computeScale();

        // From here on, viewWidth and viewHeight hold the fitted picture size, which is half the
        // view's measured size. The overlay and helper bitmaps are allocated anew at this size on
        // each measure pass, which replaces the earlier overlay and its strokes.
        viewWidth = scaledWidth;
        viewHeight = scaledHeight;

        setMeasuredDimension(viewWidth * 2, viewHeight * 2);
        paintBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(paintBitmap);
        tempBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Fits the picture inside the available size, keeping its aspect ratio and following the axis
     * with the larger ratio. Example: 1000x500 in 400x400 gives wScale 2.5 and hScale 1.25, so
     * scale is 0.4, the fitted size is 400x200 and the offsets are 0 and 100.
     */
    private void computeScale(){
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        // onMeasure replaces this picture-sized overlay right after this method returns.
        paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        float wScale = bitmapWidth * 1.0F / viewWidth;
        float hScale = bitmapHeight * 1.0F / viewHeight;

        if(wScale > hScale){
            scale = 1 / wScale;
            scaledWidth = viewWidth;
            scaledHeight = (int)(bitmapHeight * scale);
        }else {
            scale = 1 / hScale;
            scaledWidth = (int)(bitmapWidth * scale);
            scaledHeight = viewHeight;
        }

        offsetX = (viewWidth - scaledWidth) / 2.0F;
        offsetY = (viewHeight - scaledHeight) / 2.0F;
    }

    /**
     * CLEAR mode makes strokes set overlay pixels to transparent. The shader is kept, so
     * setBrushResource is needed to paint again.
     */
    public void setClean(){
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(porterDuffXfermode);
        invalidate();
    }

    /**
     * No redraw is requested. The new width shows the next time the path is drawn.
     */
    public void setPaintSize(int size){
        paint.setStrokeWidth(size);
    }

    /**
     * Decodes the texture on each call and restores SRC mode, which also ends erasing.
     */
    public void setBrushResource(int resid){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bitmapShader);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(porterDuffXfermode);
        invalidate();
    }

    /**
     * No redraw is requested. The next measure pass reloads the picture from resources and
     * replaces this bitmap.
     */
    public void setBitmap(Bitmap bitmap){
        this.sourceBitmap = bitmap;
    }
}
