/*
 * Shows a status label and an hours-minutes-seconds countdown to a deadline, measured against
 * ServerClock time. startCountDown disables the view, then either runs a lazily created
 * CountDownTimer with a 1000 ms step or, for a past deadline, shows zeros and drops the timer. The
 * overridden setEnabled refuses to enable the view while that timer reports it is counting. The
 * timer's finish callback re-enables the view unless the registered listener objects.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiStatus;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;
import com.belvinia.mifengapp.mifeng.services2.ServerClock;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownTimerView;

/**
 * "必比"倒计时View
 */

public class BibiCountDownTimer extends LinearLayout {

    /**
     * Row holding the three time fields; it is hidden when the status is OVER.
     */
    private LinearLayout timeLayout;
    private TextView statusView, hourView, minuteView, secondView;
    private CountDownTimer timer;

    public BibiCountDownTimer(Context context) {
        super(context);
        initViews();
    }

    public BibiCountDownTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BibiCountDownTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_bibi_text_time, this);
        statusView = (TextView) findViewById(R.id.status);
        hourView = (TextView) findViewById(R.id.tvHour);
        minuteView = (TextView) findViewById(R.id.tvMinute);
        secondView = (TextView) findViewById(R.id.tvSecond);
        timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
    }

    /**
     * A null status, or one that is neither OVER nor PROCESSING, leaves the label and row as they
     * were.
     */
    public void setStatus(BibiStatus status) {
        if (status != null) {
            if (status == BibiStatus.OVER) {
                statusView.setText("已结束");
                timeLayout.setVisibility(GONE);
            } else if (status == BibiStatus.PROCESSING) {
                statusView.setText("还剩");
                timeLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void startCountDown(long deadline) {
        // The view is disabled first so it cannot be clicked during the countdown; disabling
        // always reaches the superclass.
        setEnabled(false);
        long leftTime = deadline - ServerClock.getInstance().currentTime();
        if (leftTime >= 0) {
            // The timer is built once and reused by later calls; only cancelCountDown clears it.
            if (timer == null) {
                timer = new CountDownTimer() {

                    @Override
                    protected void onTick(long futureTime) {
                        // Splits the remaining milliseconds: 3,725,000 gives 1 hour, (3,725,000 -
                        // 3,600,000) / 60000 = 2 minutes and (125,000 - 120,000) / 1000 = 5
                        // seconds, shown as 01:02:05.
                        long hour_left = futureTime / 3600000;
                        long min_left = (futureTime - hour_left * 3600000) / 60000;
                        long second_left = (futureTime - hour_left * 3600000 - min_left * 60000) / 1000;
                        hourView.setText(formatTime(hour_left));
                        minuteView.setText(formatTime(min_left));
                        secondView.setText(formatTime(second_left));
                    }

                    @Override
                    protected void onFinish() {
                        // The listener is read when the countdown ends, so one set after the start
                        // still applies; the call goes through the setEnabled override below.
                        BibiCountDownTimer.this.setEnabled(countDownListener == null || countDownListener.canEnable());
                        hourView.setText(formatTime(0));
                        minuteView.setText(formatTime(0));
                        secondView.setText(formatTime(0));
                        timer.cancel();
                    }
                };
            }
            timer.start(leftTime, 1000);
        } else {
            // A deadline already past shows 00:00:00 and discards the timer, and the view stays
            // disabled from the step above.
            hourView.setText(formatTime(0));
            minuteView.setText(formatTime(0));
            secondView.setText(formatTime(0));
            cancelCountDown();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling is passed on only when there is no timer or it is not counting down; disabling
        // is never blocked.
        if (enabled) {
            if (!(timer != null && timer.countingDown())) {
                super.setEnabled(enabled);
            }
        } else {
            super.setEnabled(enabled);
        }
    }

    private CountDownTimerView.CountDownListener countDownListener;

    public void setOnCountDownListener(CountDownTimerView.CountDownListener countDownListener) {

        this.countDownListener = countDownListener;

    }


    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private String formatTime(long time) {
        // Pads single-digit values to two digits: 5 becomes "05", while 12 stays "12".
        if (time < 10) {
            return "0" + time;
        }
        return "" + time;
    }

}
