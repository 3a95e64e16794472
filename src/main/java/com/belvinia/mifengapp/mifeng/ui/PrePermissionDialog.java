/*
 * Shows an explanatory dialog before a system permission request. A fluent Builder collects the
 * settings, and its build call creates the dialog and shows it at once. The constructor reports
 * the optional show event and then wires two buttons. The negative one reports the skip event and
 * calls onSkipped; the positive one reports the grant event, stores true under the preference key
 * with savePublic and calls onGranted. The callback is cleared after either button runs, so it
 * fires at most once per dialog.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.EventReporter.TrackingEvent;

public class PrePermissionDialog {
    public interface Callback {
        void onGranted();
        void onSkipped();
    }

    private final int titleResId;
    private final int messageResId;
    private final int negativeButtonResId;
    private final String preferenceKey;
    private Callback callback;

    private PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();

    public PrePermissionDialog(final Builder builder) {
        this.titleResId = builder.titleResId;
        this.messageResId = builder.messageResId;
        this.preferenceKey = builder.preferenceKey;
        this.negativeButtonResId = builder.negativeButtonResId;
        this.callback = builder.callback;

        // Tracking events are optional, and a null event is simply not reported; the same holds
        // for the skip and grant events below.
        if (builder.showEvent != null) {
            EventReporter.onEvent(builder.showEvent);
        }

        TextSizedAlertDialogBuilder dialogBuilder =
                new TextSizedAlertDialogBuilder(builder.context, builder.metrics, builder.listener);

        dialogBuilder.setTitle(titleResId);
        dialogBuilder.setMessage(messageResId);

        dialogBuilder.setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.skipEvent != null) {
                    EventReporter.onEvent(builder.skipEvent);
                }

                // Nulling the callback after use keeps it from being called a second time by this
                // dialog.
                if (callback != null) {
                    callback.onSkipped();
                    callback = null;
                }
            }
        });

        dialogBuilder.setPositiveButton(R.string.pre_permission_dialog_positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.grantEvent != null) {
                    EventReporter.onEvent(builder.grantEvent);
                }

                // The flag is saved before onGranted runs, so it is already stored when the
                // callback starts.
                preferencesHelper.savePublic(true, preferenceKey);
                if (callback != null) {
                    callback.onGranted();
                    callback = null;
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // Neither the back key nor a tap outside can close the dialog, so it ends only through one
        // of its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Collects the settings for one dialog. Context, metrics and listener are passed unchanged to
     * TextSizedAlertDialogBuilder.
     */
    public static class Builder {
        private Context context;
        private DisplayMetrics metrics;
        private EventBus listener;

        private int titleResId;
        private int messageResId;
        private int negativeButtonResId;
        private String preferenceKey;
        private TrackingEvent showEvent;
        private TrackingEvent skipEvent;
        private TrackingEvent grantEvent;
        private Callback callback;

        public Builder(Context context, DisplayMetrics metrics, EventBus listener) {
            this.context = context;
            this.metrics = metrics;
            this.listener = listener;
        }

        public Builder setTitleRes(int arg) {
            this.titleResId = arg;
            return this;
        }

        public Builder setMessageRes(int arg) {
            this.messageResId = arg;
            return this;
        }

        public Builder setNegativeButtonRes(int arg) {
            this.negativeButtonResId = arg;
            return this;
        }

        public Builder setPreferenceKey(String arg) {
            this.preferenceKey = arg;
            return this;
        }

        /**
         * Any of the three events may be null to skip that report.
         */
        public Builder setEvents(TrackingEvent show, TrackingEvent skip, TrackingEvent grant) {
            this.showEvent = show;
            this.skipEvent = skip;
            this.grantEvent = grant;
            return this;
        }

        public Builder setCallback(Callback arg) {
            this.callback = arg;
            return this;
        }

        /**
         * Building also shows the dialog at once; there is no separate show step.
         */
        public PrePermissionDialog build() {
            return new PrePermissionDialog(this);
        }
    }
}
