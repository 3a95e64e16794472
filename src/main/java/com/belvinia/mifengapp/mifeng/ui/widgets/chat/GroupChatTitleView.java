package com.belvinia.mifengapp.mifeng.ui.widgets.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Title bar showing the group name and member count, with an animated "+N" badge when the count
 * grows.
 */
public class GroupChatTitleView extends FrameLayout {
    private DisplayMetrics metrics;

    private ImageView homeView;
    private TextView countView;
    private TextView incrementView;
    private TextView titleView;

    private AnimatorSet set;
    private ObjectAnimator moveUp;

    private CompleteListener callback;

    /**
     * The callback must be non-null: both the animation and a drop in count call it without
     * checking.
     */
    public GroupChatTitleView(Context context, CompleteListener callback) {
        super(context);
        this.callback = callback;
        inflate(context, R.layout.group_chat_group_title, this);

        homeView = (ImageView) findViewById(R.id.action_bar_home);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        countView = (TextView) findViewById(R.id.group_count);
        incrementView = (TextView) findViewById(R.id.group_inc);

        setupAnimations();
    }

    public GroupChatTitleView(Context context, String title, int count, CompleteListener listener) {
        this(context, listener);
        setTitleAndCount(title, count);
    }

    private void setupAnimations() {
        metrics = getResources().getDisplayMetrics();

        // The badge moves from 35dp up to 3dp above titleView's y. That target is read again from
        // the laid-out title each time the animation starts.
        moveUp = ObjectAnimator.ofFloat(incrementView, "y",
                new float[]{AppUtils.dipToPxWithMetrics(metrics, 35), titleView.getY() - AppUtils.dipToPxWithMetrics(metrics, 3)});
        moveUp.setDuration(1000);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(incrementView, "alpha", new float[]{0f, 1f});
        fadeIn.setInterpolator(new OvershootInterpolator());
        fadeIn.setDuration(1000);

        ObjectAnimator grow = ObjectAnimator.ofFloat(incrementView, "textSize", new float[]{1f, 16f});
        grow.setInterpolator(new OvershootInterpolator());
        grow.setDuration(1000);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(incrementView, "alpha", new float[]{1f, 0f});
        fadeOut.setInterpolator(new OvershootInterpolator());
        fadeOut.setDuration(2000);

        set = new AnimatorSet();
        // Move, fade-in and grow run together for 1000 ms, then the fade-out runs for 2000 ms,
        // about 3 s in total.
        set.play(moveUp).with(fadeIn).with(grow).before(fadeOut);

        // Completion is signalled when the fade-in ends, at 1000 ms, before the badge has faded
        // out.
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * A rise shows the badge, e.g. "+3" for 7 to 10, and animates it. A drop completes at once
     * without animation. An unchanged count never calls the callback.
     */
    public void showCountChange(int start, int end) {
        int delta = end - start;
        if (delta > 0) {
            incrementView.setText("+" + delta);
            moveUp.setFloatValues(AppUtils.dipToPxWithMetrics(metrics, 35), titleView.getY() - AppUtils.dipToPxWithMetrics(metrics, 3));
            set.start();
        } else if (delta < 0) {
            callback.onComplete();
        }
    }

    /**
     * Sets the text directly with no animation. Use showCountChange for the badge.
     */
    public void setTitleAndCount(String title, int count) {
        titleView.setText(title);
        countView.setText(String.valueOf(count));
    }

    public ImageView getHomeView() {
        return homeView;
    }


    // interface

    public interface CompleteListener {
        public void onComplete();
    }
}
