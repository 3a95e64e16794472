/*
 * Screen for push and chat notification preferences. bindSetting ties each checkbox to a private
 * preference key and records the view id to key pair in settingKeys. onCheckChanged uses that map
 * either to save do-not-disturb locally, or to send a PushSettingTask update and store the value
 * only once it succeeds, restoring the box on failure. On create it binds the locally stored
 * values, fetches the server settings, hands them to the user service, and binds again.
 * Quiet-hours times are kept as "HH:mm" strings edited through a 24-hour TimePickerDialog.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushSetting;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.PushSettingTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCheckBoxItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push notification activity.
 *
 */
public class PushNotificationActivity extends BaseMimiActivity implements
                                                               SectionCheckBoxItemView.CheckBoxItemListener,
                                                               SectionTextItemView.TextItemListener {

    private static final Logger logger = LoggerFactory.getLogger(PushNotificationActivity.class);

    /**
     * Filled only by bindSetting. A checkbox that was never bound gives a null key, which matches
     * no branch in onCheckChanged and so is ignored.
     */
    private SparseArray<String> settingKeys;

    private SectionView chatSection;
    private SectionView chatDisturbSection;
    private SectionView secretSection;
    private SectionView notifySection;

    private SectionCheckBoxItemView enablePushCheckBox;
    private SectionCheckBoxItemView chatSoundCheckBox;
    private SectionCheckBoxItemView bibiVibrationCheckBox;
    private SectionCheckBoxItemView chatVibrationCheckBox;
    private SectionCheckBoxItemView chatDisturbCheckBox;
    private SectionListView chatDisturbList;
    private SectionTextItemView chatDisturbFromItem;
    private SectionTextItemView chatDisturbToItem;
    private SectionCheckBoxItemView secretUpdatedCheckBox;
    private SectionCheckBoxItemView circleSecretCreatedCheckBox;
    private SectionCheckBoxItemView organizationSecretCheckBox;
    private SectionCheckBoxItemView notifyOnBarCheckBox;
    /**
     * Must be assigned before SettingsFetchTask runs, because its onPreExecute reads preferences.
     */
    private PreferencesHelper preferences;
    /**
     * Created on first use by getPushSettingsHelper.
     */
    private PushSettingTask pushSettingsHelper;

    {
        // The instance initializer runs before onCreate, so the map exists before any binding.
        settingKeys = new SparseArray<>();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PushNotificationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        initViews();

        // Set after initViews but before the fetch task starts.
        preferences = AppFacade.instance().getPreferencesHelper();
        chatDisturbFromItem.setListener(this);
        chatDisturbToItem.setListener(this);
        // Stores false under "is_read_notification" each time the screen is created.
        preferences.savePrivate(false, "is_read_notification");

        new SettingsFetchTask(this).execute();
    }

    private void initViews() {
        chatSection = (SectionView) findViewById(R.id.chat_section);
        chatDisturbSection = (SectionView) findViewById(R.id.chat_disturb_section);
        secretSection = (SectionView) findViewById(R.id.secret_section);
        notifySection = (SectionView) findViewById(R.id.notify_section);

        enablePushCheckBox = (SectionCheckBoxItemView) findViewById(R.id.enable_push_notification);
        enablePushCheckBox.setMoreVisible(View.GONE);

        chatSoundCheckBox = (SectionCheckBoxItemView) findViewById(R.id.chat_sound);
        chatSoundCheckBox.setMoreVisible(View.GONE);

        bibiVibrationCheckBox = (SectionCheckBoxItemView) findViewById(R.id.bibi_vibration);
        bibiVibrationCheckBox.setMoreVisible(View.GONE);

        chatVibrationCheckBox = (SectionCheckBoxItemView) findViewById(R.id.chat_vibration);
        chatVibrationCheckBox.setMoreVisible(View.GONE);

        chatDisturbCheckBox = (SectionCheckBoxItemView) findViewById(R.id.chat_disturb);
        chatDisturbList = (SectionListView) findViewById(R.id.chat_disturb_list);
        chatDisturbFromItem = (SectionTextItemView) findViewById(R.id.chat_disturb_from);
        chatDisturbToItem = (SectionTextItemView) findViewById(R.id.chat_disturb_to);
        secretUpdatedCheckBox = (SectionCheckBoxItemView) findViewById(R.id.secret_updated);
        circleSecretCreatedCheckBox = (SectionCheckBoxItemView) findViewById(
            R.id.circle_secret_created);
        organizationSecretCheckBox = (SectionCheckBoxItemView) findViewById(
            R.id.organization_secret_created);
        notifyOnBarCheckBox = (SectionCheckBoxItemView) findViewById(
            R.id.notify_on_bar);
        notifyOnBarCheckBox.setMoreVisible(View.GONE);
    }

    @Override
    protected void finishOnBack() {
        this.onBackPressed();
    }

    @Override
    public void onTextClick(SectionTextItemView itemView) {
        switch (itemView.getId()) {
            case R.id.chat_disturb_from:
                // These keys are the ones refreshDisturbSettings reads, so a picked time shows
                // again on the next refresh.
                pickTime(chatDisturbFromItem, "chat_disturb_time_from");
                break;

            case R.id.chat_disturb_to:
                pickTime(chatDisturbToItem, "chat_disturb_time_to");
                break;

            default:
                logger.warn("Unsupported SectionTextItemView listener");
                break;
        }
    }

    @Override
    public void onCheckChanged(final SectionCheckBoxItemView sectionCheckBoxItemView,
                               final boolean checked) {
        // The checkbox's view id leads back to the key bindSetting stored.
        final String settingKey = settingKeys.get(sectionCheckBoxItemView.getId());

        // The == checks compare references. They match because the map holds the same string
        // literals passed in applyDefaultSettings, and equal literals are one interned object.
        if (settingKey == "chat_disturb_settings") {
            // Do-not-disturb is saved only locally, and the time rows are shown or hidden at once.
            preferences.savePrivate(checked, settingKey);
            refreshDisturbSettings();
        } else {
            PushSetting pushSetting;

            if (settingKey == "enable_push_notify_settings") {
                pushSetting = PushSetting.MESSAGE_PUSH;
            } else if (settingKey == "enable_push_bibi_settings") {
                pushSetting = PushSetting.BIBI_PUSH;
            } else if (settingKey == "chat_sound_settings") {
                pushSetting = PushSetting.CHAT_PUSH_SOUND;
            } else if (settingKey == "chat_vibration_settings") {
                pushSetting = PushSetting.CHAT_PUSH_VIBRATION;
            } else if (settingKey == "secret_updated_settings") {
                pushSetting = PushSetting.COMMENT_PUSH;
            } else if (settingKey == "secret_created_settings") {
                pushSetting = PushSetting.CIRCLE_SECRET_PUSH;
            } else if (settingKey == "organization_secret_created_settings") {
                pushSetting = PushSetting.ORGANIZATION_SECRET_PUSH;
            } else if (settingKey == "notify_on_bar_settings") {
                pushSetting = PushSetting.DETAIL_TITLE_PUSH;
            } else {
                // Keys with no PushSetting mapping fall here, and nothing is sent or saved for
                // them.
                pushSetting = PushSetting.UNSUPPORTED;
            }

            if (pushSetting != PushSetting.UNSUPPORTED) {
                // The preference is written only in onDone, after the update goes through.
                // onFailure puts the box back to !checked, so the UI and storage keep the old
                // value.
                getPushSettingsHelper().updateSetting(pushSetting,
                    checked, new PushSettingTask.SettingFailureCallback() {
                        @Override
                        public void onDone() {
                            if (settingKey == "enable_push_notify_settings") {
                            }

                            preferences.savePrivate(checked, settingKey);
                            sectionCheckBoxItemView.getCheckBox().setChecked(checked);
                        }

                        @Override
                        public void onFailure() {
                            sectionCheckBoxItemView.getCheckBox().setChecked(!checked);
                        }
                    });
            }
        }
    }

    /**
     * Called twice: before the fetch with local or default values, and after the fetched data is
     * handed on. Defaults are true except chat sound. Binding again is harmless, because put
     * overwrites the same id's key.
     */
    private void applyDefaultSettings() {
        refreshDisturbSettings();

        bindSetting(enablePushCheckBox, "enable_push_notify_settings", true);

        bindSetting(bibiVibrationCheckBox, "enable_push_bibi_settings", true);

        bindSetting(chatSoundCheckBox, "chat_sound_settings", false);
        bindSetting(chatVibrationCheckBox, "chat_vibration_settings", true);
        bindSetting(chatDisturbCheckBox, "chat_disturb_settings", true);
        bindSetting(secretUpdatedCheckBox, "secret_updated_settings", true);
        bindSetting(circleSecretCreatedCheckBox, "secret_created_settings", true);
        bindSetting(organizationSecretCheckBox,
            "organization_secret_created_settings",
            true);
        bindSetting(notifyOnBarCheckBox, "notify_on_bar_settings", true);
    }

    private void refreshDisturbSettings() {
        // Quiet hours default to on, from 00:00 to 08:00. The divider refresh runs after the rows
        // change visibility.
        if (preferences.getPrivate(boolean.class, "chat_disturb_settings", true)) {
            AppUtils.setVisibilityIfChanged(chatDisturbFromItem, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(chatDisturbToItem, View.VISIBLE);

            chatDisturbFromItem.setText(preferences.getPrivate(String.class,
                "chat_disturb_time_from", "00:00"));
            chatDisturbToItem.setText(preferences.getPrivate(String.class,
                "chat_disturb_time_to", "08:00"));
        } else {
            AppUtils.setVisibilityIfChanged(chatDisturbFromItem, View.GONE);
            AppUtils.setVisibilityIfChanged(chatDisturbToItem, View.GONE);
        }
        chatDisturbList.refreshDividers();
    }

    private void bindSetting(SectionCheckBoxItemView checkBox, String key, boolean defaultValue) {
        checkBox.setChecked(preferences.getPrivate(boolean.class, key, defaultValue));
        checkBox.setListener(this);
        settingKeys.put(checkBox.getId(), key);
    }

    private void pickTime(final SectionTextItemView textView, final String saveKey) {
        // Reads the hour and minute back from the shown "HH:mm" text; "08:00" gives 8 and 0. Text
        // without two numeric parts separated by ':' makes Integer.valueOf or the array index
        // throw.
        String[] times = textView.getText().split(":");
        int hour = Integer.valueOf(times[0]);
        int minute = Integer.valueOf(times[1]);

        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 7 and 5 become "07:05". The same string is shown and saved, so the
                // next pickTime can parse it.
                String time = twoDigits(hourOfDay) + ":" + twoDigits(minute);
                textView.setText(time);
                preferences.savePrivate(time, saveKey);
            }

        }, hour, minute, true).show();
    }

    private String twoDigits(int number) {
        String text = String.valueOf(number);
        // Pads single digits only; for hours and minutes the result is always two characters.
        return text.length() == 1 ? "0" + text : text;
    }

    private PushSettingTask getPushSettingsHelper() {
        if (pushSettingsHelper == null) {
            pushSettingsHelper = new PushSettingTask(this);
        }
        return pushSettingsHelper;
    }

    /**
     * Fetches server settings while showing the indeterminate progress spinner, which onFinally
     * turns off.
     */
    private class SettingsFetchTask extends HttpAsyncTask {

        protected SettingsFetchTask(Activity activity) {
            super(activity, true);
        }

        @Override
        protected void onPreExecute() {
            PushNotificationActivity.this.setProgressBarIndeterminateVisibility(true);
            // Shows the stored or default values while the request runs.
            applyDefaultSettings(); // Show default settings first
        }

        @Override
        public Object call() {
            return fetchSettings();
        }

        public JsonNode fetchSettings() {

            // GET to "settings" with no parameters.
            return httpHelper.get("settings", Collections.emptyMap());
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode extras) {
            // applyDefaultSettings reads only preferences, so fetched values appear only as far as
            // persistentPushSettings stores them under the keys bound above.
            AppFacade.instance().getUserService().persistentPushSettings(data);
            applyDefaultSettings(); // Show fetched settings
        }

        @Override
        protected void onFinally() {
            PushNotificationActivity.this.setProgressBarIndeterminateVisibility(false);
        }
    }
}
