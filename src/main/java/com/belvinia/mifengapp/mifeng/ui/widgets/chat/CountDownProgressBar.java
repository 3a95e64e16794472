package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;

/**
 * Progress bar driven by a countdown timer. Each tick adds one second of progress, and the bar
 * turns red during the last 60 seconds of getMax().
 */
public class CountDownProgressBar extends ProgressBar {
    private CountDownCallback callback;
    private CountDownTimer countDownTimer = new CountDownTimer() {
        protected void onTick(long millisUntilFinished) {
            // Progress counts elapsed milliseconds at 1000 per tick, so getMax() has to be the
            // total duration in milliseconds.
            CountDownProgressBar.this.elapsed += 1000L;
            CountDownProgressBar.this.setProgress((int) CountDownProgressBar.this.elapsed);
            CountDownProgressBar.this.updateProgressDrawable();

            if (CountDownProgressBar.this.callback != null) {
                CountDownProgressBar.this.callback.onTick(millisUntilFinished);
            }
        }

        protected void onFinish() {
            if (CountDownProgressBar.this.callback != null) {
                CountDownProgressBar.this.callback.onCountDownFinish(CountDownProgressBar.this);
            }
        }
    };

    private Drawable greenDrawable;
    private Drawable redDrawable;
    private long elapsed;
    private boolean cancelOnFocusLoss;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    /**
     * Each drawable is loaded once and reused. Example: with max 300000, the bar turns red once
     * elapsed passes 240000, which is after the fourth tick-minute.
     */
    private void updateProgressDrawable() {
        try {
            Drawable drawable;
            // red during the last minute, green before
            if (this.elapsed > (long) (this.getMax() - 60000)) {
                if (null == this.redDrawable) {
                    this.redDrawable = this.getResources().getDrawable(R.drawable.progress_bar_state_red);
                }

                drawable = this.redDrawable;
            } else {
                if (null == this.greenDrawable) {
                    this.greenDrawable = this.getResources().getDrawable(R.drawable.progress_bar_state_green);
                }

                drawable = this.greenDrawable;
            }

            // only swap the drawable when it changes
            if (!drawable.equals(this.getTag())) {
                this.setProgressDrawable(drawable);
                this.setTag(drawable);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs the bar over totalMs, of which remainMs are left: the elapsed part is drawn at once and
     * each second's tick adds to it until the timer finishes.
     */
    public void startCountDown(long totalMs, long remainMs) {
        if (this.countDownTimer.countingDown()) {
            this.countDownTimer.cancel();
        }
        this.elapsed = totalMs - remainMs;
        this.setMax((int) totalMs);
        this.setProgress((int) this.elapsed);
        this.updateProgressDrawable();
        this.countDownTimer.start(remainMs, 1000);
    }

    public void setChatListOperationCallback(CountDownCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the timer when the view leaves the window, so no further ticks update a detached bar.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.countDownTimer.countingDown()) {
            this.countDownTimer.cancel();
        }

    }

    /**
     * Focus loss stops the countdown only when cancelOnFocusLoss is true. Regaining focus does not
     * restart it.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (this.cancelOnFocusLoss && !hasWindowFocus && this.countDownTimer.countingDown()) {
            this.countDownTimer.cancel();
        }

    }

    /**
     * Listener for countdown events. onFinish receives this bar as its view.
     */
    public interface CountDownCallback {
        void onItemClick(View view);

        void onClick(View view);

        boolean onItemLongClick(View view);

        void onCountDownFinish(View view);

        void onTick(long millisUntilFinished);
    }
}
