/*
 * Settings screen. onCreate starts SettingsLoadTask to fetch "settings", binds the list items with
 * this activity as their listener, and onTextClick routes each click by view id. The version item
 * shows either the current version or a "New" badge, depending on whether the
 * "latest_version_name" preference is set. A preference listener registered in onCreate and
 * removed in onDestroy keeps that label up to date. The loaded friend-application flag is saved to
 * private preferences and shown in a checkbox; a change is posted to the server and saved locally
 * only on success. Logout posts the push id, then sends the user to login. An OK result from any
 * child screen becomes this screen's result.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.UpdateChecker;
import com.belvinia.mifengapp.mifeng.tasks.ClearCacheTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushSetting;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.LoginResp;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ChangePasswordActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ChangePhoneNumberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.qualeto.common.json.JacksonMapper.JsonParseException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity holds the user settings.
 */
public class SettingsActivity extends BaseMimiActivity implements
        SectionTextItemView.TextItemListener {
    private static final Logger logger = LoggerFactory
            .getLogger(SettingsActivity.class);
    /**
     * Bound in initViews, which must run after setContentView and before the setListener calls in
     * onCreate.
     */
    private SectionTextItemView privacyItem, protocolItem, blockedUserItem, checkUpdateItem, scoreItem,
            changePasswordItem,
            logoutItem, authCodeItem, changePhoneItem, clearCacheItem;
    /**
     * Reflects the friend-application setting. Its change listener is attached only after the
     * settings load, so the first setChecked does not post back to the server.
     */
    private CheckBox femaleRightCheckBox;
    /**
     * Formatted version text. It is set before the first updateVersionLabel call, which needs it
     * for the non-badge case.
     */
    private String currentVersion;
    private FileHelper fileHelper;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private CircleApiClient profileService;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result with request code 11, so the caller can receive the RESULT_OK
        // forwarded in onActivityResult.
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the layout is set; its data is applied to the checkbox later,
        // in onDataReceived.
        new SettingsLoadTask(this).execute();
        setContentView(R.layout.activity_settings);

        initViews();
        fileHelper = AppFacade.instance().getFileHelper();
        privacyItem.setListener(this);
        protocolItem.setListener(this);
        blockedUserItem.setListener(this);
        checkUpdateItem.setListener(this);
        // Action-style items hide their "more" indicator; navigation items keep it.
        checkUpdateItem.setMoreVisible(View.INVISIBLE);
        scoreItem.setListener(this);
        scoreItem.setMoreVisible(View.INVISIBLE);
        logoutItem.setListener(this);
        logoutItem.setMoreVisible(View.INVISIBLE);
        clearCacheItem.setListener(this);
        clearCacheItem.setMoreVisible(View.INVISIBLE);
        changePasswordItem.setListener(this);
        changePhoneItem.setListener(this);
        authCodeItem.setListener(this);
        // Looks up this app's own package. A NameNotFoundException is rethrown unchecked and ends
        // onCreate.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            currentVersion = getString(R.string.settings_version_current,
                    pi.versionName);
            updateVersionLabel();
        } catch (PackageManager.NameNotFoundException nnfe) {
            throw new RuntimeException(nnfe);
        }
        // Only the latest_version_name key refreshes the label; other preference changes are
        // ignored.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                  String key) {
                if ("latest_version_name".equals(key)) {
                    updateVersionLabel();
                }
            }
        };
        preferencesHelper.registerOnSharedPreferenceChangeListener(prefListener);
        updateVersionLabel();
    }

    private void initViews() {
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        privacyItem = (SectionTextItemView) findViewById(R.id.privacy_setting);
        protocolItem = (SectionTextItemView) findViewById(R.id.protocol_privacy_setting);
        blockedUserItem = (SectionTextItemView) findViewById(R.id.blocked_user_setting);
        checkUpdateItem = (SectionTextItemView) findViewById(R.id.check_update_setting);
        scoreItem = (SectionTextItemView) findViewById(R.id.score_setting);
        changePasswordItem = (SectionTextItemView) findViewById(R.id.change_password_setting);
        logoutItem = (SectionTextItemView) findViewById(R.id.logout_setting);
        authCodeItem = (SectionTextItemView) findViewById(R.id.auth_code);
        changePhoneItem = (SectionTextItemView) findViewById(R.id.change_phone_number_setting);
        clearCacheItem = (SectionTextItemView) findViewById(R.id.clear_cache);
        femaleRightCheckBox = (CheckBox) findViewById(R.id.female_right_check_box);
    }

    @Override
    protected void finishOnBack() {
        SettingsActivity.this.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listener is created late in onCreate, so it may be null here and is only
        // unregistered if it was set.
        if (prefListener != null) {
            preferencesHelper
                    .unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        super.onDestroy();
    }

    @Override
    public void onTextClick(SectionTextItemView itemView) {
        // Dispatches on the clicked item's view id; ids not listed are only logged.
        switch (itemView.getId()) {
            case R.id.privacy_setting:
                PrivacySettingsActivity.start(this);
                break;
            case R.id.protocol_privacy_setting:
                WebViewActivity.startWithPath(this, "protocol");
                break;
            case R.id.blocked_user_setting:
                BlockedUserSecretActivity.launch(this);
                break;
            case R.id.check_update_setting:
                new UpdateChecker(this, false).execute();
                break;
            case R.id.score_setting:
                // Opens the store page for this package through a market URI. If no app can handle
                // it, the exception is logged and nothing else happens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    logger.warn("No store app to open", e);
                }
                break;
            case R.id.clear_cache:
                new ClearCacheTask(this).execute();
                break;
            case R.id.change_phone_number_setting:
                ChangePhoneNumberActivity.start(this);
                break;
            case R.id.auth_code:
                NeedAuthenticatorActivity.launch(this);
                break;
            case R.id.change_password_setting:
                ChangePasswordActivity.start(this);
                break;
            case R.id.logout_setting:
                showLogoutDialog();
                break;
            default:
                logger.warn("Forgot to handle this case?");
                break;
        }
    }

    /**
     * Two styles. When a latest version name is stored, the item shows a white "New" badge with 4
     * dp side padding on the unread-count background. Otherwise it shows the current version in
     * the summary color with no background.
     */
    private void updateVersionLabel() {
        checkUpdateItem.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        checkUpdateItem.getTextView().setGravity(Gravity.CENTER);
        if (preferencesHelper.getPublic(String.class,
                "latest_version_name", null) != null) {
            checkUpdateItem.setText("New");
            checkUpdateItem.getTextView().setTextColor(getResources().getColor(android.R.color.white));
            checkUpdateItem.getTextView().setPadding(AppUtils.dipToPxWithMetrics(displayMetrics, 4), 0, AppUtils.dipToPxWithMetrics(displayMetrics, 4), 0);
            AppUtils.setBackgroundResourceKeepPadding(checkUpdateItem.getTextView(), R.drawable.ic_unread_count_bg);
        } else {
            changePasswordItem.getContentText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bg_small_conner));
            checkUpdateItem.setText(currentVersion);
            checkUpdateItem.getTextView().setTextColor(getResources().getColor(R.color.preference_summary));
            checkUpdateItem.getTextView().setBackgroundDrawable(null);
        }
    }

    /**
     * Confirming runs the logout request inside a progress-dialog task; cancel just closes the
     * dialog.
     */
    private void showLogoutDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                this, displayMetrics, eventBus);
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ProgressDialogTask(SettingsActivity.this,
                                R.string.logging_out) {
                            @Override
                            public JsonNode call() {
                                // pushId is sent only when the stored MQTT config has a client id.
                                // A missing or unreadable config leaves the params empty.
                                Map<String, Object> params = new HashMap<String, Object>();
                                // we clean the push id for logout.
                                try {
                                    PushService.MqttConf mqttConf = SettingsActivity.this.fileHelper.readPrivate("mqtt",
                                            PushService.MqttConf.class);
                                    if (mqttConf != null
                                            && mqttConf.getClientId() != null) {
                                        params.put("pushId",
                                                mqttConf.getClientId());
                                    }
                                } catch (Exception e) {
                                    // even if we cannot access the
                                    // mqtt cache file, we should logout
                                    logger.warn("mqtt cache file is broken!",
                                            e);
                                }
                                // Posts "logout" with the params collected above.
                                return httpHelper
                                        .post("logout",
                                                params);
                            }

                            @Override
                            protected void onFinally() {
                                //我们不需要关注退出登录是否成功，只要离开当前app，清除相关数据即可。
                                AppUtils.goToLoginOnAuthInvalid();
                                SettingsActivity.this.finish();

                                //加锁时不删除手势密码
                                if (StringUtils.isNotEmpty(prefHelper.getPublic(String.class, "lock_password", null))) {
                                    prefHelper.savePublic(true, "close_password_lock");
                                } else {
                                    AppUtils.goToLoginOnAuthInvalid();
                                    SettingsActivity.this.finish();
                                }
                            }
                        }.execute();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a child screen's OK result up to whoever launched settings with request code 11.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Inner task, so its callbacks can use the activity's fields, views and httpHelper directly.
     */
    private class SettingsLoadTask extends HttpAsyncTask {

        @Override
        public JsonNode call() {
            return requestSettings();
        }

        protected SettingsLoadTask(Activity activity) {
            super(activity, true);
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator turned on here is turned off in onFinally.
            SettingsActivity.this.setProgressBarIndeterminateVisibility(true);
        }

        public JsonNode requestSettings() {
            Map<String, Object> params = Collections.emptyMap();
            return httpHelper.get("settings", params);
        }

        @Override
        protected void onDataReceived(JsonNode data, JsonNode meta) throws JsonParseException {
            // The response data is read as MobileUserSettings; only the friend-application flag is
            // used, saved under the FRIEND_APPLICATION_ENABLE key and then shown in the checkbox.
            Boolean enable = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), LoginResp.MobileUserSettings.class).isFriendApplicationEnabled();
            AppFacade.instance().getPreferencesHelper().savePrivate(enable, PushSetting.FRIEND_APPLICATION_ENABLE.key());
            femaleRightCheckBox.setChecked(enable);
            // Attached after setChecked, so only user changes post to the server.
            femaleRightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("friendApplicationEnabled", isChecked);
                    // The local preference is updated only when the server reports success.
                    SettingsActivity.this.profileService.postSettings(params, new HttpProcessor.ResultCallback() {
                        @Override
                        public void onResult(ApiRequest request, JsonResponse response) {
                            if (response.isSuccess()) {
                                AppFacade.instance().getPreferencesHelper().savePrivate(isChecked, PushSetting.FRIEND_APPLICATION_ENABLE.key());
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void onFinally() {
            SettingsActivity.this.setProgressBarIndeterminateVisibility(false);
        }
    }
}
