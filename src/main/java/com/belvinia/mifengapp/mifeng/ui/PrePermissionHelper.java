/*
 * Gates three kinds of pre-permission prompt (location, contacts and record audio) behind boolean
 * flags kept in private preferences. Each show method checks its flag first. When the flag is
 * true, the callback's onGranted runs at once and no dialog appears. Otherwise a
 * PrePermissionDialog is built and shown with the matching title, message, button text, tracking
 * events and preference key. The preferences helper is fetched once when the class loads, so
 * AppFacade must be available before first use.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.Manifest;
import android.content.Context;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter.TrackingEvent;

public class PrePermissionHelper {
    private static final PreferencesHelper preferencesHelper = AppFacade.instance().getPreferencesHelper();

    private static final String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /****************************
     * location permission
     */
    public static boolean isLocationPromptShown() {
        // True once the private pre_permission_location flag is set; an unset flag counts as not
        // shown.
        return isPrompted("pre_permission_location");
    }

    /**
     * Uses the general location tracking events and, through the overload that passes 0, the
     * default message body.
     */
    public static void showLocationPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, PrePermissionDialog.Callback callback) {
        showLocationPermissionDialog(context, metrics, listener, TrackingEvent.PRE_PERMISSION_LOCATION_SHOW_GENERAL,
                TrackingEvent.PRE_PERMISSION_LOCATION_GRANT_GENERAL, TrackingEvent.PRE_PERMISSION_LOCATION_SKIP_GENERAL,
                callback);
    }

    /**
     * Lets the caller supply the message text; passing 0 falls back to the default location
     * message.
     */
    public static void showLocationPermissionDialog(Context context, int bodyTextRes, DisplayMetrics metrics, EventBus listener, PrePermissionDialog.Callback callback) {
        showLocationPermissionDialogInternal(context, bodyTextRes, metrics, listener, TrackingEvent.PRE_PERMISSION_LOCATION_SHOW_GENERAL,
                TrackingEvent.PRE_PERMISSION_LOCATION_GRANT_GENERAL, TrackingEvent.PRE_PERMISSION_LOCATION_SKIP_GENERAL,
                callback);
    }

    private static void showLocationPermissionDialogInternal(Context context, int bodyTextRes,  DisplayMetrics metrics, EventBus listener, TrackingEvent show, TrackingEvent skip, TrackingEvent grant, PrePermissionDialog.Callback callback) {
        // 0 stands for no resource, so overloads that take no body text get the standard location
        // message.
        if (bodyTextRes == 0) {
            bodyTextRes = R.string.pre_permission_location_dialog_message;
        }

        // When the flag is already set, onGranted fires here and the check below then skips the
        // dialog; the flag is read once for each step.
        notifyCallback(isLocationPromptShown(), callback);
        if (!isLocationPromptShown()) {
            new PrePermissionDialog.Builder(context, metrics, listener)
                    .setPreferenceKey("pre_permission_location")
                    .setTitleRes(R.string.pre_permission_location_dialog_title)
                    .setMessageRes(bodyTextRes)
                    .setNegativeButtonRes(R.string.pre_permission_location_dialog_negative_btn)
                    .setEvents(show, skip, grant)
                    .setCallback(callback)
                    .build();
        }
    }

    /**
     * Takes custom tracking events but always uses the default message.
     */
    public static void showLocationPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, TrackingEvent show, TrackingEvent skip, TrackingEvent grant, PrePermissionDialog.Callback callback) {
        showLocationPermissionDialogInternal(context, 0, metrics, listener, show, skip, grant, callback);
    }

    /****************************
     * contact permission
     */
    public static boolean isContactPermissionPrompted() {
        return isPrompted("pre_permission_contact");
    }

    /**
     * Sets the contact flag without showing a dialog, so later calls to the contact dialog methods
     * go straight to onGranted.
     */
    public static void markContactPermissionPrompted() {
        preferencesHelper.savePrivate(true, "pre_permission_contact");
    }

    /**
     * Shared by both contact overloads. The preference key is a parameter, but the title, message
     * and button text are always the contact strings.
     */
    private static void showPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, TrackingEvent show, TrackingEvent skip, TrackingEvent grant, String preferenceKey, PrePermissionDialog.Callback callback) {
        notifyCallback(isPrompted(preferenceKey), callback);
        if (!isPrompted(preferenceKey)) {
            new PrePermissionDialog.Builder(context, metrics, listener)
                    .setPreferenceKey(preferenceKey)
                    .setTitleRes(R.string.pre_permission_contact_dialog_title)
                    .setMessageRes(R.string.pre_permission_contact_dialog_message)
                    .setNegativeButtonRes(R.string.pre_permission_contact_dialog_negative_btn)
                    .setEvents(show, skip, grant)
                    .setCallback(callback)
                    .build();
        }
    }

    public static void showContactPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, TrackingEvent show, TrackingEvent skip, TrackingEvent grant, PrePermissionDialog.Callback callback) {
        showPermissionDialog(context, metrics, listener, show, skip, grant, "pre_permission_contact", callback);
    }

    /**
     * This method shows pre permission dialog to get permission from user to read contacts.
     */
    public static void showContactPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, PrePermissionDialog.Callback callback) {
        // Uses the general contact tracking events with the fixed pre_permission_contact key.
        showPermissionDialog(context, metrics, listener,
                TrackingEvent.PRE_PERMISSION_CONTACTS_SHOW_GENERAL,
                TrackingEvent.PRE_PERMISSION_CONTACTS_GRANT_GENERAL,
                TrackingEvent.PRE_PERMISSION_CONTACTS_SKIP_GENERAL,
                "pre_permission_contact", callback);
    }


    /****************************
     * record audio permission
     */
    private static void showRecordAudioPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, TrackingEvent show, TrackingEvent skip, TrackingEvent grant, String preferenceKey, PrePermissionDialog.Callback callback) {
        // Uses the same gate as the other prompts, keyed on the given preference; its public
        // overload passes pre_permission_record_audio.
        notifyCallback(isPrompted(preferenceKey), callback);
        if (!isPrompted(preferenceKey)) {
            new PrePermissionDialog.Builder(context, metrics, listener)
                    .setPreferenceKey(preferenceKey)
                    .setTitleRes(R.string.pre_permission_record_audio_dialog_title)
                    .setMessageRes(R.string.pre_permission_record_audio_dialog_message)
                    .setNegativeButtonRes(R.string.pre_permission_record_audio_dialog_negative_btn)
                    .setEvents(show, skip, grant)
                    .setCallback(callback)
                    .build();
        }
    }

    public static void showRecordAudioPermissionDialog(Context context, DisplayMetrics metrics, EventBus listener, PrePermissionDialog.Callback callback) {
        showRecordAudioPermissionDialog(context, metrics, listener, TrackingEvent.PRE_PERMISSION_RECORD_AUDIO_SHOW_GENERAL,
                TrackingEvent.PRE_PERMISSION_RECORD_AUDIO_GRANT_GENERAL,
                TrackingEvent.PRE_PERMISSION_RECORD_AUDIO_SKIP_GENERAL,
                "pre_permission_record_audio", callback);
    }


    private static boolean isPrompted(String preferenceKey) {
        // A missing key reads as false, so on a fresh install no prompt counts as shown.
        return preferencesHelper.getPrivate(boolean.class, preferenceKey, false);
    }

    private static void notifyCallback(boolean prompted, PrePermissionDialog.Callback callback) {
        // Reports only the already-prompted case, and always as onGranted; otherwise the dialog's
        // buttons report the outcome. A null callback is ignored.
        if (prompted) {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }
}
