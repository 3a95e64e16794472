package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;

/**
 * Verification-code button. It is disabled while a countdown runs, shows the remaining seconds,
 * and is restored when the countdown finishes.
 */
public class CountDownTimerView extends Button {
    private CountDownTimer timer;
    private CountDownListener listener;

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerView(Context context) {
        super(context);
    }

    public void startCountDown(long millisInFuture) {
        setEnabled(false);
        // The timer is created once and restarted on later calls. cancelCountDown discards it, so
        // the next start builds a new one.
        if (timer == null) {
            timer = new CountDownTimer() {
                @Override
                protected void onTick(long millisUntilFinished) {
                    // Rounds up so the label never shows 0 while time remains. Example: 1500 ms
                    // left shows 2.
                    int delta = (int) Math.ceil((double) millisUntilFinished / 1000);
                    setText(getResources().getString(R.string.get_verification_code_again, delta));
                }

                @Override
                protected void onFinish() {
                    // With a listener set, the listener decides whether the button becomes
                    // enabled. Without one, the button is always re-enabled.
                    setEnabled((listener == null) ? true : listener.canEnable());
                    setText(R.string.get_verification_code);
                }
            };
        }
        timer.start(millisInFuture, 1000);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // stay disabled while the countdown is running
        if (enabled && timer != null && timer.countingDown()) {
            return;
        } else {
            // Disabling always goes through, and so does enabling when no countdown is running.
            super.setEnabled(enabled);
        }
    }

    public void setOnCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    // interface

    public interface CountDownListener {
        boolean canEnable();
    }
}
