/*
 * Runs a phone-verification screen. The user picks a region, enters a number, requests a code,
 * then submits number and code to the account presenter. Replies arrive as bus events while the
 * screen is registered between onStart and onStop. A successful code request starts a 30-second
 * countdown and stores a timestamp, so a recreated screen resumes the remaining time. Successful
 * verification shows a dialog whose button finishes the activity. Static helpers open the screen
 * when a status code equals USER_VALIDATION_NEEDED.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.sysnotify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAuthPhone;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.RegionSelectionActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownTimerView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeedAuthenticatorActivity extends BaseMimiActivity implements View.OnClickListener,
    RespEventAuthPhone.Listener, RespEventRequestVerificationCode.Listener {

  private static final Logger logger = LoggerFactory.getLogger(NeedAuthenticatorActivity.class);
  private EditText phoneNumberInput;
  private EditText verificationCodeInput;
  private LinearLayout regionLayout;
  private RelativeLayout verificationCodeLayout;
  private CountDownTimerView requestCodeButton;
  private TextView regionName;
  private TextView regionCode;
  /**
   * Set from the region picker result in onActivityResult, or defaulted in onCreate. Its code is
   * the prefix used for validation and registration.
   */
  private Country country;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_need_authenticator);
    // Must run before the init methods and showCountry, which all read the view fields it fills.
    findViews();
    initVerificationCodeViews();
    initPhoneNumberViews();
    // Falls back to Country.DEFAULT when no region has been chosen, so the code paths that prefix
    // country.getCode() never see null.
    if (country == null) {
      country = Country.DEFAULT;
    }
    showCountry(country);
    // This listener replaces the one initPhoneNumberViews installed earlier, because it is set
    // afterwards.
    phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        AppUtils.setBackgroundResourceKeepPadding(regionLayout, hasFocus ? R.drawable
            .textfield_subfield_focused_holo_light
            : R.drawable.textfield_subfield_holo_light);
      }
    });
  }


  @Override
  public void onStart() {
    super.onStart();
    // Registering in onStart and unregistering in onStop ties event delivery to the visible period
    // of the screen.
    EventBusHelper.register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBusHelper.unregister(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The countdown is stopped here; initVerificationCodeViews resumes it from the stored
    // timestamp when the screen is created again.
    requestCodeButton.cancelCountDown();
  }

  private void initPhoneNumberViews() {
    phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        AppUtils.setBackgroundResourceKeepPadding(regionLayout, hasFocus ? R.drawable
            .textfield_focused_holo_light
            : R.drawable.textfield_default_holo_light);
      }
    });
    // Keeps the request button enabled exactly while the number field is not blank.
    phoneNumberInput.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {
        requestCodeButton.setEnabled(StringUtils.isNotBlank(
            phoneNumberInput.getText().toString()));
      }
    });
  }

  private void initVerificationCodeViews() {
    verificationCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        AppUtils.setBackgroundResourceKeepPadding(verificationCodeLayout, hasFocus ? R.drawable
            .textfield_subfield_focused_holo_light : R.drawable.textfield_subfield_holo_light);
      }
    });
    // The countdown view gets the same not-blank rule as the text watcher.
    requestCodeButton.setOnCountDownListener(new CountDownTimerView.CountDownListener() {
      @Override
      public boolean canEnable() {
        return StringUtils.isNotBlank(
            phoneNumberInput.getText().toString());
      }
    });

    long requestTimestamp = appFacade.getCommonStorage().getLastRequestVerificationCodeTimestamp();
    if (requestTimestamp != 0L) {
      // Example: a request made 12,000 ms ago leaves 30,000 − 12,000 = 18,000 ms, so the countdown
      // restarts at 18 seconds. A request 30,000 ms or more ago gives a remaining time of zero or
      // less.
      long remainTime = 30000L - (System.currentTimeMillis() - requestTimestamp);
      if (remainTime > 0L) {
        // 还需要倒计时
        requestCodeButton.startCountDown(remainTime);
      } else {
        // 可以重新请求验证码
        requestCodeButton.setText(R.string.get_verification_code);
      }
    } else {
      // A zero timestamp means no request has been stored, so the button starts in its ready
      // state.
      requestCodeButton.setText(R.string.get_verification_code);
    }
    requestCodeButton.setOnClickListener(this);
  }

  private void findViews() {
    regionLayout = (LinearLayout) findViewById(R.id.region);
    regionName = (TextView) findViewById(R.id.region_name);
    regionCode = (TextView) findViewById(R.id.region_code);
    phoneNumberInput = (EditText) findViewById(R.id.phone_number);
    verificationCodeInput = (EditText) findViewById(R.id.verification_code);
    verificationCodeLayout = (RelativeLayout) findViewById(R.id.request_verification_code_layout);
    requestCodeButton = (CountDownTimerView) findViewById(R.id.request_verification_code);
  }

  public void clickOnRegion(View view) {
    // The picked country comes back in onActivityResult as the extra country under request code 6.
    RegionSelectionActivity.launchForResult(this);
  }

  /**
   * The number counts as valid once libphonenumber can parse the region code plus the input with
   * no default region. NumberParseException makes it invalid. Any other exception falls back to
   * accepting input longer than one character.
   */
  private boolean isPhoneValid() {
    boolean isValid = true;
    try {
      String phoneNumber = phoneNumberInput.getText().toString();
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      phoneUtil.parse(country.getCode() + phoneNumber, null);
    } catch (NumberParseException e) {
      isValid = false;
    } catch (Exception e) {
      isValid = phoneNumberInput.getText().length() > 1;
    }
    return isValid;
  }

  /**
   * Checks run in order: blank number, parse check, empty code. Each failure shows its own toast
   * and stops before the presenter is called.
   */
  public void clickOnButton(View view) {
    String phoneNumber = phoneNumberInput.getText().toString();
    String verificationCode = verificationCodeInput.getText().toString();
    if (StringUtils.isBlank(phoneNumber)) {
      contextHelper.showToast(R.string.toast_input_phone_number, Toast.LENGTH_SHORT);
      return;
    }
    if (!isPhoneValid()) {
      contextHelper.showToast(R.string.toast_invalid_phone_numbers_need, Toast.LENGTH_SHORT);
      return;
    }
    if (TextUtils.isEmpty(verificationCode)) {
      contextHelper.showToast(R.string.toast_input_verification_code, Toast.LENGTH_SHORT);
      return;
    }
    HandlerRegistry.getInstance().getAccountPresenter().register(this,
        country.getCode() + phoneNumber, verificationCode);
  }

  private void requestVerificationCode() {
    String phoneNumber = phoneNumberInput.getText().toString();
    // Patterns.PHONE is applied to the raw input only, before the region prefix is added.
    if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
      contextHelper.showToast(R.string.toast_invalid_phone_numbers_need, Toast.LENGTH_SHORT);
      return;
    }
    // regionCode displays country.getCode() via showCountry, so this yields the same prefix
    // clickOnButton uses, here with whitespace trimmed.
    phoneNumber = regionCode.getText().toString().trim() + phoneNumberInput.getText().toString().trim();
    HandlerRegistry.getInstance().getAccountPresenter().requestRegisterCode(this, phoneNumber);
  }

  private void showCountry(Country country) {
    regionName.setText(country.getName());
    regionCode.setText(country.getCode());
  }

  private void showSuccessDialog() {
    TextSizedAlertDialogBuilder dailogBuilder =
        new TextSizedAlertDialogBuilder(NeedAuthenticatorActivity.this, getResources()
            .getDisplayMetrics(), new EventBus());
    dailogBuilder.setTitle(MainApplication
        .getInstance().getString(R.string.o_yeah));
    dailogBuilder.setMessage(
        MainApplication.getInstance().getString(R.string.thanks_for_o_yeah));
    dailogBuilder.setMessageGravity(Gravity.CENTER);
    dailogBuilder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    AlertDialog dialog = dailogBuilder.create();
    // Outside touches cannot dismiss it, so the activity closes only through the negative button's
    // finish call.
    dialog.setCanceledOnTouchOutside(false);
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  @Override
  public void onEvent(RespEventAuthPhone event) {
    // Status 0 means success. Otherwise, status 998 shows the message in a dialog, and other codes
    // show a long toast. Either way the message is also reported as a failure event.
    if (event.getStatusCode() == 0) {
      showSuccessDialog();
      EventReporter.onEvent(EventReporter.TrackingEvent.USER_AUTH);
    } else {
      String errMsg = getString(R.string.auth_fail);
      // The server message replaces the default text only when StringUtils.isNotBlank accepts it.
      if (StringUtils.isNotBlank(event.getErrMsg())) {
        errMsg = event.getErrMsg();
      }
      if (event.getStatusCode() == 998) {
        showMessageDialog(errMsg);
      } else {
        ToastHelper.showToast(this, errMsg, Toast.LENGTH_LONG);
      }
      EventReporter.reportEventWithValue(EventReporter.TrackingEvent.USER_AUTH_FAILED, errMsg);
    }
  }

  @Override
  public void onEvent(RespEventRequestVerificationCode event) {
    // 发送请求成功
    if (event.isSuc()) {
      contextHelper.showToast(R.string.toast_quest_verification_code_succeeded, Toast.LENGTH_SHORT);
      // The 30,000 ms here matches the window initVerificationCodeViews uses with the stored
      // timestamp to resume the countdown.
      requestCodeButton.startCountDown(30000L);
      appFacade.getCommonStorage().updateLastRequestVerificationCodeTimestamp();
    } else {
      // A non-null server message is shown as is, even when empty; only null falls back to the
      // default text.
      if (event.getErrMsg() != null) {
        contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_SHORT);
      } else {
        contextHelper.showToast(R.string.toast_quest_verification_code_failed, Toast.LENGTH_SHORT);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled. Code 6 carries the chosen country and code 5 a phone
    // number; data is read without a null check.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 6:
          country = data.getParcelableExtra("country");
          showCountry(country);
          break;
        case 5:
          String phone = data.getStringExtra("phoneNumber");
          phoneNumberInput.setText(phone);
          break;
      }
    }
  }

  public static void launch(Context context) {
    Intent authIntent = new Intent(context, NeedAuthenticatorActivity.class);
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application.
    authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(authIntent);
  }

  @Override
  public void onClick(View v) {
    // Only the verification-code button is wired to this listener.
    switch (v.getId()) {
      case R.id.request_verification_code:
        requestVerificationCode();
        break;
    }
  }


  /**
   * Returns true only when the status code required validation and the screen was launched.
   */
  public static boolean launchIfValidationNeeded(Context context, int statusCode) {
    if (isValidationNeeded(statusCode)) {
      NeedAuthenticatorActivity.launch(context);
      return true;
    }
    return false;
  }

  public static boolean isValidationNeeded(int statusCode) {
    return MobileErrorCode.USER_VALIDATION_NEEDED.getCode() == statusCode;
  }
}
