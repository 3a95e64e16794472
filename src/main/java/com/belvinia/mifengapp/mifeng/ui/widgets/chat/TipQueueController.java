/*
 * Shows transient tips one at a time in a single TextView, posting through the main-thread
 * handler. display queues a tip. When nothing is visible, the head of the queue becomes current,
 * slides in, stays five seconds, then slides out, and the end of the slide-out pulls the next
 * queued tip. A new tip arriving while one is visible cancels the current tip's timer and starts
 * its slide-out at once.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TipQueueController {
    private Handler handler = ThreadHelper.getMainHandler();

    /**
     * True only between the end of the slide-in and the end of the slide-out. It gates hideCurrent
     * and decides whether showCurrent animates in or only restarts the timer.
     */
    private boolean visible;

    /**
     * While set, showCurrent shows nothing.
     */
    private boolean paused;

    private TextView textView;

    private Context context;
    private TipItem currentItem;
    /**
     * Pending tips in arrival order. Duplicates are judged by identity, since TipItem does not
     * override equals.
     */
    private List<TipItem> queue = new ArrayList<TipItem>();
    private Runnable hideRunnable;

    public TipQueueController(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * Null is ignored, and passing the current tip again refreshes it in place. Trace: with
     * nothing visible and an empty queue, display(a) queues a; showNext makes a current and calls
     * display(a) again, which now takes the showCurrent branch.
     */
    public void display(TipItem tipItem) {
        if (tipItem == null) {
            return;
        }
        if (currentItem != tipItem) {
            enqueue(tipItem);
            if (!visible) {
                showNext();
            } else {
                // Cancels the pending auto-hide so the slide-out starts now instead of running
                // again when the timer fires.
                handler.removeCallbacks(getHideRunnable());
                hideCurrent();
            }
        } else {
            showCurrent();
        }
    }

    public void showCurrent() {
        if (paused) return;
        if (currentItem == null) {
            return;
        }

        // An icon id of 0 clears the left drawable so a previous tip's icon does not linger.
        if (currentItem.getIconRes() != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(currentItem.getIconRes(), 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        textView.setText(currentItem.getText());
        // If already visible, only the text and icon change and the five-second hide timer
        // restarts.
        if (visible) {
            handler.removeCallbacks(getHideRunnable());
            handler.postDelayed(getHideRunnable(), 5 * DateUtils.SECOND_IN_MILLIS);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // visible flips only when the slide-in ends, so during the 200 ms animation
                    // hideCurrent returns without effect.
                    visible = true;
                }
            });

            textView.startAnimation(animation);
            handler.postDelayed(getHideRunnable(), 5 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * Queuing a tip that is already pending does nothing, so it is shown once.
     */
    private void enqueue(TipItem tipItem) {
        if (!queue.contains(tipItem)) {
            queue.add(tipItem);
        }
    }

    private void hideCurrent() {
        if (!visible) return;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                visible = false;
                // Chaining showNext here is what drains the queue; once it is empty the view stays
                // hidden.
                showNext();
            }
        });

        textView.startAnimation(animation);
    }

    private void showNext() {
        if (AppUtils.isNullOrEmpty((Collection<?>) queue))
            return;

        // Removes the head, so a tip leaves the queue as it becomes current.
        currentItem = queue.remove(0);
        display(currentItem);
    }

    /**
     * Created lazily and reused, so removeCallbacks matches the same Runnable that postDelayed
     * posted.
     */
    private Runnable getHideRunnable() {
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideCurrent();
                }
            };
        }

        return hideRunnable;
    }

    /**
     * Text plus an optional left icon resource id, where 0 means no icon.
     */
    public static class TipItem {
        private String text;
        private int iconRes;

        public TipItem() {
        }

        public TipItem(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
