/*
 * Displays a bitmap behind a fixed crop frame, lets the user drag it with one finger and
 * pinch-scale it with two, and copies the part under the frame into a new bitmap. setBitmap flags
 * a layout that onDraw runs once the view has a size. layoutImage fills the image rect cropRect
 * and the frame rect clipRect, which onTouchEvent then moves or scales and correctBounds snaps
 * back when the finger lifts. getCroppedImage maps clipRect back into bitmap pixels using
 * cropRect's current scale, so a layout must have run first.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;

public class CropImageView extends View {

    /**
     * Source image; onDraw draws nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * The crop frame in view coordinates, centred in the view with size floatRecWidth by
     * floatRecHeight; nothing moves it after layoutImage.
     */
    private Rect clipRect;
    /**
     * Where the bitmap is drawn in view coordinates; dragging offsets it and pinching resizes it
     * around its centre.
     */
    private Rect cropRect;
    private ChatHeaderView overlayDrawable;

    /**
     * Set by setBitmap so the next onDraw recomputes both rects, because getWidth and getHeight
     * are only known once the view has been laid out.
     */
    private boolean needsLayout;

    private int screenWidth;
    /**
     * Crop frame size in pixels, a square of the screen width by default. A new size only takes
     * effect at the next layoutImage, so call setFloatRecSize before setBitmap.
     */
    private int floatRecWidth;
    private int floatRecHeight;

    private int maskColor;
    private int clipColor;

    /**
     * Bitmap size, read in layoutImage; the pinch limits and getCroppedImage divide by these.
     */
    private float bitmapWidth;
    private float bitmapHeight;

    /**
     * Previous single-finger position, used to turn each ACTION_MOVE into an integer drag offset.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Two-finger positions from the last applied scale step; each pinch step is measured against
     * these.
     */
    private float pointer0X = 0;
    private float pointer0Y = 0;

    private float pointer1X = 0;
    private float pointer1Y = 0;

    /**
     * onTouchEvent goes from STATE_IDLE to STATE_TWO_POINTERS on the first event with two or more
     * pointers and to STATE_SCALING on the next one, so the first multi-touch event only records
     * the baseline.
     */
    private final int STATE_IDLE = 1;
    private final int STATE_TWO_POINTERS = 2;
    private final int STATE_SCALING = 3;

    private int touchState = STATE_IDLE;

    /**
     * Bitmap width over height, set in layoutImage; scaled heights are derived from widths through
     * it so the image keeps its proportions.
     */
    private float aspectRatio = 0;

    /**
     * Limits on drawn width over bitmap width; for a 1000 px wide bitmap the drawn width stays
     * between 300 and 5000 px.
     */
    private final float maxScale = 5.0f;
    private final float minScale = 0.3f;

    public CropImageView(Context context) {
        super(context);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    {
        clipRect = new Rect();
        cropRect = new Rect();
    }

    private void initView(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        maskColor = getResources().getColor(R.color.crop_image_mask_area);
        clipColor = getResources().getColor(R.color.crop_image_clip_area);
        overlayDrawable = new ChatHeaderView(context);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        floatRecWidth = screenWidth;
        floatRecHeight = screenWidth;
    }

    /**
     * Does not set needsLayout or invalidate; the new size is read by layoutImage, the pinch check
     * and getCroppedImage.
     */
    public void setFloatRecSize(int w, int h) {
        floatRecWidth = w;
        floatRecHeight = h;
    }

    /**
     * Layout is deferred to onDraw, so both rects keep their old values until the next draw.
     */
    public void setBitmap(Bitmap b) {
        bitmap = b;
        needsLayout = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pointer count, not the action, drives the state machine; any event with a single
        // pointer returns it to STATE_IDLE.
        if (event.getPointerCount() > 1) {
            if (touchState == STATE_IDLE) {
                touchState = STATE_TWO_POINTERS;

                pointer0X = event.getX(0);
                pointer0Y = event.getY(0);

                pointer1X = event.getX(1);
                pointer1Y = event.getY(1);
            } else if (touchState == STATE_TWO_POINTERS) {
                touchState = STATE_SCALING;
            }
        } else {
            // On leaving a pinch, lastX and lastY jump to the remaining finger so the next drag
            // starts from it rather than from where the first finger went down.
            if (touchState == STATE_TWO_POINTERS || touchState == STATE_SCALING) {
                pointer0X = 0;
                pointer0Y = 0;

                pointer1X = 0;
                pointer1Y = 0;

                lastX = event.getX();
                lastY = event.getY();
            }
            touchState = STATE_IDLE;
        }

        // getAction keeps the pointer index bits for secondary-pointer events, so those match no
        // case here; only plain down, move and up are handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_SCALING) {
                    float pointer0X = event.getX(0);
                    float pointer0Y = event.getY(0);

                    float pointer1X = event.getX(1);
                    float pointer1Y = event.getY(1);

                    // Uses the axis whose spread changed more since the baseline: x spread going
                    // from 200 to 250 with y unchanged gives scaleFactor 1.25, turning a 1080 px
                    // wide image into 1350 px.
                    float initialXDelta = Math.abs(this.pointer1X - this.pointer0X);
                    float initialYDelta = Math.abs(this.pointer1Y - this.pointer0Y);

                    float xDelta = Math.abs(pointer1X - pointer0X);
                    float yDelta = Math.abs(pointer1Y - pointer0Y);

                    boolean vertical = Math.abs(yDelta - initialYDelta) > Math.abs(xDelta - initialXDelta);

                    float scaleFactor = vertical ? yDelta / initialYDelta : xDelta / initialXDelta;

                    int centerX = cropRect.centerX();
                    int centerY = cropRect.centerY();
                    // Height comes from the new width and aspectRatio rather than being scaled on
                    // its own, so rounding cannot distort the image.
                    int scaledRectWidth = (int) (scaleFactor * cropRect.width());
                    int scaledRectHeight = (int) (scaledRectWidth / aspectRatio);
                    float scale = scaledRectWidth / bitmapWidth;

                    // Clamping replaces the width with the limit, e.g. 5.0 × 1000 = 5000 px for a
                    // 1000 px wide bitmap.
                    if (scale >= maxScale) {
                        scaledRectWidth = (int) (maxScale * bitmapWidth);
                        scaledRectHeight = (int) (scaledRectWidth / aspectRatio);
                    } else if (scale <= minScale) {
                        scaledRectWidth = (int) (minScale * bitmapWidth);
                        scaledRectHeight = (int) (scaledRectWidth / aspectRatio);
                    }

                    // The image may never become smaller than the crop frame
                    if (scaledRectWidth < floatRecWidth || scaledRectHeight < floatRecHeight) {
                        // Breaking here leaves the baseline pointers unchanged, so the next move
                        // is measured against them again.
                        break;
                    }

                    // The rect is rebuilt around its old centre, so scaling happens about the
                    // image centre, not about the fingers.
                    int cropRectLeft = centerX - scaledRectWidth / 2;
                    int cropRectTop = centerY - scaledRectHeight / 2;
                    int cropRectRight = scaledRectWidth / 2 + centerX;
                    int cropRectBottom = scaledRectHeight / 2 + centerY;

                    cropRect.set(cropRectLeft, cropRectTop, cropRectRight, cropRectBottom);
                    invalidate();

                    // The applied positions become the new baseline, so each step scales relative
                    // to the previous step, not to the first touch.
                    this.pointer0X = pointer0X;
                    this.pointer0Y = pointer0Y;

                    this.pointer1X = pointer1X;
                    this.pointer1Y = pointer1Y;
                } else if (touchState == STATE_IDLE) {
                    // Offsets are truncated to whole pixels and lastX, lastY advance even when the
                    // offset is zero, so motion under one pixel per event is dropped.
                    int deltaX = (int) (event.getX() - lastX);
                    int deltaY = (int) (event.getY() - lastY);

                    lastX = event.getX();
                    lastY = event.getY();

                    if (deltaX == 0 && deltaY == 0) {
                        break;
                    }

                    cropRect.offset(deltaX, deltaY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snapping back only on lift lets the image be dragged past the frame while the
                // finger is down.
                correctBounds();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (needsLayout) {
            layoutImage();
            needsLayout = false;
        }

        // The whole bitmap is stretched into cropRect, which may reach past the view's edges.
        canvas.drawBitmap(bitmap, null, cropRect, null);

        // Shades everything outside the frame with maskColor, then tints the inside with
        // clipColor; save and restore stop each clip from affecting the next step.
        canvas.save();
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        canvas.drawColor(maskColor);
        canvas.restore();

        canvas.save();
        canvas.clipRect(clipRect, Region.Op.INTERSECT);
        canvas.drawColor(clipColor);
        canvas.restore();

        overlayDrawable.draw(canvas);
    }

    /**
     * Sizes the image so its shorter side equals the screen width and centres it: a 2000 × 1000
     * bitmap on a 1080 px wide screen becomes 2160 × 1080, while a square bitmap takes the else
     * branch and becomes 1080 × 1080. The frame is centred the same way.
     */
    private void layoutImage() {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        aspectRatio = bitmapWidth / bitmapHeight;

        int cropRectWidth = 0;
        int cropRectHeight = 0;

        if (aspectRatio > 1) {
            cropRectHeight = screenWidth;
            cropRectWidth = (int) (cropRectHeight * aspectRatio);
        } else {
            cropRectWidth = screenWidth;
            cropRectHeight = (int) (cropRectWidth / aspectRatio);
        }

        final int cropRectLeft = (getWidth() - cropRectWidth) / 2;
        final int cropRectTop = (getHeight() - cropRectHeight) / 2;
        final int cropRectRight = cropRectWidth + cropRectLeft;
        final int cropRectBottom = cropRectHeight + cropRectTop;

        cropRect.set(cropRectLeft, cropRectTop, cropRectRight, cropRectBottom);

        final int clipRectLeft = (getWidth() - floatRecWidth) / 2;
        final int clipRectTop = (getHeight() - floatRecHeight) / 2;
        final int clipRectRight = floatRecWidth + clipRectLeft;
        final int clipRectBottom = floatRecHeight + clipRectTop;

        clipRect.set(clipRectLeft, clipRectTop, clipRectRight, clipRectBottom);
        overlayDrawable.setBounds(clipRect);
    }

    // Moves the image back so that it fully covers the crop frame
    private void correctBounds() {
        // Each axis is checked against both frame edges; when both checks on an axis fail, the
        // later one wins and places the image's right or bottom edge on the frame's.
        int left = cropRect.left;
        int top = cropRect.top;

        boolean needsCorrect = false;

        if (cropRect.left > clipRect.left) {
            left = clipRect.left;
            needsCorrect = true;
        }
        if (cropRect.right < clipRect.right) {
            // Puts the image's right edge on the frame's: with frame right 1080 and image width
            // 1200, left becomes -120.
            left = -(cropRect.width() - clipRect.right);
            needsCorrect = true;
        }
        if (cropRect.top > clipRect.top) {
            top = clipRect.top;
            needsCorrect = true;
        }
        if (cropRect.bottom < clipRect.bottom) {
            top = -(cropRect.height() - clipRect.bottom);
            needsCorrect = true;
        }

        // offsetTo keeps the size and only moves the rect, so the current scale is kept.
        if (needsCorrect) {
            cropRect.offsetTo(left, top);
            invalidate();
        }
    }

    public Bitmap getCroppedImage() {
        // sx and sy are drawn pixels per bitmap pixel; a 1000 px wide bitmap drawn 2000 px wide
        // gives sx 2.
        final float sx = cropRect.width() / bitmapWidth;
        final float sy = cropRect.height() / bitmapHeight;

        // Converts the frame's offset inside the image into bitmap pixels: frame left 0, image
        // left -400 and sx 2 give 200, and a 1080 px frame then spans 540 bitmap pixels.
        final int left = (int) Math.abs((clipRect.left - cropRect.left) / sx);
        final int top = (int) ((clipRect.top - cropRect.top) / sy);
        final int width = (int) (floatRecWidth / sx);
        final int height = (int) (floatRecHeight / sy);

        Rect rect = new Rect(left, top, left + width, top + height);
        Rect dst = new Rect(0, 0, width, height);

        // The output is the frame's size in bitmap pixels, so its resolution follows the bitmap,
        // not the screen.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(this.bitmap, rect, dst, null);
        // clipColor is painted over the copied pixels, like the tint shown inside the frame.
        canvas.drawColor(clipColor);

        return bitmap;
    }
}
