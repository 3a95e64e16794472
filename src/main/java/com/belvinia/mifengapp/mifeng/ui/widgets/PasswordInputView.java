/*
 * Draws one circle per password digit: the first length of them are filled and the rest outlined,
 * dark grey normally and red after showError. Its owner drives it with input, delete and reset,
 * each of which clears the error state. showError shakes the row and, once the shake ends, calls
 * the listener's resetKeyboard.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Row of PasswordKeyboard.PASSWORD_LENGTH circles, filled for each digit typed. showError turns
 * them red and shakes the row; when the shake ends the listener is asked to reset the keyboard.
 */
public class PasswordInputView extends View {

    public interface OnPasswordInputListener {
        void resetKeyboard();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The number of filled circles, always kept between 0 and PASSWORD_LENGTH by input.
     */
    private int length;
    private boolean error;
    private OnPasswordInputListener listener;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 1.5F));
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }

    public int getLength() {
        return length;
    }

    /**
     * Shows length filled circles.
     */
    public void input(int length) {
        // Clamps to 0..PASSWORD_LENGTH, so delete on an empty row stays at 0 and extra input stays
        // at the full count.
        this.length = Math.max(0, Math.min(PasswordKeyboard.PASSWORD_LENGTH, length));
        error = false;
        invalidate();
    }

    public void delete() {
        // Goes through input, so deleting also clears the red error colour.
        input(length - 1);
    }

    public void reset() {
        input(0);
    }

    public void showError() {
        error = true;
        invalidate();
        TranslateAnimation shake = new TranslateAnimation(0, AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 8.0F), 0, 0);
        shake.setDuration(50);
        // The first run plus three reversed repeats gives four 50 ms swings, about 200 ms in all,
        // out to 8 dp and back twice.
        shake.setRepeatCount(3);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    // The row stays red until input, delete or reset is next called.
                    listener.resetKeyboard();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(shake);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 40 dp unless the parent's spec fixes or limits it; width takes the
        // size the parent offers.
        int height = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 40.0F);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = PasswordKeyboard.PASSWORD_LENGTH;
        // The radius is a quarter of the height and each gap is three radii. With height 40 and 4
        // circles: radius 10, gap 30, total 4 * 20 + 3 * 30 = 170. The first centre then sits at
        // (width - 170) / 2 + 10, which centres the row.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float total = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        paint.setColor(error ? Color.RED : Color.DKGRAY);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i < length ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
