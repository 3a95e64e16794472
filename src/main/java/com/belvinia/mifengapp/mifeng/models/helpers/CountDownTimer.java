package com.belvinia.mifengapp.mifeng.models.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A restartable countdown on the main thread: start(total, interval) calls onTick with the time
 * left every interval and onFinish once the time is up. countingDown() is already false when
 * onFinish runs. start on a running timer restarts it; cancel stops it without onFinish.
 */
public abstract class CountDownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private long countdownInterval;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                counting = false;
                onFinish();
                return;
            }
            onTick(millisLeft);
            handler.postDelayed(this, Math.min(countdownInterval, millisLeft));
        }
    };

    public synchronized void start(long millisInFuture, long countDownInterval) {
        handler.removeCallbacks(tick);
        this.countdownInterval = countDownInterval;
        this.stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        counting = true;
        handler.post(tick);
    }

    public synchronized void cancel() {
        counting = false;
        handler.removeCallbacks(tick);
    }

    public boolean countingDown() {
        return counting;
    }

    protected abstract void onTick(long millisUntilFinished);

    protected abstract void onFinish();
}
