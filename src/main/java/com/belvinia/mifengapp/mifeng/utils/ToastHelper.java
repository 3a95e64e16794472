/*
 * Shows toasts as a centred white TextView on a custom background. Each helper instance reuses one
 * Toast, and the static methods reuse one shared static Toast, so a new message replaces the
 * visible one instead of queuing. An instance built on a BaseMimiActivity follows that activity
 * through its event bus. Pause cancels the current toast and hides later ones; resume or an
 * activity result shows them again. Destroy drops the context and toast, after which the helper
 * shows nothing.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.ui.ActivityDestroyEvent;
import com.belvinia.mifengapp.mifeng.ui.ActivityPauseEvent;
import com.belvinia.mifengapp.mifeng.ui.ActivityResult;
import com.belvinia.mifengapp.mifeng.ui.ActivityResumeEvent;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.EventHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToastHelper {

    private static final Logger logger = LoggerFactory.getLogger(ToastHelper.class);

    private Context context;
    private Toast toast;

    /**
     * Starts false, so toasts show before the first resume event.
     */
    private boolean hidden;

    private static Toast sharedToast;

    /**
     * Handlers are registered only for a BaseMimiActivity. Any other Activity gets toasts but no
     * lifecycle tracking, and a non-Activity context makes the instance methods only log a
     * warning.
     */
    public ToastHelper(Context context) {
        this.context = context;

        // setup activity related stuff
        if (context instanceof BaseMimiActivity) {
            EventBus bus = ((BaseMimiActivity) context).getEventBus();
            bus.register(ActivityResumeEvent.class, new EventHandler<ActivityResumeEvent>() {
                @Override
                public void onEvent(ActivityResumeEvent event) {
                    enableToasts();
                }
            });

            bus.register(ActivityResult.class, new EventHandler<ActivityResult>() {
                @Override
                public void onEvent(ActivityResult event) {
                    enableToasts();
                }
            });

            bus.register(ActivityPauseEvent.class, new EventHandler<ActivityPauseEvent>() {
                @Override
                public void onEvent(ActivityPauseEvent event) {
                    disableToasts();
                }
            });

            bus.register(ActivityDestroyEvent.class, new EventHandler<ActivityDestroyEvent>() {
                @Override
                public void onEvent(ActivityDestroyEvent event) {
                    releaseContext();
                }
            });
        }
    }

    private void enableToasts() {
        hidden = false;
    }

    public void showToast(int resId, int duration) {
        // Guards use after releaseContext, when getString would be called on a null context.
        if (context != null) {
            showToast(context.getString(resId), duration);
        }
    }

    public void showToast(String msg, int duration) {
        // After releaseContext the context is null and fails this test, so the call only logs.
        if (!(context instanceof Activity)) {
            logger.warn("Toast can not show for a non-activity context. Use static show methØod instead. " +
                    "[context=" + context + ", msg=" + msg + "]");
            return;
        }

        if (!hidden) {
            toast = showOrUpdateToast(toast, context, msg, duration);
        }
    }

    private void disableToasts() {
        if (toast != null) {
            toast.cancel();
        }

        hidden = true;
    }

    /**
     * Drops the references so the helper no longer holds the destroyed activity; the toast is not
     * cancelled here.
     */
    private void releaseContext() {
        if (toast != null) {
            toast = null;
        }

        context = null;
    }

    /**
     * The update branch casts the view to TextView, which holds because every toast passed in was
     * created here with a TextView. The duration is set on every call, so a reused toast takes the
     * new one.
     */
    private static Toast showOrUpdateToast(Toast t, Context context, String msg, int duration) {
        if (t != null) {
            ((TextView) t.getView()).setText(msg);
        } else {
            t = new Toast(context);

            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.notice_dialog_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            textView.setText(msg);

            t.setView(textView);
            t.setGravity(Gravity.CENTER, 0, 0);
        }

        t.setDuration(duration);
        t.show();

        return t;
    }

    /**
     * context must be non-null, because it resolves the string.
     */
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    /**
     * The context argument is ignored; the shared toast is built on the application context, so it
     * refers to no activity.
     */
    public static void showToast(Context context, String msg, int duration) {
        sharedToast = showOrUpdateToast(sharedToast, MainApplication.getInstance(), msg, duration);
    }

}
