/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, and extended
 * details such as region, school, company, income, labels and photos. Values flow from the user
 * settings held by userService and appFacade into the row views, through refreshProfile and
 * refreshExtendInfo, which rerun on resume and whenever certain shared preference keys change. A
 * tapped row reaches onTextClick, which opens an editor activity, a picker or a popup. Gender,
 * birthday and income are sent from here, and the in-memory profile is updated when the request
 * succeeds. Avatar and nickname are saved together by submitProfile, using the image path stored
 * by onAvatarPicked.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.SurveyService;
import com.belvinia.mifengapp.mifeng.tasks.InvitationTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.SinglePicker;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.style.PickerStyle;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.listener.OnOptionSelectedListener;
import com.belvinia.mifengapp.mifeng.utils.StringCodec;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResetUserInfoActivity extends SetUserAvatarActivity
    implements SectionTextItemView.TextItemListener {

  private TextView cardInfoView;
  private ImageView avatarView;
  private EditText nickNameEdit;
  private TextView saveView;
  private SectionTextItemView friendView;
  private SectionTextItemView genderView;
  private SectionTextItemView birthdayView;
  private SectionTextItemView siteView;
  private SectionTextItemView schoolView;
  private SectionTextItemView companyView;
  private SectionTextItemView introduceView;
  private SectionTextItemView professionView;
  private SectionTextItemView incomeView;
  private SectionTextItemView portraitView;
  private SectionTextItemView interestView;
  private SectionTextItemView sceneryView;
  /**
   * Last birthday chosen in the date picker, as year-month-day; it is sent to the server and
   * converted to a timestamp when the request succeeds.
   */
  private String selectedBirthday = "";
  /**
   * Single colour applied to several date picker settings in onYearMonthDayPicker.
   */
  private int pickerColor = Color.BLACK;
  /**
   * Created lazily by getUpdateTask, so every friend-count load reuses one task instance.
   */
  private InvitationTask updateTask;
  /**
   * Kept in a field so the same instance registered in onCreate can be unregistered in onDestroy.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSaveVisible(true);

    setContentView(R.layout.activity_reset_user_info);
    // Keeps the keyboard closed when the screen opens; it appears only after the nickname field is
    // tapped.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    cardInfoView = (TextView) findViewById(R.id.tv_cardinfo);
    avatarView = (ImageView) findViewById(R.id.user_avatar);
    nickNameEdit = (EditText) findViewById(R.id.nick_name);
    saveView = (TextView) findViewById(R.id.tv_save_avatar_nickname);
    // 基本信息
    avatarView = (ImageView) findViewById(R.id.user_avatar);
    nickNameEdit = (EditText) findViewById(R.id.nick_name);
    nickNameEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setNickNameFocus(true);
      }
    });
    // Enforces a 16-byte GBK limit on the nickname, where a Chinese character takes two bytes and
    // an ASCII character one, so at most 8 Chinese or 16 Latin characters fit.
    nickNameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int end, int len) {
      }

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable text) {
        // Empty array if GBK is unsupported, so the check below then fails with the same exception
        // and nothing is cut.
        byte[] bytes = toGbkBytes(text);
        try {
          // Example: 9 Chinese characters encode to 18 bytes, so the text is cut back to the
          // prefix that StringCodec.decodeTruncated returns for the first 16 bytes.
          if (text.toString().getBytes("GBK").length > 16) {
            String truncated = StringCodec.decodeTruncated(bytes, 16, "GBK");
            // Guard against deleting when the decoded prefix is not actually shorter than the
            // text.
            if (text.length() > truncated.length()) {
              // 使用GBK编码，将超过16个字节的内容裁剪掉
              text.delete(truncated.length(), text.length());
              ToastHelper.showToast(ResetUserInfoActivity.this, R.string.toast_modify_nickname, Toast.LENGTH_LONG);
            }
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    });

    siteView = (SectionTextItemView) findViewById(R.id.user_site);
    schoolView = (SectionTextItemView) findViewById(R.id.user_school);
    companyView = (SectionTextItemView) findViewById(R.id.user_company);
    introduceView = (SectionTextItemView) findViewById(R.id.user_introduce);
    professionView = (SectionTextItemView) findViewById(R.id.user_profession);
    incomeView = (SectionTextItemView) findViewById(R.id.user_annual_incom);
    portraitView = (SectionTextItemView) findViewById(R.id.user_portrait);
    interestView = (SectionTextItemView) findViewById(R.id.user_interest);
    sceneryView = (SectionTextItemView) findViewById(R.id.user_scenery);

    friendView = (SectionTextItemView) findViewById(R.id.friend);
    genderView = (SectionTextItemView) findViewById(R.id.sex);
    birthdayView = (SectionTextItemView) findViewById(R.id.birthday);

    // The gender row is bound to this activity like the others, but onTextClick ignores taps once
    // a gender is stored.
    genderView.setContentVisible(View.VISIBLE);
    friendView.setListener(this);
    genderView.setListener(this);
    birthdayView.setListener(this);
    siteView.setListener(this);
    schoolView.setListener(this);
    companyView.setListener(this);
    introduceView.setListener(this);
    professionView.setListener(this);
    incomeView.setListener(this);
    portraitView.setListener(this);
    interestView.setListener(this);
    sceneryView.setListener(this);

    // Loads the friend count asynchronously; the row text is filled when the callback fires.
    updateFriendCount();

    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any of these four keys may change the profile or organization data, so the whole screen
        // is redrawn.
        if ("user_settings".equals(key)
            || "organization_splits".equals(key)
            || "organizationValidationNeeded".equals(key)
            || "first_organization_need_validation_reddot".equals(key)) {
          refreshProfile();
        }
      }
    };
    // Registered once per activity instance and paired with the unregister call in onDestroy.
    AppFacade.instance().getPreferencesHelper().registerOnSharedPreferenceChangeListener(prefsListener);

    refreshProfile();

    setSaveEnabled(true);
    saveView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitProfile();
      }
    });
    setTitleType(1);
  }

  /**
   * Encodes as GBK; on an unsupported encoding it logs the error and returns an empty array rather
   * than null.
   */
  private byte[] toGbkBytes(CharSequence charSequence) {
    byte[] bytes = new byte[]{};
    try {
      bytes = charSequence.toString().getBytes("GBK");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return bytes;
  }

  /**
   * Redraws the basic profile section and then the extended section; also invoked from the
   * preference listener, so it runs again whenever those settings change.
   */
  private void refreshProfile() {
    UserSettingsHelper.getInstance().checkPrivilege(this,
        new UserSettingsHelper.PrivilegeCallback() {
          @Override
          public void onResult(UserProfile userProfile, UserPrivilege privilege) {
            // Without a named user the avatar resets to the default image and the nickname field
            // shows only a hint.
            if (userProfile.getNamedUser() == null) {
              avatarView.setImageResource(R.drawable.ic_user_avatar_default);
              nickNameEdit.setText(null);
              nickNameEdit.setHint(getString(R.string.nick_name_hint));
            } else {
              nickNameEdit.setText(userProfile.getNamedUser().getName());
              nickNameEdit.setHint(null);
              // Avatar is drawn rounded, with the corner size given in dp (100) and converted to
              // pixels for the current display.
              ImageLoader.getInstance().displayImage(userProfile.getNamedUser().getAvatar(), avatarView,
                  AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
            }
          }
        }, true
    );

    // Listeners are set again on every refresh; each call replaces the previous listener, so taps
    // still act once.
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        showAvatarDialog(true);

      }
    });

    cardInfoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        startActivity(new Intent(ResetUserInfoActivity.this, UserCenterActivity.class));
      }
    });
    // Birthday is stored as a timestamp followed by ":0", the format written by the birthday
    // picker callback.
    if (userService.getUserSettings().getProfile() != null
        && userService.getUserSettings().getProfile().getBirthday() != null) {
      String birthday = userService.getUserSettings().getProfile().getBirthday();
      // 去掉末尾的 ":0"
      Long birthdayTimestamp = Long.valueOf(birthday.substring(0, birthday.length() - 2));
      birthdayView.setText(DateUtils.timestampToDateString(birthdayTimestamp));
    } else {
      birthdayView.setText(getString(R.string.no_org_btn_text));
    }
    if (userService.getUserSettings().getProfile() != null
        && userService.getUserSettings().getProfile().getGender() != null) {
      // Compares enum names, so any other gender value leaves the row text unchanged but still
      // hides the arrow.
      if (userService.getUserSettings().getProfile().getGender().name().equals("MALE")) {
        genderView.setText(getString(R.string.user_gender_male));
      } else if (userService.getUserSettings().getProfile().getGender().name().equals("FEMALE")) {
        genderView.setText(getString(R.string.user_gender_female));
      }
      // Hiding the arrow signals the row is locked; onTextClick returns early when a gender is
      // already stored.
      genderView.setMoreVisible(View.INVISIBLE);
    } else {
      genderView.setText(getString(R.string.no_org_btn_text));
      genderView.setMoreVisible(View.VISIBLE);
    }

    refreshExtendInfo();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Stops profile refreshes after the activity is gone, so the listener no longer touches its
    // views.
    AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(prefsListener);
  }

  @Override
  protected void onAvatarPicked(String path) {
    // Only records the local file and previews it; the upload happens when submitProfile runs.
    pickedImagePath = path;
    // The local path is turned into a file URL so the image loader can display it with the same
    // rounded options as the remote avatar.
    ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(path), avatarView,
        AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
  }

  @Override
  protected void onSaveClicked() {
    startActivity(new Intent(this, UserCenterActivity.class));
  }

  /**
   * Requires an avatar, either already on the profile or freshly picked, then checks the nickname
   * before syncing both.
   */
  private void submitProfile() {
    String picUrl = userService.getUserSettings().getProfile() != null
        ? userService.getUserSettings().getProfile().getAvatarUrl() : null;
    NamedUser namedUser = userService.getUserSettings().getProfile() != null
        ? userService.getUserSettings().getProfile().getNamedUser() : null;
    // The named user's avatar takes priority; the profile's avatar URL is used only when there is
    // no named user.
    String picsUrl = namedUser != null ? namedUser.getAvatar() : picUrl;
    if (TextUtils.isEmpty(picsUrl) && pickedImagePath == null) {
      ToastHelper.showToast(ResetUserInfoActivity.this, R.string.toast_modify_nickname3, Toast.LENGTH_LONG);
    } else {
      // Only a nickname accepted by StringCodec.isAlphanumeric is sent; otherwise a toast explains
      // the rejection and nothing is saved.
      if (StringCodec.isAlphanumeric(nickNameEdit.getText().toString())) {
        // A null file means the existing avatar is kept and only the name is sent.
        profileService.syncNamedUser(this, nickNameEdit.getText().toString(),
            pickedImagePath == null ? null : new File(pickedImagePath));
        // Removes focus and hides the keyboard after submitting.
        setNickNameFocus(false);
      } else {
        ToastHelper.showToast(ResetUserInfoActivity.this, R.string.toast_modify_nickname2, Toast.LENGTH_LONG);
      }
    }
  }

  /**
   * 弹出输入昵称的布局
   */
  private void setNickNameFocus(boolean focus) {
    // The field is made focusable only on demand, which keeps the keyboard from opening on its
    // own.
    if (focus) {
      nickNameEdit.setFocusable(true);
      nickNameEdit.setFocusableInTouchMode(true);
      nickNameEdit.requestFocus();
      nickNameEdit.findFocus();
      // SHOW_FORCED opens the keyboard even though the window was set to keep it hidden.
      inputMethodManager.showSoftInput(nickNameEdit, InputMethodManager.SHOW_FORCED);
    } else {
      nickNameEdit.setFocusable(false);
      //隐藏键盘
      if (inputMethodManager.isActive()) {
        inputMethodManager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
      }
    }
  }

  @Override
  public void onTextClick(SectionTextItemView view) {
    if (view == friendView) {
      InviteActivity.start(this);
    } else if (view == genderView) {
      // Gender can be set only once; after that the tap does nothing.
      if (userService.getUserSettings().getProfile() != null
          && userService.getUserSettings().getProfile().getGender() != null) {
        return;
      }
      showGenderPopup();
    } else if (view == birthdayView) {
      onYearMonthDayPicker(birthdayView);
    } else if (view == siteView) {
      SetGlobalLocationActivity.start(this);
    } else if (view == schoolView) {
      // A school organization fixes the school row, so a tip dialog is shown instead of the search
      // screen.
      if (userService.getMyOrganizationV2() != null && userService.getMyOrganizationV2()
          .getType() == OrganizationType.SCHOOL) {
        showTipDialog("您已设置" + userService.getMyOrganizationV2().getName() + "为组织，您的资料对应的公司/学校须与组织保持一致，不可修改");
      } else {
        // Search mode 1 looks up schools, mode 2 below looks up companies.
        SearchSchoolActivity.start(this, 1);
      }
    } else if (view == companyView) {
      if (userService.getMyOrganizationV2() != null && userService.getMyOrganizationV2()
          .getType() == OrganizationType.COMPANY) {
        showTipDialog("您已设置" + userService.getMyOrganizationV2().getName() + "为组织，您的资料对应的公司/学校须与组织保持一致，不可修改");
      } else {
        SearchSchoolActivity.start(this, 2);
      }
    } else if (view == introduceView) {
      SelfIntroduceActivity.start(this);
    } else if (view == professionView) {
      SetProfessionActivity.start(this);
    } else if (view == incomeView) {
      showIncomePicker();
    } else if (view == portraitView) {
      // One activity serves both label sets; 100 selects portrait labels and 101 interest labels.
      MyPortraitActivity.start(this, 100);
    } else if (view == interestView) {
      MyPortraitActivity.start(this, 101);
    } else if (view == sceneryView) {
      MySceneryActivity.start(this);
    }
  }

  /**
   * Shows a centred message whose only exit is the acknowledge button, since outside taps are
   * disabled.
   */
  private void showTipDialog(String tipInfo) {

    TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(ResetUserInfoActivity.this,
        getResources().getDisplayMetrics(), new EventBus());
    builder.setMessage(tipInfo);
    builder.setMessageGravity(Gravity.CENTER);
    builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(false);
    // The dialog was just created, so the isShowing check does not block this first show.
    if (!alertDialog.isShowing()) {
      alertDialog.show();
    }
  }

  /**
   * Waits for the phone number load before reading the stored contact authorization and friend
   * count.
   */
  private void updateFriendCount() {
    getUpdateTask().loadPhoneNumber(new InvitationTask.PhoneNumberCallback() {
      @Override
      public void onPhoneNumberLoaded(String phoneNumber) {
        // When contacts are not authorized, the row shows a prompt in place of a number.
        if (appFacade.getCommonStorage().isContactUnAuthorized()) {
          friendView.setText("查看朋友数");
        } else {
          int count = appFacade.getCommonStorage().getFriendsCount();
          friendView.setText(AppUtils.formatFriendCount(ResetUserInfoActivity.this, count));
        }
      }
    });
  }

  /**
   * Packs a Calendar into one int so dates compare by order; MONTH is zero-based (0 to 11) and
   * days stay below 100, so month times 100 plus day never reaches the year step of 100000.
   * Example: 15 March 1995 gives 1995*100000 + 2*100 + 15 = 199500215.
   */
  private int toDateNumber(Calendar cal) {
    return cal.get(Calendar.YEAR) * 100000
        + cal.get(Calendar.MONTH) * 100
        + cal.get(Calendar.DAY_OF_MONTH);
  }
  /**
   * Hold the values shown in the picker title while the wheels move; they are reset to 1995-1-1
   * each time the picker opens.
   */
  public String birthYear, birthMonth, birthDay;
  /**
   * Created on first use and reused, so listeners and selection are reset on every open.
   */
  DatePicker datePicker;
  /*
    * 选择日期
    * */
  public void onYearMonthDayPicker(View view) {
    if (datePicker == null) {
      datePicker = new DatePicker(this);
    }
    datePicker.c(true);
    datePicker.b(true);
    datePicker.c(pickerColor);
    datePicker.a(pickerColor);
    datePicker.b(pickerColor);
    datePicker.f(pickerColor);
    datePicker.e(pickerColor);
    int textColorNormal = 0xff333333;
    int textColorFocus = 0xff999999;
    datePicker.setTextColor(textColorNormal, textColorFocus);
    datePicker.d(ConvertUtils.toPx(this, 10.0F));
    datePicker.a(false);
    // The picker's range takes one-based months, so the current Calendar month gets 1 added to
    // match.
    datePicker.setRangeStart(1949, 1, 1);
    Calendar nowCalendar = Calendar.getInstance();
    datePicker.setRangeEnd(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1,
        nowCalendar.get(Calendar.DAY_OF_MONTH));

    birthYear = "1995";
    birthMonth = "1";
    birthDay = "1";
    datePicker.setSelectedItem(1995, 1, 1);
    String currBirthday = birthdayView.getText();
    // Parses only real dates, skipping null, short text and the literal unset-label string; the
    // text must split on "-" into exactly three numbers.
    if (currBirthday != null && currBirthday.length() > 4 && !"立即设置".equals(currBirthday)) {
      Calendar birthCalendar = Calendar.getInstance();
      Calendar minBirth = Calendar.getInstance();
      if (!TextUtils.isEmpty(birthYear) && !TextUtils.isEmpty(birthMonth) && !TextUtils.isEmpty(birthDay)) {
        String[] birthArray = currBirthday.split("-");
        if (birthArray.length == 3) {
          birthYear = birthArray[0];
          birthMonth = birthArray[1];
          birthDay = birthArray[2];
          birthCalendar.set(Integer.parseInt(birthYear), Integer.parseInt(birthMonth) - 1,
              Integer.parseInt(birthDay));
          minBirth.set(1949, 0, 1);
          // Dates before 1 January 1949, the start of the picker's range, fall back to the 1995
          // default instead of preselecting an unreachable item.
          if (toDateNumber(birthCalendar) < toDateNumber(minBirth)) {
            datePicker.setSelectedItem(1995, 1, 1);
          } else {
            datePicker.setSelectedItem(Integer.parseInt(birthArray[0]), Integer.parseInt(birthArray[1]),
                Integer.parseInt(birthArray[2]));
          }
        }
      }
    }
    datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
      @Override
      public void onDatePicked(String year, String month, String day) {
        Calendar selectedBirth = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
          selectedBirth.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
          // Example: today 2 May 2024 gives 202400402, so picking 3 May 2024 (202400403) is
          // refused.
          if (toDateNumber(selectedBirth) > toDateNumber(nowCalendar)) {
            Toast.makeText(ResetUserInfoActivity.this, "不能设置未来的日子为生日哦", Toast.LENGTH_LONG).show();
            return;
          }
          // Month and day are kept as the picker returns them, so the row shows that same form.
          selectedBirthday = year + "-" + month + "-" + day;
          birthdayView.setText(selectedBirthday);
        }
        HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday(ResetUserInfoActivity.this,
            null, selectedBirthday, new SurveyService.ResultCallback() {
              @Override
              public void onResult(boolean isOk, String message) {
                if (isOk) {
                  Toast.makeText(ResetUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                  // Stored as the timestamp plus ":0", the same format refreshProfile strips when
                  // parsing.
                  Integer birthDate = DateUtils.dateStringToTimestamp(selectedBirthday);
                  if (userService.getUserSettings().getProfile() != null) {
                    userService.getUserSettings().getProfile().setBirthday(birthDate + ":0");
                  }
                } else {
                  if (TextUtils.isEmpty(message)) {
                    // A default message is shown when the server gives none.
                    message = "设置失败";
                  }
                  Toast.makeText(ResetUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
                }
              }
            });
      }
    });

    // Keeps the title in sync with the wheels, using the wheeled value for the moving column and
    // the picker's current selection for the other two.
    datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
      @Override
      public void onYearWheeled(int i, String year) {
        birthYear = year;
        datePicker.setTitleText(birthYear + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
      }

      @Override
      public void onMonthWheeled(int i, String month) {
        birthMonth = month;
        datePicker.setTitleText(datePicker.getSelectedYear() + "-" + birthMonth + "-" + datePicker.getSelectedDay());
      }

      @Override
      public void onDayWheeled(int i, String day) {
        birthDay = day;
        datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + birthDay);
      }
    });
    datePicker.show();
  }

  /**
   * Shows a single-choice income list taken from a string array and saves the chosen entry.
   */
  private void showIncomePicker() {
    List<String> data = Arrays.asList(getResources().getStringArray(R.array.select_year_income));
    SinglePicker<String> picker = new SinglePicker<>(this, data);
    picker.setCycleDisable(false);
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    PickerStyle style = new PickerStyle();
    style.setLineVisible(false);
    picker.setPickerStyle(style);
    UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
    // Preselects the stored income or, when it is empty, the first entry of the array.
    if (!TextUtils.isEmpty(userExtend.getIncome())) {
      picker.setSelectedItem(userExtend.getIncome());
    } else {
      picker.setSelectedItem(data.get(0));
    }
    // Picker spans the full display width.
    picker.setWidth(wm.getDefaultDisplay().getWidth());
    picker.setOnOptionSelectedListener(new OnOptionSelectedListener<String>() {
      @Override
      public void onOptionSelected(int index, String item) {
        incomeView.setText(item);
        // Only the income key is sent as the changed property, together with the updated extended
        // profile.
        Map<String, Object> changedProperties = new HashMap<>();
        changedProperties.put("income", item);
        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        // The local extended profile is updated before the request, so the new value shows even
        // while the request is pending.
        userExtend.setIncome(item);
        profileService.changePersonalInfo(changedProperties, userExtend);
      }
    });
    picker.show();
  }

  /**
   * Shows a full-screen popup for choosing gender; it is only reachable while no gender is stored.
   */
  public void showGenderPopup() {

    View layout = LayoutInflater.from(this).inflate(R.layout.pop_reset, null);

    // Match-parent size lets the dimmed backdrop cover the whole window.
    final PopupWindow reset_popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    reset_popupWindow.setContentView(layout);

    final RelativeLayout rl_show = (RelativeLayout) layout.findViewById(R.id.rl_show);
    final RelativeLayout sex_nan = (RelativeLayout) layout.findViewById(R.id.sex_nan);
    final RelativeLayout sex_nv = (RelativeLayout) layout.findViewById(R.id.sex_nv);
    final RelativeLayout rl_canle = (RelativeLayout) layout.findViewById(R.id.reset_rl_canle);

    // Alpha 120 of 255 makes the backdrop about half transparent, and tapping it closes the popup.
    rl_show.getBackground().setAlpha(120);
    rl_show.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        reset_popupWindow.dismiss();
      }
    });
    sex_nan.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The request is sent and the popup dismissed at once; the row and local profile change
        // only when the callback reports success.
        HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday(ResetUserInfoActivity.this,
            "MALE", null,
            new SurveyService.ResultCallback() {
              @Override
              public void onResult(boolean isOk, String message) {
                if (isOk) {
                  if (appFacade.getUserService().getUserSettings().getProfile() != null) {
                    appFacade.getUserService().getUserSettings().getProfile().setGender(Gender.MALE);
                  }
                  Toast.makeText(ResetUserInfoActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                  genderView.setText("男");
                  // Hides the arrow, matching the locked look refreshProfile gives a stored
                  // gender.
                  genderView.setMoreVisible(View.INVISIBLE);

                } else {
                  if (TextUtils.isEmpty(message)) {
                    message = "设置失败";
                  }
                  Toast.makeText(ResetUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
                }
              }
            });
        reset_popupWindow.dismiss();

      }
    });

    sex_nv.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday(ResetUserInfoActivity.this,
            "FEMALE", null,
            new SurveyService.ResultCallback() {
              @Override
              public void onResult(boolean isOk, String message) {
                if (isOk) {
                  if (appFacade.getUserService().getUserSettings().getProfile() != null) {
                    appFacade.getUserService().getUserSettings().getProfile().setGender(Gender.FEMALE);
                  }
                  Toast.makeText(ResetUserInfoActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                  genderView.setText("女");
                  genderView.setMoreVisible(View.INVISIBLE);

                } else {
                  if (TextUtils.isEmpty(message)) {
                    message = "设置失败";
                  }
                  Toast.makeText(ResetUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
                }
              }
            });
        reset_popupWindow.dismiss();

      }
    });
    rl_canle.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        reset_popupWindow.dismiss();
      }
    });
    // A background drawable is needed for outside touches to dismiss the popup; a transparent one
    // keeps the layout's own look.
    reset_popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    reset_popupWindow.setOutsideTouchable(true);
    reset_popupWindow.setClippingEnabled(true);

    reset_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

      }
    });

    // Anchored to the gender row only for its window; gravity places the popup at the bottom
    // centre.
    reset_popupWindow.showAtLocation((View) findViewById(R.id.sex), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  /**
   * Returns the shared task, creating it on first call with hooks that show the title-bar progress
   * indicator while it runs.
   */
  private InvitationTask getUpdateTask() {
    if (updateTask == null) {
      updateTask = new InvitationTask(this, false) {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          ResetUserInfoActivity.this.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected void onFinally() {
          super.onFinally();
          // Runs in onFinally so the indicator is cleared however the task ends.
          ResetUserInfoActivity.this.setProgressBarIndeterminateVisibility(false);
        }
      };
    }
    return updateTask;
  }

  /**
   * Fills the extended rows from the user extend data, using the unset label for each empty value;
   * called from refreshProfile and from onResume, so changes made in child screens appear on
   * return.
   */
  private void refreshExtendInfo() {
    siteView.setText(getResources().getString(R.string.no_org_btn_text));
    portraitView.setText(getResources().getString(R.string.no_org_btn_text));
    interestView.setText(getResources().getString(R.string.no_org_btn_text));
    sceneryView.setText(getResources().getString(R.string.no_org_btn_text));
    siteView.setText(getResources().getString(R.string.no_org_btn_text));
    professionView.setText(getResources().getString(R.string.no_org_btn_text));
    UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
    // When the user's organization is a school, the school row shows the organization name (with a
    // badge if validated) instead of the stored school.
    if (userService.getMyOrganizationV2() != null) {
      if (OrganizationType.SCHOOL == userService.getMyOrganizationV2().getType()) {
        setOrganizationText(schoolView);
      } else {
        schoolView.setText(TextUtils.isEmpty(userExtend.getSchoolOrganization()) ?
            getResources().getString(R.string.no_org_btn_text) : userExtend.getSchoolOrganization());
      }
    } else {
      schoolView.setText(TextUtils.isEmpty(userExtend.getSchoolOrganization()) ?
          getResources().getString(R.string.no_org_btn_text) : userExtend.getSchoolOrganization());
    }
    // Same rule for companies: a company organization overrides the stored company name.
    if (userService.getMyOrganizationV2() != null) {
      if (OrganizationType.COMPANY == userService.getMyOrganizationV2().getType()) {
        setOrganizationText(companyView);
      } else {
        companyView.setText(TextUtils.isEmpty(userExtend.getCompanyOrganization()) ?
            getResources().getString(R.string.no_org_btn_text) : userExtend.getCompanyOrganization());
      }
    } else {
      companyView.setText(TextUtils.isEmpty(userExtend.getCompanyOrganization()) ?
          getResources().getString(R.string.no_org_btn_text) : userExtend.getCompanyOrganization());
    }
    introduceView.setText(TextUtils.isEmpty(userExtend.getIntroduction()) ?
        getResources().getString(R.string.no_org_btn_text) : userExtend.getIntroduction());
    professionView.setText(professionText(userExtend));
    incomeView.setText(TextUtils.isEmpty(userExtend.getIncome()) ?
        getResources().getString(R.string.no_org_btn_text) : userExtend.getIncome());
    setLabelsText(userExtend.getPortraitLabel(), portraitView);
    setLabelsText(userExtend.getInterestLabel(), interestView);
    // Shows the photo count followed by a counter suffix, or the unset label when the list is null
    // or empty.
    if (userExtend.getImageList() != null && userExtend.getImageList().size() > 0) {
      sceneryView.setText(userExtend.getImageList().size() + "张");
    } else {
      sceneryView.setText(getResources().getString(R.string.no_org_btn_text));
    }
    siteView.setText(regionText(userExtend));
  }

  /**
   * Writes the organization name, adding a badge when the profile's organization is validated; the
   * caller has already checked that an organization exists.
   */
  private void setOrganizationText(SectionTextItemView view) {
    if (userService.getUserSettings().getProfile().isOrganizationValidated()) {
      // 设置认证图标展示
      Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
      // Bounds start 12 px in and scale the icon to 75% width and 65% height; example: a 40x40
      // icon gets bounds (12, 0, 30, 26).
      drawable.setBounds(12, 0, (int) (drawable.getIntrinsicWidth() * 0.75),
          (int) (drawable.getIntrinsicHeight() * 0.65));
      // The suffix is only a placeholder that the image span covers.
      final SpannableString ss = new SpannableString(userService.getMyOrganizationV2().getName()
          + "  [vip]");
      ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
      // The span runs from the end of the name over the whole suffix, both spaces included, so the
      // icon replaces all of it.
      ss.setSpan(imageSpan, userService.getMyOrganizationV2().getName().length(),
          userService.getMyOrganizationV2().getName().length() + "  [vip]".length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      view.setText(ss);
    } else {
      view.setText(userService.getMyOrganizationV2().getName());
    }
  }

  /**
   * Returns the profession name, or the unset label when the extend data is null or has no name.
   */
  private String professionText(UserExtend userExtend) {
    String profession;
    if (userExtend != null && !TextUtils.isEmpty(userExtend.getProfessionName())) {
      profession = userExtend.getProfessionName();
    } else {
      profession = getResources().getString(R.string.no_org_btn_text);
    }
    return profession;
  }

  /**
   * Joins country, province, city and area with spaces, skipping empty parts; example: only
   * country X and city Y give "X Y " with a trailing space. With all parts empty it returns the
   * unset label.
   */
  private String regionText(UserExtend userExtend) {
    String region;
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if (!TextUtils.isEmpty(userExtend.getCountry())) {
      ssb.append(userExtend.getCountry()).append(" ");
    }
    if (!TextUtils.isEmpty(userExtend.getProvince())) {
      ssb.append(userExtend.getProvince()).append(" ");
    }
    if (!TextUtils.isEmpty(userExtend.getCity())) {
      ssb.append(userExtend.getCity()).append(" ");
    }
    if (!TextUtils.isEmpty(userExtend.getArea())) {
      ssb.append(userExtend.getArea());
    }
    if (TextUtils.isEmpty(ssb.toString())) {
      region = getString(R.string.no_org_btn_text);
    } else {
      region = ssb.toString();
    }
    return region;
  }

  /**
   * Joins label names with "、"; example: a, b and c give "a、b、c". A null or empty list shows the
   * unset label.
   */
  private void setLabelsText(final ArrayList<SubLabel> list, final SectionTextItemView view) {
    if (list == null || list.size() <= 0) {
      view.setText(getResources().getString(R.string.no_org_btn_text));
    } else {
      SpannableStringBuilder label = new SpannableStringBuilder();
      for (int i = 0; i < list.size(); i++) {
        SubLabel subLabel = list.get(i);
        if (i == list.size() - 1) {
          label.append(subLabel.getLabelName());
        } else {
          label.append(subLabel.getLabelName() + "、");
        }
      }
      view.setText(label.toString());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the extended rows when returning from the editor screens started in onTextClick.
    refreshExtendInfo();
  }
}
