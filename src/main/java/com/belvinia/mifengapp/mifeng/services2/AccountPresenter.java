/*
 * Drives the account flows (device-info report, login, two registration paths, verification-code
 * requests) by building form maps, sending them through the BasePresenter dispatch helpers and
 * turning each JsonResponse into an event-bus post, a toast, a dialog or a screen change. Login
 * and successful registration both end in handleLoginResponse. That method persists the cookie,
 * settings, profile and privileges through AppFacade and then opens NavigationActivity.
 * Registration that hits an already-registered phone re-enters sendRegister from a dialog, so one
 * user action can issue several register requests in a row. Every request carries the device id
 * from Device so the server can tie it to this handset.
 */
package com.belvinia.mifengapp.mifeng.services2;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.info.Device;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAuthPhone;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventDeviceRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.ApiRequest.HttpMethod;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor.ResultCallback;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.LoginResp;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.DeviceVerificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountPresenter extends BasePresenter {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccountPresenter.class);

    /**
     * Builds a map from the android.os.Build brand, OS release and model plus a fixed app version
     * string, then posts it to "user/deviceInfo". It goes through the two-argument onResult
     * helper, so no progress dialog is shown and no activity is needed.
     */
    public void reportDeviceInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("mobileBrand", Build.BRAND);
        data.put("deviceVersion", Build.VERSION.RELEASE);
        data.put("mobileDevice", Build.MODEL);
        data.put("appVersionCode", "2.3.2");
        ApiRequest request = new ApiRequest(HttpMethod.POST, "user/deviceInfo", "deviceInfo", data);
        onResult(request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                if (!response.isSuccess()) {

                }
            }
        });
    }

    /**
     * Satisfies ResultCallback for BasePresenter and does nothing; every request in this class
     * passes its own anonymous callback instead.
     */
    @Override
    public void onResult(ApiRequest request, JsonResponse response) {

    }

    /**
     * The optional code is added only when non-empty, so a first attempt without a code sends just
     * pno, pwd and device_id. The response goes to handleLoginResponse with newUser false, which
     * also routes a USER_VALIDATION_NEED reply to device verification.
     */
    public void login(BaseMimiActivity activity, final String phone, final String password, String code) {
        Map<String, Object> data = new HashMap<>();
        data.put("pno", phone);
        data.put("pwd", password);
        if (!TextUtils.isEmpty(code)) {
            data.put("code", code);
        }
        data.put("device_id", Device.getDeviceId());
        ApiRequest request = new ApiRequest(HttpMethod.POST, "login", "login", data);
        this.sendRequest(activity, request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                handleLoginResponse(response, phone, password, false);
            }
        });
    }

    /**
     * accountType is passed into sendRegister's phone slot and so is sent as "pno", while account
     * is sent as "pwd". af is false and resetPwd is true for this call.
     */
    public void registerWithVerifyCode(BaseMimiActivity activity, String accountType, String account, String code) {
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_REQUEST_REGISTER_WITH_VERIFY_CODE);
        sendRegister(activity, accountType, account, code, false, true);
    }

    /**
     * Hits "userAuth" rather than "register/v2" and never calls handleLoginResponse. Success and
     * failure alike become a RespEventAuthPhone carrying the status code and error message, and
     * subscribers decide what to do.
     */
    public void register(BaseMimiActivity activity, String account, String code) {
        Map<String, Object> data = new HashMap<>();
        data.put("pno", account);
        data.put("device_id", Device.getDeviceId());
        data.put("code", code);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "userAuth", "register", data);
        this.sendRequest(activity, request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventAuthPhone respEvent = new RespEventAuthPhone(response.getStatusCode(), response.getErrMsg());
                postEvent(respEvent);
            }
        });
    }

    /**
     * Shared by registerWithVerifyCode and both buttons of showRegisteredDialog. The af and
     * resetPwd flags are sent as booleans in the form so the server can tell a first attempt (af
     * false) from a choice made in the registered-phone dialog (af true).
     */
    private void sendRegister(final BaseMimiActivity activity, final String phone, final String password, final String code, boolean af, final boolean resetPwd) {
        Map<String, Object> data = new HashMap<>();
        data.put("pno", phone);
        data.put("pwd", password);
        data.put("device_id", Device.getDeviceId());
        data.put("code", code);
        data.put("resetPwd", resetPwd);
        data.put("af", af);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "register/v2", "register", data);
        this.sendRequest(activity, request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                // Success logs in straight away with newUser true, so NavigationActivity starts in
                // new-user mode before the NEW_REGISTRATION tracking event is sent.
                if (response.isSuccess()) {
                    handleLoginResponse(response, phone, password, true);
                    EventReporter.onEvent(EventReporter.TrackingEvent.NEW_REGISTRATION);
                } else if (response.getStatusCode() == MobileErrorCode.REGISTER_NEED_VERIFY_CODE.getCode()) {
                    EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_REQUEST_VERIFY_CODE);

                    RespEventAuthPhone respEvent = new RespEventAuthPhone(response.getStatusCode(), response.getErrMsg());
                    postEvent(respEvent);
                } else if (response.getStatusCode() == MobileErrorCode.PHONE_REGISTERED.getCode()) {
                    EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_PHONE_REGISTERED);
                    // The dialog's buttons call sendRegister again. If that call gets
                    // PHONE_REGISTERED too, another dialog is shown.
                    showRegisteredDialog(activity, phone, password, code);
                } else if (response.getStatusCode() == MobileErrorCode.SHOW_MESSAGE.getCode()) {
                    RespEventAuthPhone respEvent = new RespEventAuthPhone(response.getStatusCode(), response.getErrMsg());
                    postEvent(respEvent);
                } else {

                    // Status 888 with a non-blank message is handed to subscribers as a
                    // RespEventAuthPhone instead of a toast. Every other status with a message
                    // shows that message and reports it as REGISTER_FAILED.
                    if (org.apache.commons.lang.StringUtils.isNotBlank(response.getErrMsg())) {
                        if (response.getStatusCode() == 888) {
                            RespEventAuthPhone respEvent = new RespEventAuthPhone(response.getStatusCode(), response.getErrMsg());
                            postEvent(respEvent);
                        } else {
                            ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_LONG);
                            EventReporter.reportEventWithValue(EventReporter.TrackingEvent.REGISTER_FAILED, response.getErrMsg());
                        }
                    } else {
                        EventReporter.reportEventWithValue(EventReporter.TrackingEvent.REGISTER_FAILED, "注册失败，code:" + response.getStatusCode());
                        ToastHelper.showToast(context, R.string.toast_register_error, Toast.LENGTH_LONG);
                    }
                    // Runs for every unhandled failure, after the message branch above, so a
                    // failure is reported twice: once with the message or code, then with network
                    // context.
                    Map<String, String> map = new ArrayMap<>();
                    String netName = AppUtils.getActiveNetworkName(context);
                    map.put("net_signs", netName);
                    String operator = AppUtils.getSimOperatorName(context);
                    map.put("sim_operator", operator);
                    String localIp = AppUtils.getLocalIpAddress(context);
                    map.put("ip", localIp);
                    // The network name, SIM operator and local IP map is serialized to JSON for
                    // the report. If serialization fails, the failure is still recorded as a bare
                    // REGISTER_FAILED event.
                    try {
                        String string = jacksonMapper.toJson(map);
                        EventReporter.reportEventWithValue(EventReporter.TrackingEvent.REGISTER_FAILED, string);
                    } catch (JacksonMapper.JsonParseException e) {
                        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_FAILED);
                    }

                }

            }
        });
    }

    /**
     * Text-message variant: same request with isVoice false.
     */
    public void requestRegisterCode(BaseMimiActivity activity, String phone) {
        requestRegisterCodeVoice(activity, phone, false);
    }

    /**
     * The event is posted on success and on failure alike. The phone number is set only on
     * success, so a receiver reading it from a failed event gets no number.
     */
    public void requestRegisterCodeVoice(BaseMimiActivity activity, final String phone, final boolean isVoice) {
        Map<String, Object> data = new HashMap<>();
        data.put("pno", phone);
        data.put("device_id", Device.getDeviceId());
        data.put("isVoice", isVoice);
        ApiRequest request = new ApiRequest(HttpMethod.POST, "register/verify_code", "requestDeviceVerifyCode", data);

        this.sendRequestWithDialog(activity, R.string.progress_dialog_sending_verification_code, request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventRequestVerificationCode respEvent = new RespEventRequestVerificationCode(response.getStatusCode(), response.getErrMsg());
                respEvent.setVoice(isVoice);
                if (response.isSuccess()) {
                    respEvent.setPhoneNumber(phone);
                    EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_REQUEST_VERIFY_CODE_SUC);
                } else {
                    EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_REQUEST_VERIFY_CODE_FAILED);
                }
                postEvent(respEvent);
            }
        });
    }

    /**
     * Uses "device/verify_code" for an already-registered account. A successful event carries both
     * phone and password, so the receiver has what it needs to retry login with the code.
     */
    public void requestDeviceVerifyCode(BaseMimiActivity activity, final String phone, final String password) {

        Map<String, Object> data = new HashMap<>();
        data.put("pno", phone);
        data.put("device_id", Device.getDeviceId());
        ApiRequest request = new ApiRequest(HttpMethod.POST, "device/verify_code", "requestVerifyCode", data);

        this.sendRequestWithDialog(activity, R.string.progress_dialog_sending_verification_code, request, new ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                RespEventDeviceRequestVerificationCode respEvent = new RespEventDeviceRequestVerificationCode(response.getStatusCode(), response.getErrMsg());
                if (response.isSuccess()) {
                    respEvent.setPhoneNumber(phone);
                    respEvent.setPass(password);
                }
                postEvent(respEvent);
            }
        });
    }

    /**
     * Both buttons resend the same phone, password and code with af true. "Reset password" sets
     * resetPwd true; "register new account" sets it false.
     */
    private void showRegisteredDialog(final BaseMimiActivity activity, final String phone, final String password, final String code) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, context.getResources().getDisplayMetrics(), activity.getEventBus());
        builder.setMessage(R.string.registed_message);
        builder.setNegativeButton(R.string.reset_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRegister(activity, phone, password, code, true, true);
            }
        });
        builder.setPositiveButton(R.string.register_new_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRegister(activity, phone, password, code, true, false);
            }
        });
        builder.show();
    }


    /**
     * On success, a Set-Cookie entry in the response extras is required; without it only a
     * server-error toast appears and nothing is stored. The account and cookie are persisted
     * before the body is parsed. If a later step throws, the catch shows a failure toast, but
     * everything already stored stays stored and NavigationActivity is not started.
     */
    private void handleLoginResponse(JsonResponse response, String account, String password, boolean newUser) {
        if (response.isSuccess()) {
            JsonNode extras = response.getExtras();
            if (extras != null && extras.has("Set-Cookie")) {
                String cookie = extras.get("Set-Cookie").textValue();
                AppFacade.instance().setAccount(account);
                UserService.AppUserInfo appUserInfo = new UserService.AppUserInfo(account, cookie);
                AppFacade.instance().getUserService().persistentUserInfo(appUserInfo);
                UserService.UserSettings userSettings = AppFacade.instance().getUserService().getUserSettings();
                try {
                    // Parses the full response JSON into LoginResp. The push settings below are
                    // read separately as the raw "settings" node of the response data.
                    LoginResp loginResp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonString(), LoginResp.class);
                    if (loginResp.getSettings() != null) {
                        userSettings.setNearbyEnabled(loginResp.getSettings().isNearbyEnabled());
                        userSettings.setGenderSetted(loginResp.getSettings().isGenderSetted());
                        userSettings.setTransientImageReadEnabled(loginResp.getSettings().isTransientImageReadEnabled());
                        JsonNode pushSettings = jacksonMapper.fromJson(response.getJsonData(), JsonNode.class, "settings");
                        AppFacade.instance().getUserService().persistentPushSettings(pushSettings);
                    }

                    if (loginResp.getProfile() != null) {
                        UserProfile userProfile = UserProfile.parseUserProfile(loginResp.getProfile());
                        // The novice flag comes from the top level of LoginResp, not from the
                        // profile, and must be set before the isNovice check below.
                        userProfile.setNovice(loginResp.isNovice());
                        userSettings.setProfile(userProfile);

                        if (!userProfile.isNovice()) {
                            appFacade.getCommonStorage().setSkipFollowCircleActivity(true);
                        }

                        // An organization on the profile or an appeal in progress both mark the
                        // set-organization screen as skippable.
                        if (userProfile.getAppOrganizationV2() != null || userProfile.isAppealingOrganization()) {
                            appFacade.getCommonStorage().setSkipSetOrgAfterRegisterActivity(true);
                        }

                        OrganizationV2 organizationV2 = userProfile.getAppOrganizationV2();
                        if (organizationV2 != null) {
                            //组织是否需要验证
                            preferencesHelper.savePrivate(!userProfile.isOrganizationValidated(), "organizationValidationNeeded");
                            //组织是否拆分过
                            preferencesHelper.savePrivate(organizationV2.getCircleStatus() == CircleStatus.SPLITED, "organization_splits");
                        }
                    }

                    if (loginResp.getPrivilege() != null) {
                        userSettings.setPrivilege(UserPrivilege.parseUserPrivilege(loginResp.getPrivilege()));
                    }

                    // The guidance flag is written only when true, so a true value saved by an
                    // earlier login is not cleared by a later login that returns false.
                    boolean guideSetOrg = loginResp.isGuideSettingOrganization();
                    if (guideSetOrg) {
                        preferencesHelper.savePrivate(guideSetOrg, "show_set_org_guidance");
                    }
                    // Writes out the settings, profile and privilege set above in one go; edits to
                    // userSettings before this line are not stored until it runs.
                    AppFacade.instance().getUserService().persistentUserSettings();

                    // Chat list loading is triggered only when there are no stored CHAT-page
                    // sessions, so a returning user with local sessions does not reload here.
                    if (AppUtils.isNullOrEmpty(AppFacade.instance().getChatSessionStorage().getChatSessions(ChatSession.PageFlags.CHAT))) {
                        HandlerRegistry.getInstance().getChatSyncManager().loadChatList();
                    }

                    appFacade.getCommonStorage().setNewUser(newUser);
                    appFacade.getCommonStorage().setGuideContactUploadMode(0);

                    // NavigationActivity is started before finishAll runs, with guideSetOrg,
                    // newUser and the server notification.
                    NavigationActivity.startWithNotification(context, guideSetOrg, newUser, loginResp.getNotification());
                    AppFacade.instance().getActivityService().finishAll();
                    HandlerRegistry.getInstance().getEmoticonLikeHandler().fetchLikedEmoticons();
                } catch (Exception e) {
                    LOGGER.error("handleLoginResponse error", e);
                    ToastHelper.showToast(context, R.string.toast_operation_failed, Toast.LENGTH_LONG);
                }

            } else {
                ToastHelper.showToast(context, R.string.toast_server_error, Toast.LENGTH_LONG);
            }

        } else {
            // USER_VALIDATION_NEED opens device verification with the same account and password.
            // Any other failure shows the server's error message as a toast.
            if (response.getStatusCode() == MobileErrorCode.USER_VALIDATION_NEED.getCode()) {
                DeviceVerificationActivity.start(context, account, password);
            } else {
                ToastHelper.showToast(context, response.getErrMsg(), Toast.LENGTH_LONG);
            }
        }
    }


}
